package com.norvetra.activity.more;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvetra.activity.more.TableLineItem.GroupType;
import com.norvetra.activity.more.TableLineItem.ItemType;
import com.norvetra.util.Helper;
import com.norvetra.view.recyclerview.BaseRecyclerAdapter;
import com.ihimee.chs.R;

import java.util.List;

public class TableLineAdapter extends BaseRecyclerAdapter<TableLineItem> {

	public TableLineAdapter(Context mContext, List<TableLineItem> mDataList) {
		super(mContext, mDataList);
	}

	@Override
	public BaseRecyclerViewHolder onCreateViewHolderNoraml(LayoutInflater inflater, ViewGroup parent, int viewType) {
		BaseRecyclerViewHolder holder = null;
		if (viewType == ItemType.DIVIDER.value) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_line_divider, parent, false);
			holder = new DividerHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_line_item, parent, false);
			holder = new BaseLineHolder(view);
		}
		return holder;
	}

	@Override
	public int getNormalViewType(int position) {
		TableLineItem lineItem = this.getItemByPosition(position);
		return (lineItem.getItemType().value == ItemType.DIVIDER.value) ? ItemType.DIVIDER.value : super.getNormalViewType(position);
	}

	class BaseLineHolder extends BaseRecyclerViewHolder<TableLineItem> {
		TableLineItem mLineItem;
		SimpleDraweeView iconImage;
		TextView titleView;
		TextView titleSubView;
		ImageView ballView;
		TextView subTitleView;
		ImageView chevronView;// 控制是否需要箭头标识

		public BaseLineHolder(View itemView) {
			super(itemView);
			iconImage = (SimpleDraweeView) findView(R.id.tb_line_icon);
			titleView = (TextView) findView(R.id.tb_line_title);
			titleSubView = (TextView) findView(R.id.tb_line_title_sub);
			ballView = (ImageView) findView(R.id.tb_line_unread);
			subTitleView = (TextView) findView(R.id.tb_line_subtitle);
			chevronView = (ImageView) findView(R.id.chevron_view);
		}

		@Override
		public void setValue(TableLineItem item) {
			this.mLineItem = item;
			initItemView(this.mLineItem);
			if (!TextUtils.isEmpty(mLineItem.getIconUrl())) {
				Uri uri = Uri.parse(mLineItem.getIconUrl());
				iconImage.setImageURI(uri);
			}
			titleView.setText(mLineItem.getTitle());
			subTitleView.setText(TextUtils.isEmpty(mLineItem.getSubTitle()) ? "" : mLineItem.getSubTitle());
			ballView.setVisibility(mLineItem.getMessage() > 0 ? View.VISIBLE : View.GONE);

			chevronView.setVisibility(item.isClickable() ? View.VISIBLE : View.INVISIBLE);
			titleSubView.setText(TextUtils.isEmpty(item.getTitleSub()) ? "" : item.getTitleSub());
			titleSubView.setVisibility(!TextUtils.isEmpty(item.getTitleSub()) ? View.VISIBLE : View.GONE);
		}

		public void initItemView(TableLineItem item) {
			int paddingTop = itemView.getPaddingTop();
			int paddingBottom = itemView.getPaddingBottom();
			RecyclerView.LayoutParams parentParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
			if (item.getGroupType() == GroupType.SINGLE) {
				itemView.setBackgroundResource(R.drawable.table_item_bg_single);
			} else if (item.getGroupType() == GroupType.TOP) {
				itemView.setBackgroundResource(R.drawable.table_item_bg_first);
			} else if (item.getGroupType() == GroupType.MIDDLE) {
				itemView.setBackgroundResource(R.drawable.table_item_bg_middle);
			} else if (item.getGroupType() == GroupType.BOTTOM) {
				itemView.setBackgroundResource(R.drawable.table_item_bg_bottom);
			}

			itemView.setBackgroundResource(R.drawable.list_home_selector);
			int paddingLeft = itemView.getPaddingLeft();
			int paddingRight = itemView.getPaddingRight();
			itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			itemView.setLayoutParams(parentParams);
			if (item.getItemType() == ItemType.AVATAR) {
				int size = Helper.dip2px(itemView.getContext(), 60.f);
				this.iconImage.getLayoutParams().height = size;
				this.iconImage.getLayoutParams().width = size;
				this.iconImage.setVisibility(View.VISIBLE);
				RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
				roundingParams.setRoundAsCircle(true);
				this.iconImage.getHierarchy().setRoundingParams(roundingParams);
			} else if (item.getItemType() == ItemType.NORMAL) {
				int size = Helper.dip2px(itemView.getContext(), 25.f);
				this.iconImage.getLayoutParams().height = size;
				this.iconImage.getLayoutParams().width = size;
				this.iconImage.setVisibility(View.VISIBLE);
			}
		}
	}

	class DividerHolder extends BaseRecyclerViewHolder {
		public DividerHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void setValue(Object item) {

		}
	}
}
