/*
 * Drives an expandable list of students grouped by WStudentList state (not submitted, not scored,
 * done). Group rows show a state icon, a state-specific title color, the group name and the
 * student count. Child rows show the avatar and the nickname, plus a star rating and score label
 * when the student has a work id and a Score is set. setScoreValue updates one student's score in
 * place and then refreshes the list. If that student sat in the unscored group, it is first moved
 * to the done group. The group lists are the caller's own objects, so these moves change the
 * caller's data as well.
 */
package com.norvetra.homework.model;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

public class WStudentListAdapter extends BaseExpandableListAdapter{

	private ArrayList<WStudentList> groupList;
	private LayoutInflater inflater;
	private Score score;
	private int starWidth;
	
	public WStudentListAdapter(Context context, ArrayList<WStudentList> list, Score score){
		groupList = list;
		inflater = LayoutInflater.from(context);
		this.score = score;
		starWidth = Helper.dip2px(context, 20);
	}
	
	private IOnStudentClickListener mListener;
	public void setOnStuItemClickListener(IOnStudentClickListener l){
		this.mListener = l;
	}
	
	/**
	 * Scans the groups in order and updates only the first student whose work id matches.
	 * tempStudent is set only when that student's group is STATE_UN_SCORE. When nothing matches,
	 * no score changes and the list is only refreshed.
	 */
	public void setScoreValue(int workID, int scoreValue){
		WStudent tempStudent = null;
		for(WStudentList list : groupList){
			// Every group must hold a non-null student list, because it is iterated without a
			// check.
			List<WStudent> stuList = list.getStudentList();
			boolean found = false;
			for(WStudent student : stuList){
				if(student.getWorkId()==workID){
					found = true;
					student.setScoreValue(scoreValue);
					if (list.getState() == StudentState.STATE_UN_SCORE) {
						tempStudent = student;
					}
					break;
				}
			}
			// The inner break leaves only the student loop, so this flag is what stops the scan
			// over the groups.
			if(found) break;
		}
		updateScoreData(tempStudent);
		this.notifyDataSetChanged();
	}
	
	// 把刚评分的学生从未评分组移到已完成组
	private void updateScoreData(WStudent tempStudent) {
		// If several groups share a state, the last one in groupList is used. The move happens
		// only when a student was found and both an unscored and a done group exist. remove
		// matches with equals, and WStudent does not override it, so the match is by identity.
		List<WStudent> unScoreList = null;
		List<WStudent> donescoreList = null;
		for(WStudentList list : groupList){
			if (list.getState() == StudentState.STATE_DONE) {
				donescoreList = list.getStudentList();
			} else if (list.getState() == StudentState.STATE_UN_SCORE) {
				unScoreList = list.getStudentList();
			}
		}
		if (tempStudent != null && unScoreList != null && donescoreList != null) {
			unScoreList.remove(tempStudent);
			// The student is appended, so it appears as the last child of the done group.
			donescoreList.add(tempStudent);
		}
	}
	
	@Override
	public int getGroupCount() {
		return groupList.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getStudentList().size();
	}
	
	@Override
	public WStudentList getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getStudentList().get(childPosition);
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		// Every id is 0, and hasStableIds returns false, so the list view never relies on these
		// ids.
		return 0;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpended, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.w_student_info_title, viewGroup, false);
			holder.tvTitle = (TextView) view.findViewById(com.zalnotra.R.id.title);
			holder.iconView = (ImageView) view.findViewById(R.id.icon_bg_view);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		WStudentList mGroup = getGroup(groupPosition);
		// A group whose state matches no branch, such as a null state, keeps whatever icon and
		// color its recycled view last showed.
		if(mGroup.getState() == StudentState.STATE_DONE){
			holder.iconView.setImageResource(R.drawable.mediawork_done);
			holder.tvTitle.setTextColor(Color.parseColor("#FF858585"));
		} else if(mGroup.getState() == StudentState.STATE_UN_SCORE){
			holder.iconView.setImageResource(R.drawable.mediawork_unscore);
			holder.tvTitle.setTextColor(Color.parseColor("#FF13ba79"));
		} else if(mGroup.getState() == StudentState.STATE_UN_SUMBIT){
			holder.iconView.setImageResource(R.drawable.mediawork_unsubmit);
			holder.tvTitle.setTextColor(Color.parseColor("#FFc42525"));
		}
		
		// The title is the state name followed by the count in parentheses; for example, stateName
		// "Done" with 3 students gives "Done(3)".
		holder.tvTitle.setText(mGroup.getStateName()+"("+mGroup.getStudentList().size()+")");
		return view;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		ItemHolder holder;
		if(convertView == null){
			holder = new ItemHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.w_student_info_item, parent, false);
			holder.iconView = (ImageView) convertView.findViewById(com.zalnotra.R.id.icon);
			holder.titleView = (TextView) convertView.findViewById(com.zalnotra.R.id.title);
			holder.mRatingBar = (RatingBar)convertView.findViewById(R.id.study_ratingbar_view);
			holder.scoreTitleView = (TextView) convertView.findViewById(R.id.score_title_view);
			convertView.setTag(holder);
		}else{
			holder = (ItemHolder) convertView.getTag();
		}
		
		// The cast holds because every group list contains only WStudent objects. Each student
		// must have a non-null person.
		final WStudent childItem = (WStudent) groupList.get(groupPosition).getStudentList().get(childPosition);
		NorvetraImageLoader.getInstance().loadAvatarCircular(convertView.getContext(), 
				childItem.getPerson().getAvatar(), holder.iconView);
		holder.titleView.setText(childItem.getPerson().getNickName());
		
		// The rating is shown only when workId is above 0 and a Score exists. Otherwise the label
		// is cleared and the bar hidden, so recycled rows show no stale score.
		if(childItem.getWorkId()>0 && score!=null){
			holder.mRatingBar.setVisibility(View.VISIBLE);
			resetStar(score, childItem.getScoreValue(), holder.mRatingBar, holder.scoreTitleView);
		}else {
			holder.scoreTitleView.setText("");
			holder.mRatingBar.setVisibility(View.GONE);
		}
		// A fresh listener captures the student currently bound, so a recycled row reports the
		// right student.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onClickStu(childItem);
				}
			}
		});
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on child rows register.
		return true;
	}
	
	class ViewHolder {
		ImageView iconView;
		TextView tvTitle;
	}
	
	class ItemHolder {
		ImageView iconView;
		TextView titleView;
		RatingBar mRatingBar;
		TextView scoreTitleView;
	}
	
	/**
	 * Sets the star count to the number of score options minus one, shows scoreValue as the
	 * rating, and shows that option's label. For example, options keyed 0 to 3 give 4 entries, so
	 * 3 stars. A scoreValue of 2 then fills two stars and shows the label stored under key 2. A
	 * value with no option gets a null label, which the TextView shows as empty. The caller
	 * decides the bar's visibility.
	 */
	private void resetStar(Score scoreItem, int scoreValue, RatingBar mRatingBar, TextView titleView) {
		if(scoreItem!=null){
			SparseArray<String> values = scoreItem.getOptionValue();
			//值要减去1，即去掉了数字0
			int countStartNum = values.size()-1;
			mRatingBar.setNumStars(countStartNum);
			mRatingBar.setRating(scoreValue);
			titleView.setText(values.get(scoreValue));
		}
	}
	
	/**
	 * The constant order is part of the WStudentList parcel format, so new constants must be
	 * appended and never inserted.
	 */
	public static enum StudentState {
		STATE_UN_SUMBIT, STATE_UN_SCORE, STATE_DONE;
	}
	
	/**
	 * Receives the WStudent bound to the tapped child row.
	 */
	public interface IOnStudentClickListener{
		public void onClickStu(WStudent student);
	}

}
