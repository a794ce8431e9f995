/*
 * Shows SpeechItem rows in a RecyclerView, each drawn by a SpeechWordView, and lets the user pick
 * a row to evaluate with a shared SpeechEvaluator. A click, refused while the evaluator is
 * running, moves the speeching flag from the previously active item to the clicked one and rebinds
 * every row. Binding then records the active item in currentSpeechItem and turns evaluation
 * controls on only for rows whose flag is set.
 */
package com.norvetra.activity.speech;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetra.util.Helper;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.iflytek.cloud.SpeechEvaluator;

import java.util.List;

public class SpeechAdapter extends BaseRecyclerAdapter<SpeechItem> implements BaseRecyclerAdapter.IOnItemClickListener {

    private SpeechEvaluator mIse;
    /**
     * Active item as seen during the last bind; it is recorded only when the evaluator is
     * non-null.
     */
    private SpeechItem currentSpeechItem;

    public SpeechAdapter(Context context, List<SpeechItem> dataList, SpeechEvaluator mIse) {
        super(context, dataList);
        this.mIse = mIse;

        addItemClickListener(this);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ViewHolder(new SpeechWordView(inflater.getContext()));
    }

    @Override
    public void onBindViewHolderNormal(BaseRecyclerViewHolder holder, int position) {
        super.onBindViewHolderNormal(holder, position);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
        // Switching rows mid-evaluation is refused with a toast, and the current item stays
        // active.
        if (mIse != null && mIse.isEvaluating()) {
            Helper.toast(context, "评测时无法切换");
            return;
        }

        ViewHolder mViewHolder = (ViewHolder) viewHolder;
        mViewHolder.mSpeechWordView.setSpeechViewEnable(true, mIse);
        if (currentSpeechItem != null)
            currentSpeechItem.setSpeeching(false);
        getDataList().get(position).setSpeeching(true);
        // A full rebind lets setValue switch the old row's controls off and the new row's on.
        notifyDataSetChanged();
    }

    class ViewHolder extends BaseRecyclerViewHolder<SpeechItem> {
        SpeechWordView mSpeechWordView;

        public ViewHolder(View itemView) {
            super(itemView);
            mSpeechWordView = (SpeechWordView) itemView;
        }

        @Override
        public void setValue(SpeechItem bean) {
            mSpeechWordView.setInfo(bean);
            if (mIse != null) {
                if (bean.isSpeeching()) {
                    currentSpeechItem = bean;
                }
                mSpeechWordView.setSpeechViewEnable(bean.isSpeeching(), mIse);
            }
        }
    }
}
