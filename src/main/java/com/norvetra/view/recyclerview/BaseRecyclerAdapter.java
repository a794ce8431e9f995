/*
 * Provides a generic RecyclerView adapter over a caller-owned list, with an optional trailing
 * footer row for load-more. When moreEnable is set, getItemCount reports one extra position,
 * getItemViewType returns FOOTER_VIEW for that last position, and onCreateViewHolder inflates the
 * footer layout instead of calling the subclass's onCreateViewHolderNoraml. Normal rows are bound
 * through onBindViewHolderNormal, which stores the holder as the item view's tag so the shared
 * onClick and onLongClick handlers can recover the holder and its adapter position. Each mutation
 * method that changes the list then calls notifyDataSetChanged, so every visible row is rebound.
 */
package com.norvetra.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ihimee.chs.R;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter implements View.OnClickListener,View.OnLongClickListener {

    protected Context context;
    /**
     * The list passed to the constructor is kept by reference, so the mutation methods change the
     * caller's list as well, and that list must support clear, add and remove.
     */
    private List<T> dataList;
    private LayoutInflater inflater;
    private BaseRecyclerAdapter.IOnItemClickListener itemListener;
    private BaseRecyclerAdapter.IOnItemLongClickListener itemLongListener;
    /**
     * FOOTER_VIEW is negative so it cannot match the default normal type 0; subclass types
     * returned from getNormalViewType must not be -1, or a data row would be built as a footer.
     */
    private static final int FOOTER_VIEW = -1;
    private static final int NORMAL_ITEM_VIEW = 0;
    /**
     * When true, one extra footer position follows the data; the footer and its holder exist only
     * while this is set.
     */
    private boolean moreEnable = false;

    /**
     * Handed to the footer holder on every bind, and read by isRefreshing and isLoading.
     */
    private STATE state = STATE.NORMAL;
    public enum  STATE{
        REFRESHING,
        LOADING,
        NORMAL;
        private STATE(){
        }
    }

    public BaseRecyclerAdapter(Context context,List<T> dataList){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    public List<T> getDataList(){
        return this.dataList;
    }

    /**
     * Replaces the contents in place; if itemList is the same object as dataList, clear empties
     * both and nothing is re-added.
     */
    public void refreshList(List<T> itemList){
        this.dataList.clear();
        this.dataList.addAll(itemList);
        this.notifyDataSetChanged();
    }

    public void addAll(List<T> itemList){
        this.dataList.addAll(itemList);
        this.notifyDataSetChanged();
    }

    public void addItem(T item){
        this.dataList.add(item);
        this.notifyDataSetChanged();
    }

    /**
     * position is an index into dataList, not an adapter position; the footer position equals
     * dataList.size() and would throw IndexOutOfBoundsException.
     */
    public void removeItem(int position){
        this.dataList.remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first element equal by equals; when the item is absent nothing changes and
     * no notify is sent.
     */
    public void removeItem(T item){
        if(this.dataList.contains(item)){
            int pos = this.dataList.indexOf(item);
            this.dataList.remove(pos);
            this.notifyDataSetChanged();
        }
    }

    public void clear(){
        this.dataList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Only stores the state; the footer sees it on its next bind, so a notify is needed before the
     * footer reflects it.
     */
    public void setDataRefreshState(STATE state){
        this.state = state;
    }

    public void setMoreEnable(boolean moreEnable){
        this.moreEnable = moreEnable;
    }

    public boolean isMoreEnable(){
        return moreEnable;
    }

    public boolean isRefreshing(){
        return state == STATE.REFRESHING;
    }

    /**
     * Reports loading only while the footer is enabled, so a LOADING state left over after
     * setMoreEnable(false) reads as false.
     */
    public boolean isLoading(){
        if(!isMoreEnable()){
            return false;
        }
        return state == STATE.LOADING;
    }

    public void refreshDataList(List<T> dataList){
        this.dataList.clear();
        this.dataList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    public void addDataList(List<T> dataList){
        this.dataList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    public T getItemByPosition(int position){
        return this.dataList.get(position);
    }

    /**
     * Called for every view type except FOOTER_VIEW; the returned holder must extend
     * BaseRecyclerViewHolder or onBindViewHolder throws.
     */
    public abstract BaseRecyclerAdapter.BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        RecyclerView.ViewHolder holder;
        if(viewType == FOOTER_VIEW){
            View mView = inflater.inflate(R.layout.base_recycler_more, parent, false);
            holder = new FooterViewHolder(mView);
        }else{
            holder = this.onCreateViewHolderNoraml(inflater, parent, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        // Dispatches on the holder's view type rather than on position, so footer and data holders
        // never receive the other's binding.
        if(holder.getItemViewType() != FOOTER_VIEW){
            if(!(holder instanceof BaseRecyclerViewHolder)) {
                throw new ClassCastException("ViewHolder must extends BaseRecyclerViewHolder");
            }
            BaseRecyclerViewHolder mHolder = (BaseRecyclerViewHolder)holder;
            this.onBindViewHolderNormal(mHolder, position);
        }else{
            FooterViewHolder mHolder = (FooterViewHolder)holder;
            mHolder.setView(this.state);
        }
    }

    /**
     * The tag set here is what onClick and onLongClick cast back; position is used directly as a
     * data index because the footer can only occupy the position after the last item.
     */
    public void onBindViewHolderNormal(BaseRecyclerViewHolder holder, int position){
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        holder.setValue(this.getItemByPosition(position));
    }

    public int getNormalViewType(int position){
        return NORMAL_ITEM_VIEW;
    }

    public int getItemViewType(int position){
        // Example: with 3 items and moreEnable true, getItemCount is 4, so position 3 (3 + 1 == 4)
        // is the footer and 0 to 2 go to getNormalViewType; with moreEnable false, position 2 also
        // satisfies 3 == 3 but the flag sends it to getNormalViewType.
        return position + 1 == this.getItemCount() && this.isMoreEnable() ? FOOTER_VIEW : this.getNormalViewType(position);
    }

    public int getItemCount(){
        return this.isMoreEnable() ? this.dataList.size() + 1 : this.dataList.size();
    }

    public void addItemClickListener(BaseRecyclerAdapter.IOnItemClickListener itemListener){
        this.itemListener = itemListener;
    }

    public void addItemLongClickListener(BaseRecyclerAdapter.IOnItemLongClickListener itemLongListener){
        this.itemLongListener = itemLongListener;
    }

    public void onClick(View v) {
        if(this.itemListener != null){
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
            // removed or rebound, and that value is passed to the listener unchanged.
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder)v.getTag();
            this.itemListener.onItemClick(holder, holder.getAdapterPosition());
        }
    }

    /**
     * Returns true only when a long-click listener received the event; false leaves the long press
     * unconsumed by this view.
     */
    public boolean onLongClick(View v) {
        boolean result = false;
        if(this.itemLongListener != null){
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder)v.getTag();
            this.itemLongListener.onItemLongClick(holder, holder.getAdapterPosition());
            result = true;
        }

        return result;
    }

    public interface IOnItemLongClickListener {
        void onItemLongClick(RecyclerView.ViewHolder holder, int position);
    }

    public interface IOnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    /**
     * Holds the row inflated from base_recycler_more together with its progress_view TextView, and
     * receives the adapter state on each bind.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder{
        TextView footerView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            this.footerView = (TextView) itemView.findViewById(R.id.progress_view);
        }

        public void setView(STATE state) {
        }
    }


    /**
     * Declared inner rather than static, so each holder keeps a reference to its adapter;
     * subclasses fill their views from one data item in setValue.
     */
    public abstract class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

        public BaseRecyclerViewHolder(View itemView){
            super(itemView);
        }

        public abstract void setValue(T value);

        /**
         * The cast is unchecked, so a wrong E fails with ClassCastException at the caller's
         * assignment, not here; an id that is not found yields null.
         */
        public final <E extends View> E findView(int id){
            View view = this.itemView.findViewById(id);
            return (E)view;
        }
    }

}
