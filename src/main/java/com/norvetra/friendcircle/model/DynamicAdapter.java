/*
 * Binds a list of timeline posts to list rows. Each row shows the author's avatar and name,
 * emoji-formatted text, an optional image grid or video thumbnail, a time, retry and delete
 * controls, and a block of praises and comments. getItemViewType and getView use the same
 * thresholds, so a recycled row already holds the media sub-layout its new post needs, and getView
 * only refills data and listeners. Every user action is handed to the DynamicItemUIInterface given
 * to the constructor. The current person decides ownership, and a post with a non-positive ID is
 * checked against the shared upload list.
 */
package com.norvetra.friendcircle.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.base.model.MyPerson;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.DialogUtil.AlertDialogListener;
import com.norvetra.util.Helper;
import com.norvetra.util.NorvetraImageLoader;
import com.norvetra.util.audiopaly.CommentPlayView;
import com.norvetra.util.expression.EmojiUtil;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads mList on every call instead of copying it, so changes the caller makes to that list show
 * up once the list view is told to refresh.
 */
public class DynamicAdapter extends BaseAdapter {

	private ArrayList<DynamicItem> mList;
	private DynamicItemUIInterface uiInterface;
	private LayoutInflater inflater;
	private Context mContext;
	private MyPerson person;
	/**
	 * These six constants are the values getItemViewType returns; they must stay within 0..5
	 * because getViewTypeCount reports 6.
	 */
	private static final int TEXT = 0;
	private static final int IMAGE_SIZE_ONE = 1;
	private static final int IMAGE_ONE_LINE = 2;
	private static final int IMAGE_TWO_LINE = 3;
	private static final int IMAGE_THREE_LINE = 4;
	private static final int VIDEO = 5;
	/**
	 * Starts at 0 and is filled with half the display width the first time getViewSize runs;
	 * screenWidth is set once in the constructor.
	 */
	private int itemMaxWidth = 0;
	private int screenWidth = 0;
	/** 正在上传的数据 */
	private List<String> uploadFileList;

	/**
	 * Callbacks through which rows hand every tap, long press and menu choice back to the owner;
	 * the adapter itself only builds views and dialogs.
	 */
	public interface DynamicItemUIInterface {
		void photoBrowse(ArrayList<BaseImage> imageUrls, int index);

		void videoBrowse(DynamicVideo dynamicVideo);
		/** 视频长按监听 */
		void onLongClickVideoBrowse(DynamicVideo dynamicVideo);

		void retrySend(View view, DynamicItem dynamic);

		void onPhotoClick(DynamicItem dynamic);

		/**
		 * type is a CommentType value; comment is the comment being answered, or null when the
		 * popup starts a new praise or text comment.
		 */
		void comment(int position, DynamicItem dynamic, DynamicComment comment,
				int type);

		void deleteComment(DynamicItem dynamic, DynamicComment comment);

		void deleteDynamic(DynamicItem dynamic);

		void onShareClick(DynamicItem dynamic);
	}

	/**
	 * Both lists are stored as references, so uploadFileList is read live at bind and click time;
	 * it holds post IDs in String.valueOf form and is matched against a post's negative ID. The
	 * shared image loader's corner radius is set to 5dp here, with a default avatar, before any
	 * row calls loadCircularRadius.
	 */
	public DynamicAdapter(Context context, ArrayList<DynamicItem> dynamic,
			DynamicItemUIInterface uiInterface, MyPerson person, List<String> uploadFileList) {
		super();
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.mList = dynamic;
		this.uiInterface = uiInterface;
		this.person = person;
		this.uploadFileList = uploadFileList;
		int radius = Helper.dip2px(context, 5);
		NorvetraImageLoader.getInstance().setCircularRadius(radius,
				R.drawable.avatar_default_circle_two);
		// Example: a 1080 px wide display gives 1080 / 1.3 = 830 px, the width budget that
		// addComment splits between a nickname and a voice player.
		int screenSize = (int) (DeviceUtil.getDisplayWidth(context) / 1.3);
		// 设置评论布局的最大的宽度
		screenWidth = screenSize;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must equal the number of distinct values getItemViewType can return, TEXT through VIDEO.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * Picks the row kind from the post type and, for images, from the count: 0 or 1 image gives
	 * IMAGE_SIZE_ONE, 2 to 3 one grid line, 4 to 6 two lines, 7 or more three lines; e.g. 5 images
	 * give IMAGE_TWO_LINE. getView inflates grids with the same thresholds, so the two must change
	 * together.
	 */
	@Override
	public int getItemViewType(int position) {
		int type;
		DynamicItem item = mList.get(position);
		int itemType = item.getType();
		if (itemType == DynamicType.VIDEO.value) {
			type = VIDEO;
		} else if (itemType == DynamicType.IMAGE.value) {
			int size = item.getImagesURL().size();
			if (size > 6) {
				type = IMAGE_THREE_LINE;
			} else if (size > 3) {
				type = IMAGE_TWO_LINE;
			} else if (size > 1) {
				type = IMAGE_ONE_LINE;
			} else {
				type = IMAGE_SIZE_ONE;
			}
		} else {
			type = TEXT;
		}
		return type;
	}

	/**
	 * Builds the row skeleton only when convertView is null, then rebinds everything that differs
	 * between posts. Listeners and visibility are cleared on branches that don't use them, because
	 * a recycled row keeps whatever the previous post set.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final ViewHolder holder;
		final DynamicItem dynamic = mList.get(position);
		final int type = dynamic.getType();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sns_timeline_item_layout,
					null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nick = (TextView) convertView.findViewById(R.id.nickname);
			holder.content = (TextView) convertView.findViewById(R.id.desc);
			holder.mediaLayout = (FrameLayout) convertView
					.findViewById(R.id.media_layout);
			holder.photoNumber = (TextView) convertView.findViewById(R.id.photo_num);

			// The media sub-layout is chosen once, at inflation, and reused afterwards; this works
			// only because the list hands back a recycled view for a position with the same view
			// type.
			if (type == DynamicType.IMAGE.value) {
				FrameLayout photoLayout;
				int size = dynamic.getImagesURL().size();
				if (size > 6) {
					photoLayout = (FrameLayout) inflater.inflate(
							R.layout.sns_timeline_imagesline3, null);
				} else if (size > 3) {
					photoLayout = (FrameLayout) inflater.inflate(
							R.layout.sns_timeline_imagesline2, null);
				} else if (size > 1) {
					photoLayout = (FrameLayout) inflater.inflate(
							R.layout.sns_timeline_imagesline1, null);
				} else {
					photoLayout = (FrameLayout) inflater.inflate(
							R.layout.sns_timeline_image_size1, null);
				}
				holder.mediaLayout.addView(photoLayout);
			} else if (type == DynamicType.VIDEO.value) {
				FrameLayout videoLayout = (FrameLayout) inflater.inflate(
						R.layout.sns_timeline_video, null);
				holder.videoThumbnail = (ImageView) videoLayout
						.findViewById(R.id.video_thumbnail);
				holder.mediaLayout.addView(videoLayout);
				holder.photoNumber.setVisibility(View.GONE);
			}else{
				holder.mediaLayout.setVisibility(View.GONE);//如果是TEXT
				holder.photoNumber.setVisibility(View.GONE);
			}

			holder.time = (TextView) convertView.findViewById(com.zalnotra.R.id.time);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.delete = (TextView) convertView.findViewById(R.id.album_del);
			holder.retrySend = (TextView) convertView.findViewById(R.id.retry_send);
			holder.more = (ImageView) convertView.findViewById(R.id.more);
			holder.commentLayout = (LinearLayout) convertView
					.findViewById(R.id.comment_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final int currentPos = position;
		// Own posts show the current person's avatar and nickname rather than the ones stored on
		// the post, and get a delete button that asks for confirmation first.
		if (dynamic.getUserID() == Integer.valueOf(person.getId())) {
			NorvetraImageLoader.getInstance().loadCircularRadius(
					convertView.getContext(), person.getAvatar(), holder.avatar);
			holder.nick.setText(person.getNickName());
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtil.showSureDialog(mContext,
							mContext.getString(R.string.delete_alert),
							new AlertDialogListener() {
								
								@Override
								public void onSureClick() {
									uiInterface.deleteDynamic(dynamic);
								}
								
								@Override
								public void onClearClick() {
									
								}
							});
				}
			});
		} else {
			NorvetraImageLoader.getInstance().loadCircularRadius(
					convertView.getContext(), dynamic.getUserHeadURL(),
					holder.avatar);
			holder.nick.setText(dynamic.getNickName());
			holder.delete.setVisibility(View.GONE);
			// The listener is removed so a row recycled from an own post cannot delete another
			// user's post.
			holder.delete.setOnClickListener(null);
		}
		holder.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				uiInterface.onPhotoClick(dynamic);
			}
		});

		// The long-click is cleared for empty content so a stale copy action from an earlier post
		// cannot fire.
		if (TextUtils.isEmpty(dynamic.getContent())) {
			holder.content.setVisibility(View.GONE);
			holder.content.setOnLongClickListener(null);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setLinkTextColor(mContext.getResources().getColor(
					R.color.dynamic_nickname));
			holder.content.setAutoLinkMask(Linkify.ALL);
			holder.content.setMovementMethod(LinkMovementMethod
					.getInstance());
			SpannableString msg = EmojiUtil.getInstance(mContext)
					.formatTextEomji(dynamic.getContent() ,holder.content.getTextSize());
			holder.content.setText(msg);
			// A long press opens a one-entry dialog whose tap copies the raw content string, not
			// the emoji-formatted text.
			holder.content.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					DialogUtil.showSimpleDialog(v.getContext(),
							mContext.getString(R.string.copy),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									Helper.copyTextToClipboard(v.getContext(), dynamic.getContent());
								}
							});
					return true;
				}
			});
			Helper.removeUnderlines(holder.content);
		}
		if (type == DynamicType.IMAGE.value) {
			final ArrayList<BaseImage> imageList = dynamic.getImagesURL();
			final int imageSize = imageList.size();
				// The photo counter appears only when the post has more than 9 images.
				holder.photoNumber.setVisibility(imageList.size() > 9 ? View.VISIBLE : View.GONE);
			holder.photoNumber.setText(String.format(
							mContext.getString(R.string.dyanmic_photo_number),
							imageSize));
			// The first child of mediaLayout is the grid or single-image frame that was added at
			// inflation.
			FrameLayout layout = (FrameLayout) holder.mediaLayout.getChildAt(0);
			// Visibility is reset here because an earlier post with zero images may have hidden
			// the area on this recycled row.
			holder.mediaLayout.setVisibility(View.VISIBLE);
			if (imageSize == 0) {
				holder.mediaLayout.setVisibility(View.GONE);
			} else if (imageSize == 1) {
				ImageView child = (ImageView) layout.getChildAt(0);
				final BaseImage mImage = imageList.get(0);
				// When no thumbnail URL exists, the full image URL is written back into the model,
				// so later binds and the browser see the same URL.
				if (TextUtils.isEmpty(mImage.getSmallImage())) {
					mImage.setSmallImage(mImage.getBigImage());
				}
				// A single image is sized to its aspect ratio by getViewSize before loading,
				// unlike grid slots, which keep their layout size.
				int[] pSize = getViewSize(mContext, mImage.getWidth(),
						mImage.getHeight());
				child.getLayoutParams().width = pSize[0];
				child.getLayoutParams().height = pSize[1];
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						uiInterface.photoBrowse(dynamic.getImagesURL(), 0);
					}
				});
				NorvetraImageLoader.getInstance().load(convertView.getContext(),
						mImage.getSmallImage(), child);
			} else {
				// Grid frames have a fixed number of ImageView slots; each slot is tagged with its
				// index so the shared listener shape can pass the tapped position to photoBrowse.
				int size = layout.getChildCount();
				for (int i = 0; i < size; i++) {
					ImageView child = (ImageView) layout.getChildAt(i);
					child.setTag(R.id.image_index, i);
					child.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag(R.id.image_index);
							uiInterface.photoBrowse(imageList, index);
						}
					});
					if (i < imageList.size()) {
						String smallUrl = imageList.get(i).getSmallImage();
						if (TextUtils.isEmpty(smallUrl)) {
							smallUrl = imageList.get(i).getBigImage();
							imageList.get(i).setSmallImage(smallUrl);
						}
						NorvetraImageLoader.getInstance().load(
								convertView.getContext(), smallUrl, child);
					} else {
						// Slots past the image count are blanked with a transparent drawable and
						// made untappable, since a recycled slot may still show an image from
						// another post.
						child.setOnClickListener(null);
						child.setImageResource(R.drawable.trans);
					}
				}
			}

		} else if (type == DynamicType.VIDEO.value) {
			// The click and long-click go on the whole video frame, the first child of
			// mediaLayout, not only on the thumbnail.
			NorvetraImageLoader.getInstance().load(convertView.getContext(),
					dynamic.getVideoItem().getThumbPath(), holder.videoThumbnail);
			holder.mediaLayout.getChildAt(0).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							uiInterface.videoBrowse(dynamic.getVideoItem());
						}
					});
			holder.mediaLayout.getChildAt(0).setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					uiInterface.onLongClickVideoBrowse(dynamic.getVideoItem());
					// Returning true consumes the long press, so the click listener does not run
					// when the finger lifts.
					return true;
				}
			});
		} else if (type == DynamicType.TEXT.value || type == DynamicType.MESSAGE.value ) {

		}else {
			// Unknown post types reuse the content view to show a placeholder message.
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(R.string.unknow_type);
		}
		String time = DateFormat.formatPhotoTime(viewGroup.getContext(), dynamic.getCreateTime());
		holder.time.setText(time);
		// What the more button does depends on the post ID: a negative ID toasts "still uploading"
		// if the ID is in the upload list and "send again" if not; a positive ID opens the action
		// popup; ID 0 does nothing.
		holder.more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dynamic.getDynamicID() < 0) {
					if (uploadFileList.contains(String.valueOf(dynamic.getDynamicID()))) {
						Helper.toast(mContext, mContext.getString(R.string.dyanmic_unupload));
					}else{
						Helper.toast(mContext, mContext.getString(R.string.dyanmic_send_again));
					}
				} else if (dynamic.getDynamicID() > 0) {
					showPopWindow(currentPos, v, dynamic);
				}
			}

		});

		if (dynamic.getDynamicID() < 0) {
			Helper.log("DynamicAdapter id:" + dynamic.getDynamicID());
		}
		// Retry shows for IDs of 0 or below that are absent from the upload list; e.g. ID -3 with
		// "-3" in the list hides it.
		if (dynamic.getDynamicID() <= 0 && !uploadFileList.contains(String.valueOf(dynamic.getDynamicID()))){
			holder.retrySend.setVisibility(View.VISIBLE);
			holder.retrySend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					uiInterface.retrySend(v, dynamic);
				}
			});
		}else{
			holder.retrySend.setVisibility(View.GONE);
		}

		// Old comment rows are cleared first because the same layout is reused across posts.
		holder.commentLayout.removeAllViews();
		if (dynamic.getComments().size() > 0) {
			holder.commentLayout.setVisibility(View.VISIBLE);
			addComment(position, holder.commentLayout, dynamic);
		} else {
			holder.commentLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views on the row through setTag so rebinding skips findViewById;
	 * videoThumbnail is set only on rows built for video posts.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView nick;
		TextView content;
		FrameLayout mediaLayout;
		TextView location;
		TextView time;
		ImageView more;
		LinearLayout commentLayout;
		ImageView videoThumbnail;
		TextView delete;
		TextView retrySend;
		TextView photoNumber;
	}

	/**
	 * Splits the comments into praises and other comments. Praises become one line of comma-joined
	 * names. A 1 px divider follows if both kinds exist, then one row per remaining comment,
	 * either a voice row or a text row.
	 */
	private void addComment(final int position, LinearLayout commentLayout,
			final DynamicItem dynamic) {
		ArrayList<DynamicComment> commentList = dynamic.getComments();
		StringBuilder praiseBuilder = new StringBuilder();
		ArrayList<DynamicComment> commonCommentList = new ArrayList<>();
		for (int i = 0; i < commentList.size(); i++) {
			final DynamicComment comment = commentList.get(i);
			if (comment.getType() == CommentType.PRAISE.type) {
				if (comment.getUserID() == Integer.valueOf(person.getId())) {
					praiseBuilder.append(person.getNickName()).append(",");
				} else {
					praiseBuilder.append(comment.getNickName()).append(",");
				}
			} else {
				commonCommentList.add(comment);
			}
		}
		// Example: praises by A and B build "A,B," and the last character is cut off, leaving
		// "A,B".
		String praiseStr = praiseBuilder.toString();
		if (praiseStr.length() > 0) {
			praiseStr = praiseStr.substring(0, praiseStr.length() - 1);
			View mView = inflater.inflate(R.layout.sns_timeline_comment_praise,
					null);
			TextView praiseView = (TextView) mView.findViewById(R.id.nick_name);
			praiseView.setText(praiseStr);
			commentLayout.addView(mView);
		}

		if (commonCommentList.size() != 0) {
			if (praiseStr.length() > 0) {
				TextView lineView = new TextView(commentLayout.getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				lineView.setBackgroundColor(Color.parseColor("#FFe1e1e3"));
				params.bottomMargin = 2;
				params.topMargin = 2;
				commentLayout.addView(lineView, params);
			}
		}

		for (int i = 0; i < commonCommentList.size(); i++) {
			final DynamicComment comment = commonCommentList.get(i);
			boolean isMine = false;
			// For the current person's comments, the nickname stored in the model is overwritten
			// with the current nickname.
			if (comment.getUserID() == Integer.valueOf(person.getId())) {
				comment.setNickName(person.getNickName());
				isMine = true;
			}
			// The row text is the nickname, then, for replies, the reply string and the replied-to
			// name, then ": "; both names are colored, using offsets taken from the builder length
			// before and after each append.
			SpannableStringBuilder textBuilder = new SpannableStringBuilder(
					comment.getNickName());
			textBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
					R.color.dynamic_nickname)), 0, comment.getNickName().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (comment.getReplyUserId() > 0) {
				textBuilder.append(mContext.getString(R.string.dynamic_reply_comment));
				int startPoint = textBuilder.toString().length();
				textBuilder.append(comment.getReplyUserName());
				int endPoint = textBuilder.toString().length();
				textBuilder.setSpan(new ForegroundColorSpan(mContext.getResources()
						.getColor(R.color.dynamic_nickname)), startPoint, endPoint,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textBuilder.append(": ");
			if (comment.getType() == CommentType.VOICE.type) {
				LinearLayout voiceLayout = (LinearLayout) inflater.inflate(
						R.layout.sns_timeline_comment_audio, null, false);
				commentLayout.addView(voiceLayout);
				TextView nickNameView = (TextView) voiceLayout
						.findViewById(R.id.nick_name);
				CommentPlayView playView = (CommentPlayView) voiceLayout
						.findViewById(R.id.comment_play_view);
				nickNameView.setText(textBuilder);
				// The nickname is measured with no limits to get its width, and the player gets
				// what is left of the budget minus 23dp; e.g. with an 830 px budget, a 200 px
				// nickname and a density of 3 (23dp = 69 px), the player gets 561 px.
				nickNameView.measure(0, 0);
				nickNameView.setMaxWidth(screenWidth / 2);
				playView.setMaxWidth(screenWidth - nickNameView.getMeasuredWidth()
						- Helper.dip2px(mContext, 23));
				playView.setInfo(comment.getVoiceDuration(),
						comment.getVoiceURL());
				// Voice comments by the current person can only be deleted, by long press; other
				// people's voice comments open a reply on tap.
				if (isMine) {
					voiceLayout
							.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									deleteCommentDialog(dynamic, comment);
									return true;
								}
							});
				} else {
					voiceLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							uiInterface.comment(position, dynamic, comment,
									comment.getType());
						}
					});

				}
			} else {
				TextView textCommentView = (TextView) inflater.inflate(
						R.layout.sns_timeline_comment_text, null);
				textCommentView.setLinkTextColor(mContext.getResources()
						.getColor(R.color.dynamic_nickname));
				textCommentView.setAutoLinkMask(Linkify.ALL);
				textCommentView.setMovementMethod(LinkMovementMethod
						.getInstance());
				SpannableString msg = EmojiUtil.getInstance(mContext)
						.formatTextEomji(comment.getContent(), textCommentView.getTextSize());
				textBuilder.append(msg);
				textCommentView.setText(textBuilder);
				Helper.removeUnderlines(textCommentView);
				// Both branches give a long press the copy menu, where onCommentOnLongClick adds
				// delete only for own comments; only other people's comments also get
				// tap-to-reply.
				if (isMine) {
					textCommentView
							.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									onCommentOnLongClick(dynamic, comment);
									return true;
								}
							});
				} else {
					textCommentView
							.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									onCommentOnLongClick(dynamic, comment);
									return true;
								}
							});
					textCommentView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							uiInterface.comment(position, dynamic, comment,
									comment.getType());
						}
					});
				}
				commentLayout.addView(textCommentView);
			}

		}
	}

	/**
	 * The menu index maps to an action: 0 copies the content and toasts, 1 deletes; the delete
	 * entry exists only when the comment belongs to the current person.
	 */
	private void onCommentOnLongClick(final DynamicItem dynamic,
			final DynamicComment comment) {
		String[] titleItem = new String[] { mContext.getString(R.string.copy)};
		if (comment.getUserID() == Integer.valueOf(person.getId())) {
			titleItem = new String[]{mContext.getString(R.string.copy),
					mContext.getString(R.string.delete)};
		}
		DialogUtil.showListDialog(mContext, "", titleItem,
				new  OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 0) {
							Helper.copyTextToClipboard(mContext, comment.getContent());
							Helper.toast(mContext, mContext.getString(R.string.copyed));
						} else if (position == 1) {
							uiInterface.deleteComment(dynamic, comment);
						}
					}
				});
	}

	/**
	 * The menu has a single entry, so any choice deletes the comment.
	 */
	private void deleteCommentDialog(final DynamicItem dynamic,
			final DynamicComment comment) {
		DialogUtil.showListDialog(mContext, "",
				new String[] { mContext.getString(R.string.delete)},
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						uiInterface.deleteComment(dynamic, comment);
					}
				});
	}

	/**
	 * Places the popup to the left of the anchor, centred on it vertically. It relies on
	 * initPopListener having measured the layout, because the popup isn't shown yet and its
	 * measured size would otherwise be 0. Example: an anchor at screen y 800 that is 40 px tall,
	 * with a popup 120 px tall, gives y = 800 - (60 - 20) = 760; Math.abs keeps y non-negative.
	 */
	protected void showPopWindow(int position, View parent, DynamicItem dynamic) {
		View layout = inflater.inflate(R.layout.jx_dynamic_popwindow, null);
		PopupWindow popupWindow = new PopupWindow(layout,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		layout = initPopListener(position, dynamic, layout, popupWindow);
		int y;
		int x;
		// 获得location[]数组(x,y坐标值)
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		popupWindow.setContentView(layout);
		// 点击其他地方消失
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		y = Math.abs(location[1]
				- (layout.getMeasuredHeight() / 2 - parent.getHeight() / 2));
		x = location[0] - layout.getMeasuredWidth();
		popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);
	}

	/**
	 * Wires the popup buttons, then measures the layout with unspecified specs so showPopWindow
	 * can read its width and height.
	 */
	private View initPopListener(final int position, final DynamicItem dynamic,
			View layout, final PopupWindow popupWindow) {
		final View praiseView = layout.findViewById(R.id.praise_view_btn);
		final View commentView = layout.findViewById(R.id.comment_view_btn);
		final View shareView = layout.findViewById(R.id.share_view_btn);
		final TextView praiseTxt = (TextView) layout
				.findViewById(R.id.praise_text);

		// The share button and its divider are hidden when the post has no share URL.
		if(TextUtils.isEmpty(dynamic.getShareUrl())){
			shareView.setVisibility(View.GONE);
			layout.findViewById(R.id.share_view_divide).setVisibility(View.GONE);
		}else{
			shareView.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.share_view_divide).setVisibility(View.VISIBLE);
		}
		ArrayList<DynamicComment> comments = dynamic.getComments();

		// The first praise by the current person is stored as the praise button's tag, and the
		// label is switched. The layout is inflated fresh for each popup, so a missing tag means
		// "not yet praised" and a tap adds a praise; a set tag makes the tap delete that praise.
		for (int i = 0; i < comments.size(); i++) {
			DynamicComment comment = comments.get(i);
			if (comment.getType() == CommentType.PRAISE.type
					&& comment.getUserID() == Integer.valueOf(person.getId())) {
				praiseView.setTag(comment);
				praiseTxt.setText(R.string.jx_praise_clear_str);
				break;
			}
		}

		praiseView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				DynamicComment tempComment = (DynamicComment) v.getTag();
				if (tempComment != null) {
					uiInterface.deleteComment(dynamic, tempComment);
				} else {
					uiInterface.comment(position, dynamic, null,
							CommentType.PRAISE.type);
				}
			}
		});
		commentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				uiInterface.comment(position, dynamic, null,
						CommentType.TEXT.type);
			}
		});

		shareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				uiInterface.onShareClick(dynamic);
			}
		});

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		layout.measure(w, h);
		return layout;
	}

	/**
	 * [图片显示尺寸]
	 * 
	 * @return
	 */
	private int[] getViewSize(Context context, float dwidth, float dheight) {
		// Returns width and height in pixels, fitted within a box whose side is half the display
		// width, with separate rules for landscape, portrait, square and unknown sizes.
		int size[] = new int[2];
		if (itemMaxWidth == 0) {
			itemMaxWidth = DeviceUtil.getDisplayWidth(context) / 2;
		}

		// When either source dimension is unknown (0), the image falls back to a full square.
		if (dwidth == 0 || dheight == 0) {
			size[0] = itemMaxWidth;
			size[1] = itemMaxWidth;
		} else {
			// Landscape: the width is the box side. Larger sources scale their height by the same
			// ratio, with a floor of a third of the box side; smaller sources get a fixed
			// half-height. With a 1080 px display the side is 540, so 1600x900 gives a ratio of
			// 0.3375 and a size of 540x303, and 400x300 gives 540x270.
			if (dwidth > dheight) {
				size[0] = itemMaxWidth;
				if (dwidth > itemMaxWidth) {
					float dzoom = (float) itemMaxWidth / dwidth;
					float height = dzoom * dheight;

					if (height < (itemMaxWidth / 3)) {
						height = itemMaxWidth / 3;
					}
					size[1] = (int) height;
				} else {
					size[1] = itemMaxWidth / 2;
				}
			} else if (dwidth < dheight) {
				size[1] = itemMaxWidth;
				if (dheight > itemMaxWidth) {
					float dzoom = (float) itemMaxWidth / dheight;
					float width = dzoom * dwidth;

					if (width < (itemMaxWidth / 3)) {
						width = itemMaxWidth / 3;
					}
					size[0] = (int) width;
				} else {
					size[0] = itemMaxWidth / 2;
				}
			} else {
				// A square source fills the whole box, e.g. 540x540 on a 1080 px display.
				size[0] = itemMaxWidth;
				size[1] = itemMaxWidth;
			}
		}
		return size;
	}
}
