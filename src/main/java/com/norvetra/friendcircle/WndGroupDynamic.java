/*
 * Shows a paged feed of posts in one of four modes chosen by getDynamicType(): all classes, one
 * class, one user or a single post. When the network was online at the last check, pages come from
 * the server, are merged with their comments off the UI thread by GroupDynamicSuccessTask and are
 * written to FriendCache; otherwise pages are read from FriendCache. Posts still uploading are
 * tracked in uploadFileList, which is filled from the bound VideoUploadService and updated by its
 * success and failure broadcasts. Praise, text and voice comments and deletions go to the server
 * first, then to the cache and the shared list, and then out through NoticeManageCenter. onCreate
 * binds the service and registers the broadcast receiver, main() builds the adapter and cache, and
 * onDestroy undoes all of these.
 */
package com.norvetra.friendcircle;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.base.BaseFragment;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseModel;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.friendcircle.database.LastIDCache;
import com.norvetra.friendcircle.model.CommentType;
import com.norvetra.friendcircle.model.DynamicAdapter;
import com.norvetra.friendcircle.model.DynamicComment;
import com.norvetra.friendcircle.model.DynamicItem;
import com.norvetra.friendcircle.model.DynamicMessage;
import com.norvetra.friendcircle.model.DynamicModel;
import com.norvetra.friendcircle.model.DynamicType;
import com.norvetra.friendcircle.model.DynamicVideo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.login.database.AppConfigUtil;
import com.norvetra.notice.DynamicOperateType;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.priview.DynamicBrowseActivity;
import com.norvetra.service.VideoUploadService;
import com.norvetra.sharesdk.ShareUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.audiopaly.VoicePlayerManager;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;
import com.norvetra.util.expression.EmojiCommentLayout;
import com.norvetra.util.expression.EmojiLayout;
import com.norvetra.util.expression.Recordcontainer;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.view.CustomHeaderView;
import com.norvetra.util.view.CustomProgressDialog;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class WndGroupDynamic extends BaseFragment {
	/**
	 * Bundle keys read from the arguments and from saved state, and written by
	 * onSaveInstanceState.
	 */
	public static final String USER_ID = "user_id";
	public static final String DYNAMIC_ID = "dynamic_id";
	/**
	 * Items per request and per cache page; a page shorter than this turns load-more off.
	 */
	private static final int pageSize = 15;
	/** 请求第一页数据 */
	private String FIRST_PAGE_TAG = "4294967295";
	/**
	 * Network state captured in main() and on each pull-to-refresh; loadNextPageData uses it to
	 * choose between server and cache, and load-more alone never updates it.
	 */
	private boolean OnLine = false;
	/**
	 * Number of the last page read from the cache, starting at 1; 0 means no cached page has been
	 * read. Only the offline path advances it.
	 */
	private int currentPage = 0;
	/**
	 * Messages gathered from server responses; the header shows them and they are cleared once
	 * handed to NewMessageActivity.
	 */
	private ArrayList<DynamicMessage> groupMessages; // 新消息
	/**
	 * Backing list shared with mAdapter; each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<DynamicItem> dynamics;
	private DynamicAdapter mAdapter;
	private CustomRefreshLayout refreshLayout;
	private ListView mListView;
	private CustomHeaderView headView;
	private FriendCache friendCache;
	private String mTitle;
	/**
	 * A value above 0 selects USER mode unless dynamicID is also set.
	 */
	private int userId;
	/**
	 * Any nonzero value selects SINGLE mode, which takes priority over every other mode.
	 */
	private int dynamicID;
	/**
	 * A non-empty value selects CLASS mode; it is set only by loadDynamicForClass and is not saved
	 * in the instance state.
	 */
	private String classId;

	private Recordcontainer mRecordcontainer;
	/**
	 * Comment being replied to by the next voice recording; showCommentDialog sets it each time
	 * the input opens.
	 */
	private DynamicComment tempAudioComment;

	/**
	 * Sets the fields directly instead of through arguments. initView keeps these values only when
	 * there is neither saved state nor an argument bundle.
	 */
	public static WndGroupDynamic getInstance(String title,int userId,int dynamicID){
		WndGroupDynamic mWndGroupDynamic = new WndGroupDynamic();
		mWndGroupDynamic.userId = userId;
		mWndGroupDynamic.dynamicID = dynamicID;
		mWndGroupDynamic.mTitle = title;
		return mWndGroupDynamic;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Binding and receiver registration call getActivity(), so the fragment must already be
		// attached; onDestroy pairs them with unbinding and unregistering.
		super.onCreate(savedInstanceState);
		doBindService();
		doRegisterReceiver();
	}
	
	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.dynamic_listview, container, false);
		initListView();
		Bundle mBundle = getArguments();
		// Saved state wins over arguments, so a recreated fragment keeps the IDs stored by
		// onSaveInstanceState. mTitle and classId are not restored.
		if (savedInstanceState!=null) {
			this.userId = savedInstanceState.getInt(USER_ID);
			this.dynamicID = savedInstanceState.getInt(DYNAMIC_ID);
		}else if (mBundle!=null) {
			this.userId = mBundle.getInt(USER_ID);
			this.dynamicID = mBundle.getInt(DYNAMIC_ID);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(USER_ID, this.userId);
		outState.putInt(DYNAMIC_ID, this.dynamicID);
		super.onSaveInstanceState(outState);
	}
	
	private void initListView(){
		refreshLayout = (CustomRefreshLayout) mView.findViewById(R.id.refresh_layout);
		mListView = (ListView) mView.findViewById(R.id.pull_refresh_list);
		refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh resets the cache page counter and rechecks the network, but it
				// always asks the server. The new OnLine value only affects later load-more calls.
				currentPage = 0;
				OnLine = Helper.isNetworkOnline(getActivity());
				requestGroupDynamic(REQUEST_REFRESH_TAG);
			}
		});
		
		refreshLayout.setOnLoadMoreListener(new CustomRefreshLayout.OnLoadMoreListener() {
			@Override
			public void onLoad() {
				// Load-more goes through loadNextPageData, so it reads the cache when OnLine is
				// false.
				loadNextPageData(REQUEST_LOAD_MORE_TAG);
			}
		});
	}
	
	@Override
	protected void main() {
		// The header exists only in ALL_CLASS and CLASS modes; elsewhere headView stays null, and
		// the code reaches it only behind showAllView() checks or from the header's own listeners.
		if (showAllView()) {
			initHeaderView();
		}
		groupMessages = new ArrayList<DynamicMessage>();
		dynamics = new ArrayList<DynamicItem>();
		// The adapter holds uploadFileList itself, so it sees IDs added by the service connection
		// and removed by the upload receiver.
		mAdapter = new DynamicAdapter(getActivity(), dynamics,
				uiInterface, getPerson(),uploadFileList);
		mListView.setAdapter(mAdapter);
		// The database name depends on the mode, so the cache must be opened after initView has
		// set userId and dynamicID.
		friendCache = new FriendCache(getActivity(), getDatabaseName());
		OnLine = Helper.isNetworkOnline(getActivity());
		// Paired with the unregister call in onDestroy.
		registerReceiver();
	}

	/**
	 * Starts a load only when the list is empty and no refresh is running, so repeated calls do
	 * not stack requests.
	 */
	protected void startLoadAnimation() {
		if (!refreshLayout.isRefreshing() && dynamics.size() == 0) {
			currentPage = 0;
			refreshLayout.setRefreshing(true);
			Helper.log("setRefreshing startLoadAnimation:");
			loadNextPageData(REQUEST_REFRESH_TAG);
		}
	}
	
	/**
	 * The database name contains classId, so the old cache is closed and a new one is opened for
	 * the new class. The list and page counter are reset before the first page is loaded.
	 */
	public void loadDynamicForClass(String classID){
		this.classId = classID;
		if (this.friendCache!=null) {
			this.friendCache.close();
			this.friendCache=null;
		}
		dynamics.clear();
		currentPage = 0;
		friendCache = new FriendCache(getActivity(), getDatabaseName());
		refreshLayout.setRefreshing(true);
		loadNextPageData(REQUEST_REFRESH_TAG);
	}
	/**
	 * Offline example: currentPage goes from 0 to 1 and page 1 is read; 15 items keep load-more
	 * on, while 0 items set the counter back so the next try reads the same page again. Unsent
	 * posts are put on top only with page 1.
	 */
	private void loadNextPageData(String requestTAG) {
		if (OnLine) {
			requestGroupDynamic(requestTAG);
		} else {
			currentPage++;
			ArrayList<DynamicItem> mDatas = getLocalData(currentPage);
			refreshLayout.setLoadMoreEnabled(mDatas.size() >= pageSize);
			dynamics.addAll(mDatas);
			ArrayList<DynamicItem> tempList = friendCache.queryUnSendDynamic();
			// Local posts that never reached the server sit above the first page so they can be
			// retried or deleted.
			if (currentPage == 1 && tempList != null && tempList.size() > 0) {
				dynamics.addAll(0, tempList);
			}
			mAdapter.notifyDataSetChanged();
			if (mDatas.size() == 0) {
				// An empty page undoes the increment, so currentPage always names the last page
				// that returned data.
				currentPage--;
			}
			refreshLayout.setRefreshing(false);
		}
	}

	/** 数据库的名称 */
	private String getDatabaseName() {
		StringBuilder sb = new StringBuilder(getPerson().getId());
		if (getDynamicType()==DYNAMIC_TYPE.USER) {
			sb.append("_").append(DYNAMIC_TYPE.USER.getValue())
			.append(this.userId);
		}else if (getDynamicType()==DYNAMIC_TYPE.CLASS) {
			sb.append("_").append(DYNAMIC_TYPE.CLASS.getValue())
			.append(this.classId);
		}
		return sb.toString();
	}

	/** 显示一些菜单 */
	private boolean showAllView() {
		return getDynamicType() == DYNAMIC_TYPE.ALL_CLASS || getDynamicType() == DYNAMIC_TYPE.CLASS;
	}

	/** 获取当前动态的类型 */
	private DYNAMIC_TYPE getDynamicType() {
		return dynamicID!=0?DYNAMIC_TYPE.SINGLE:userId > 0 ? DYNAMIC_TYPE.USER
				: !TextUtils.isEmpty(classId) ? DYNAMIC_TYPE.CLASS : DYNAMIC_TYPE.ALL_CLASS;
	}

	/** 从本地获取数据 */
	private ArrayList<DynamicItem> getLocalData(int mCurrentPage) {
		ArrayList<DynamicItem> list;
		if (getDynamicType()==DYNAMIC_TYPE.SINGLE) {
			DynamicItem mGroupDynamic = friendCache.getDynamic(this.dynamicID);
			list = new ArrayList<DynamicItem>();
			if (mGroupDynamic!=null&&dynamics.size()==0) {
				list.add(mGroupDynamic);
			}
		}else if (getDynamicType() == DYNAMIC_TYPE.USER) {
			list = friendCache.getDynamicList(this.userId, mCurrentPage, pageSize);
		}else if (getDynamicType() == DYNAMIC_TYPE.CLASS) {
			list = friendCache.getDynamicListOfClassId(classId, mCurrentPage, pageSize);
		} else {
			list = friendCache.getDynamicList(mCurrentPage, pageSize);
		}
		return list;
	}

	private void initHeaderView() {
		headView = new CustomHeaderView(getActivity());
		headView.setInfo(getPerson().getNickName(), getPerson().getAvatar());
		headView.setOnImageClickListener(new CustomHeaderView.OnImageClickListener() {
			@Override
			public void onHeadClick(View v) {
				if (showAllView()) {
					onClickPhoto(Integer.valueOf(getPerson().getId()), getPerson().getNickName());
				}
			}

			@Override
			public void onNewMsgClick(View v) {
				// The notice is removed and the collected messages are passed on; the list is then
				// cleared so the next refresh starts counting from zero.
				headView.removeNewMessage();
				Intent intent = new Intent(getActivity(),NewMessageActivity.class);
				intent.putExtra("message_info", groupMessages);
				startActivity(intent);
				groupMessages.clear();
			}

			@Override
			public void onCoverClick(View v) {
				DialogUtil.showSimpleDialog(getActivity(),getString(R.string.dyanmic_change_cover),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						seletePhoto();
					}
				});
			}
		});
		mListView.setHeaderDividersEnabled(false);
		mListView.addHeaderView(headView);
	}

	/**
	 * Progress dialog for video downloads, kept apart from mDialog, which tracks the cover upload.
	 */
	private CustomProgressDialog mVideoDialog;
	
	/**
	 * The first call creates and shows the dialog; later calls only change the title while it is
	 * showing. Cancelling the dialog cancels the download for url and drops the dialog.
	 */
	private void showDialogView(String title,final String url) {
		if (mVideoDialog==null) {
			mVideoDialog = new CustomProgressDialog(getActivity(), R.style.myDialog);
			mVideoDialog.setCanceledOnTouchOutside(false);
			mVideoDialog.setTitle(title);
			mVideoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					Helper.log("onProgress onCancel");
					INorvetraDownload.getInstance().cancel(url);
					removeVideoDialog();
				}
			});
			mVideoDialog.show();
		}else {
			if (mVideoDialog.isShowing()) {
				mVideoDialog.setTitle(title);
			}
		}
	}
	
	private void showUploadProgressDialog(String title,final String filePath) {
		if (mVideoDialog==null) {
			mVideoDialog = new CustomProgressDialog(getActivity(), R.style.myDialog);
			mVideoDialog.setCanceledOnTouchOutside(false);
			mVideoDialog.setTitle(title);
			mVideoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					Helper.log("onProgress onCancel");
					INorvetraDownload.getInstance().cancel(filePath);
					removeVideoDialog();
				}
			});
			mVideoDialog.show();
		}else {
			if (mVideoDialog.isShowing()) {
				mVideoDialog.setTitle(title);
			}
		}
	}
	
	/**
	 * The reference is nulled so the next showDialogView call builds a new dialog.
	 */
	private void removeVideoDialog() {
		if (mVideoDialog!=null) {
			mVideoDialog.dismiss();
			mVideoDialog = null;
		}
	}
	
	/** 动态列表项的操作回调 */
	private DynamicAdapter.DynamicItemUIInterface uiInterface = new DynamicAdapter.DynamicItemUIInterface() {
		@Override
		public void retrySend(View view, DynamicItem dynamic) {
			// Hides the retry control before the upload restarts.
			view.setVisibility(View.GONE);
			doUploadFile(dynamic);
		}

		@Override
		public void deleteDynamic(DynamicItem dynamic) {
			// 上传界面删除：没有ID，取消请求
			if (dynamic.getDynamicID()>0) {
				requestDeleteDynamic(dynamic);
			}else {
				dynamics.remove(dynamic);
				friendCache.deleteDynamic(dynamic.getDynamicID());
				mBoundService.clearRequest(dynamic.getDynamicID());
				uploadFileList.remove(String.valueOf(dynamic.getDynamicID()));
				mAdapter.notifyDataSetChanged();
				sendDynamicAction(dynamic,DynamicOperateType.DELETE.value);
			}
			
		}

		@Override
		public void deleteComment(DynamicItem dynamic, DynamicComment mComment) {
			requestDeleteComment(dynamic, mComment);
		}

		@Override
		public void comment(int position,DynamicItem dynamic, DynamicComment mComment,int type) {
			// A praise is sent at once with no content; every other type opens the input panel,
			// replying to mComment when it is set.
			if (type==CommentType.PRAISE.type) {
				DynamicComment comment = new DynamicComment();
				comment.setType(CommentType.PRAISE.type);
				requestAddComment(dynamic, comment);
			}else {
				showCommentDialog(position, dynamic,mComment);
			}
		}

		@Override
		public void photoBrowse(ArrayList<BaseImage> images, int position) {
			Intent intent = new Intent(getActivity(), DynamicBrowseActivity.class);
			intent.putParcelableArrayListExtra("PhotoList", images);
			intent.putExtra("position",position);
			startActivity(intent);
		}

		@Override
		public void onPhotoClick(DynamicItem dynamic) {
			if (showAllView()) {
				onClickPhoto(dynamic.getUserID(), dynamic.getNickName());
			}
		}

		@Override
		public void onShareClick(DynamicItem dynamic) {
			onClickShare(dynamic);
		}

		@Override
		public void videoBrowse(DynamicVideo mDynamicVideo) {
			// Plays the downloaded copy if it exists at the media path, and otherwise uses the
			// post's own path.
			String playPath = Helper.getMediaPathOfVideo(mDynamicVideo.getPath());
			File file = new File(playPath);
			if (!file.exists()) {
				playPath = mDynamicVideo.getPath();
			}
			VideoPlayActivity.startPlayVideo(getActivity(), "", playPath);
		}

		@Override
		public void onLongClickVideoBrowse(DynamicVideo mDynamicVideo) {
			onLongClickVideo(mDynamicVideo);
		}
	};

	private void onLongClickVideo(DynamicVideo mDynamicVideo) {
		final String videoPath = mDynamicVideo.getPath();
		DialogUtil.showSimpleDialog(getActivity(),
				"下载视频", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startDownloadVideoView(videoPath);
					}
				});
	}
	
	private void startDownloadVideoView(final String videoPath) {
		// If the video was already downloaded, only the save path is shown.
		final String localPath = Helper.getMediaPathOfVideo(videoPath);
		File file = new File(localPath);
		if (file.exists()) {
			Helper.toast(getActivity(), getString(R.string.file_save_path)+localPath);
		} else {
			INorvetraDownload.getInstance().download(videoPath, localPath, new INorvetraDownloadListener() {
				// Highest whole percentage shown so far. The title changes only when it rises:
				// progress 0.423 shows 42, and a following 0.425 is ignored.
				int percent = 0;
				@Override
				public void onStart() {
					super.onStart();
					String percent = String.format(getString(R.string.download_percent), 0);
					showDialogView(percent, videoPath);
				}

				@Override
				public void onProgress(float progress) {
					super.onProgress(progress);
					int tempP = (int) (progress * 100);
					if (tempP > percent) {
						percent = tempP;
						String percentStr = String.format(getString(R.string.download_percent), percent);
						showDialogView(percentStr, videoPath);
					}
				}

				@Override
				public void onSuccess(final String filePath) {
					super.onSuccess(filePath);
					removeVideoDialog();
					// Asks the media scanner to index the saved file. The activity checks are
					// there because the callback can arrive after the fragment has detached.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
					Uri uri = Uri.fromFile(new File(localPath));  
					intent.setData(uri);
					if (getActivity()!=null) {
						getActivity().sendBroadcast(intent);
					}
					
					if (getActivity()!=null&&isVisible()) {
						Helper.toast(getActivity(), getString(R.string.file_save_path)+filePath);
					}
				}

				@Override
				public void onFailure() {
					super.onFailure();
					removeVideoDialog();
					if (getActivity()!=null&&isVisible()) {
						Helper.toast(getActivity(),
								getString(R.string.download_failure));
					}
				}
			});
		}
	}

	/**
	 * The share text comes from the post type (text, video, one image or several images); a
	 * non-empty share title on the post replaces it. For other types the text stays null unless
	 * that title is set.
	 */
	private void onClickShare(DynamicItem dynamic) {
		String shareTitle = AppConfigUtil.getAppName(getActivity());
		String shareImage = AppConfigUtil.getLogoImage(getActivity());
		String shareUrl = dynamic.getShareUrl();
		String shareMsg = null;
		
		if (dynamic.getType()==DynamicType.TEXT.value) {
			shareMsg = getString(R.string.pop_share_text);
		}else if (dynamic.getType()==DynamicType.VIDEO.value) {
			shareMsg = getString(R.string.pop_share_video);
		}else if (dynamic.getType()==DynamicType.IMAGE.value) {
			if (dynamic.getImagesURL().size()==1) {
				shareMsg = getString(R.string.pop_share_image);
			}else {
				shareMsg = getString(R.string.pop_share_images);
			}
		}
		
		//动态的说明
		if (!TextUtils.isEmpty(dynamic.getShareTitle())) {
			shareMsg = dynamic.getShareTitle();
		}
		ShareUtil shareUtil = new ShareUtil(getActivity());
		// A logo that is not an image URL is replaced with the local logo path.
		if (!shareUtil.isImageUrl(shareImage)) {
			shareImage = AppConfigUtil.getAppLogoPath(getActivity());
		}
		// ShareUtil receives image, title, message and URL in this order.
		shareUtil.share(getString(R.string.share_str), new String[]{shareImage, shareTitle,
				shareMsg,shareUrl});
	}

	private void onClickPhoto(int userId, String nickName) {
		Bundle bundle = new Bundle();
		// Uses the same "user_id" key as USER_ID.
		bundle.putInt("user_id", userId);
		bundle.putString("Title", nickName);
		IntentUtil.start_activity(getActivity(),FriendCircleActivity.class, bundle);
	}
	/** 刷新 */
	private String REQUEST_REFRESH_TAG = "0";
	/** 请求更多 */
	private String REQUEST_LOAD_MORE_TAG = "1";

	/** 请求动态信息 */
	private void requestGroupDynamic(final String tag) {
		final IhimeeHttpParams params = new IhimeeHttpParams();
		// Per-person cursor that GroupDynamicSuccessTask saves only after a refresh.
		int lastID = LastIDCache.getLastByDynamic(getActivity(), getPersonID());
		params.put("key", getKey());
		params.put("PageSize", String.valueOf(pageSize));
		params.put("LastId", String.valueOf(lastID));

		if (tag.equals(REQUEST_LOAD_MORE_TAG)) {
			params.put("PageId", dynamics.get(dynamics.size() - 1).getDynamicID());
		} else if (tag.equals(REQUEST_REFRESH_TAG)) {
			params.put("PageId", FIRST_PAGE_TAG);
		}
		String url = "http://mapi.service.example/api/get_trends_list_page.ashx";
		// A single post is fetched by Id and needs no page size.
		if (getDynamicType()==DYNAMIC_TYPE.SINGLE) {
			url = "http://mapi.service.example/api/get_trend.ashx";
			params.put("Id", String.valueOf(this.dynamicID));
			params.remove("Type");
			params.remove("PageSize");
		}else if (getDynamicType() == DYNAMIC_TYPE.USER) {
			url = "http://mapi.service.example/api/get_user_trends_list_page.ashx";
			params.put("Uid", this.userId);
		}else if (getDynamicType() == DYNAMIC_TYPE.CLASS) {
			url = "http://mapi.service.example/api/get_class_trends_list_page.ashx";
			params.put("cid", this.classId);
		}
		IhimeeClient.get(getActivity(), url, params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, final JSONObject jsonObject) {
				super.onSuccess(statusCode, jsonObject);
				Helper.log("AsyncTask doInBackground1: "+getActivity());
				// A single post replaces the whole list on the UI thread and is not written to the
				// cache.
				if (getDynamicType()==DYNAMIC_TYPE.SINGLE) {
					refreshLayout.setRefreshing(false);
					BaseList<DynamicItem> baseList = ParseJSON.parseFriendCircleModelSingle(jsonObject);
					if (ParseJSON.baseModel(getActivity(), baseList)) {
						dynamics.clear();
						dynamics.addAll(baseList.getList());
						mAdapter.notifyDataSetChanged();
					}
				}else {
					final DynamicModel model = ParseJSON.parseFriendCircleModel(jsonObject);
					if (ParseJSON.baseModel(getActivity(), model)) {
						// The other modes merge and cache the data in the background;
						// onPostExecute stops the spinner.
						new GroupDynamicSuccessTask(model, tag).execute();
					} else {
						// No task runs when validation fails, so the spinner has to be stopped
						// here.
						refreshLayout.setRefreshing(false);
					}
				}
			}

			@Override
			public void onFailure(String errorResponse) {
				super.onFailure(errorResponse);
				refreshLayout.setRefreshing(false);
				Helper.toast(getActivity(), errorResponse);
			}
		});
	}
	
	/**
	 * 异步整理动态数据并写入数据库
	 */
	private class GroupDynamicSuccessTask extends
			AsyncTask<Integer, Integer, ArrayList<DynamicItem>> {

		private DynamicModel mDynamicModel;
		private String tag;

		GroupDynamicSuccessTask(DynamicModel mDynamicModel, String tag) {
			this.mDynamicModel = mDynamicModel;
			this.tag = tag;
		}

		@Override
		protected ArrayList<DynamicItem> doInBackground(Integer... params) {
			Helper.log("AsyncTask doInBackground2: "+getActivity()+", model:"+mDynamicModel);
			// When the fragment is detached, the task returns null and skips all cache writes.
			if (getActivity() == null) {
				return null;
			}
			// Runs before the cache writes, and dynamicMakeUp removes every comment it attaches
			// from the list it is given.
			ArrayList<DynamicItem> mDynamicList = dynamicMakeUp(
					mDynamicModel.getGroupDynamics(), mDynamicModel.getAddComments());

			// Additions are written before deletions, so an item that appears in both ends up
			// deleted.
			friendCache.addDynamicList(mDynamicModel.getGroupDynamics());
			friendCache.addCommentList(mDynamicModel.getAddComments());
			friendCache.deleteDynamicList(mDynamicModel.getDelDynamics());
			friendCache.deleteCommentList(mDynamicModel.getDelComments());
			
			// Saving the cursor only on refresh keeps load-more pages from moving it.
			if (getActivity()!=null&&tag.equals(REQUEST_REFRESH_TAG)) {
				LastIDCache.saveLastIDByDynamic(getActivity(), getPersonID(), mDynamicModel.getLastID());
			}
			
			return mDynamicList;
		}

		@Override
		protected void onPostExecute(ArrayList<DynamicItem> resultList) {
			// Stops the spinner before the activity check, so it also stops when the fragment has
			// detached.
			refreshLayout.setRefreshing(false);
			Helper.log("AsyncTask onPostExecute: "+getActivity());
			if (getActivity()!=null) {
				groupMessages.addAll(mDynamicModel.getMessages());
				if (showAllView()) {
					headView.setCoverImageURL(mDynamicModel.getCoverUrl());
				}
				// A short page, for example 9 items against pageSize 15, turns load-more off.
				refreshLayout.setLoadMoreEnabled(resultList.size() >= pageSize);
				if (tag.equals(REQUEST_REFRESH_TAG)) {
					// A refresh that returns nothing keeps the current list and adds no
					// new-message notice.
					if (resultList.size() > 0) {
						dynamics.clear();
						dynamics.addAll(resultList);
						ArrayList<DynamicItem> tempList = friendCache
								.queryUnSendDynamic();
						if (tempList != null) {
							dynamics.addAll(0, tempList);
						}
						// The notice uses the avatar of the newest message and the singular string
						// for one message; for 3 messages the plural string is formatted with 3.
						if (groupMessages.size() > 0) {
							String avatar = groupMessages.get(
									groupMessages.size() - 1).getHeadImage();
							String content = String.format(
									getString(R.string.dyanmic_new_message),
									groupMessages.size());
							if (groupMessages.size() > 1) {
								content = String.format(
										getString(R.string.dyanmic_new_messages),
										groupMessages.size());
							}
							headView.addNewMessage(avatar, content);
						}
						mAdapter.notifyDataSetChanged();
					}
					// Runs on every refresh response, but the alert can appear at most once.
					checkAlert();
				} else if (tag.equals(REQUEST_LOAD_MORE_TAG)) {
					if (resultList.size() > 0) {
						dynamics.addAll(resultList);
						mAdapter.notifyDataSetChanged();
					} else {
						Helper.toast(getActivity(),
								getString(R.string.dyanmic_load_end));
					}
				}
			}
		}
	}

	/**
	 * Gives each post the comments that carry its dynamic ID, sorted by ascending comment ID; for
	 * example, IDs 9 and 4 become [4, 9]. Matched comments are removed from mCommentList, so it
	 * ends up holding only comments whose post was not in mDynamicList.
	 */
	private ArrayList<DynamicItem> dynamicMakeUp(
			ArrayList<DynamicItem> mDynamicList,
			ArrayList<DynamicComment> mCommentList) {
		for (final DynamicItem item : mDynamicList) {
			Iterator<DynamicComment> cIterator = mCommentList.iterator();
			ArrayList<DynamicComment> tempComment = new ArrayList<DynamicComment>();
			while (cIterator.hasNext()) {
				DynamicComment comment = cIterator.next();
				if (comment.getDynamicID() == item.getDynamicID()) {
					tempComment.add(comment);
					cIterator.remove();
				}
			}
			Collections.sort(tempComment, new Comparator<DynamicComment>() {
				@Override
				public int compare(DynamicComment lhs, DynamicComment rhs) {
					// Compares with < and == instead of subtracting, so the result is always -1, 0
					// or 1 and cannot overflow.
					return lhs.getCommentID() < rhs.getCommentID() ? -1 : (lhs
							.getCommentID() == rhs.getCommentID() ? 0 : 1);
				}
			});
			item.setComments(tempComment);
		}
		return mDynamicList;
	}

	/**
	 * 正在上传的动态ID
	 */
	private List<String> uploadFileList = new ArrayList<String>();
	private VideoUploadService mBoundService;
	/**
	 * Lets doUnbindService unbind only once.
	 */
	private boolean mIsBound = false;

	/**
	 * Passes the whole post under "dynamic_id" to the upload service and records its ID only if it
	 * is not already listed.
	 */
	private void doUploadFile(DynamicItem mDynamic) {
		Intent intentService = new Intent(getActivity(), VideoUploadService.class);
		intentService.putExtra("dynamic_id", mDynamic);
		intentService.putExtra("DynamicTitle", mTitle);
		getActivity().startService(intentService);

		if (!uploadFileList.contains(String.valueOf(mDynamic.getDynamicID()))) {
			uploadFileList.add(String.valueOf(mDynamic.getDynamicID()));
		}
	}

	/**
	 * Puts a new post on top before its upload starts, so the row is visible while uploading.
	 */
	public void addDynamic(DynamicItem mDynamic) {
		dynamics.add(0, mDynamic);
		mAdapter.notifyDataSetChanged();
		doUploadFile(mDynamic);
	}

	/**
	 * Shows a blocking dialog that onFinish removes; the list changes only after the server
	 * validates the response.
	 */
	private void requestDeleteDynamic(final DynamicItem dynamic) {
		showCustomDialog(getString(R.string.delete_loading));
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("TrendsId", "" + dynamic.getDynamicID());
		IhimeeClient.get(getActivity(), "http://mapi.service.example/api/trends_delete.ashx", params,
				new RequestInterface() {

					@Override
					public void onSuccess(int statusCode,
							final JSONObject jsonObject) {
						super.onSuccess(statusCode, jsonObject);
						deleteDynamicHttpSuccess(dynamic, jsonObject);
					}

					@Override
					public void onFailure(String errorResponse) {
						super.onFailure(errorResponse);
						Helper.toast(getActivity(), errorResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeCustomDialog();
					}
				});
	}

	private void deleteDynamicHttpSuccess(DynamicItem dynamic,
			JSONObject response) {
		// Changes are applied only after the server confirms: cache, list and adapter first, then
		// the change notice.
		BaseModel model = ParseJSON.baseValidate(response);
		if (ParseJSON.baseModel(getActivity(), model)) {
			friendCache.deleteDynamic(dynamic.getDynamicID());
			dynamics.remove(dynamic);
			mAdapter.notifyDataSetChanged();
			sendDynamicAction(dynamic, DynamicOperateType.DELETE.value);
		}
	}

	/**
	 * Recording starts only after the microphone permission is granted.
	 */
	private void microphonePermission() {
		PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {
		    @Override
		    public void onPermissionAccept() {
		    	mRecordcontainer.startRecord();
		    }
		}).request(this,getString(R.string.permission_record),Manifest.permission.RECORD_AUDIO);
	}

	private EmojiLayout emojiLayout;
	private EmojiCommentLayout emojiCommentLayout;
	/**
	 * A single listener shared by every input session; setCommentContext points it at the current
	 * post and reply target.
	 */
	CEmojiListener mCEmojiListener = new CEmojiListener();

	class CEmojiListener implements EmojiCommentLayout.IEmojiListener {

		private DynamicItem tempDynamic;
		private DynamicComment tempComment;

		public void setCommentContext(DynamicItem tempDynamic, DynamicComment tempComment) {
			this.tempDynamic = tempDynamic;
			this.tempComment = tempComment;
		}

		@Override
		public void onSendText(String text) {
			// Hides the input before sending, so the panel closes whether or not the text is
			// empty.
			resetEmojiLayout();
			sendCommentByText(tempDynamic, tempComment, text);
		}
	}

	/**
	 * Does nothing until showCommentDialog has looked up both views.
	 */
	private void resetEmojiLayout() {
		if (emojiLayout!=null&&emojiCommentLayout!=null) {
			emojiCommentLayout.reset();
			emojiLayout.setVisibility(View.GONE);
		}
	}

	/** 显示评论输入框 */
	private void showCommentDialog(int position,final DynamicItem tempDynamic,
			final DynamicComment mComment) {
		tempAudioComment = mComment;
		VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
		songPlayer.stop();

		// 被评论人及昵称
		int replyUID = 0;
		String replyHint = "";
		if (mComment != null) {
			replyUID = mComment.getCommentID();
			replyHint = String.format(getString(R.string.dynamic_reply),mComment.getNickName());
		}
		
		// The views are looked up once and reused by every later call.
		if (emojiLayout==null) {
			emojiLayout = (EmojiLayout) mView.findViewById(R.id.chat_gap_layout);
			emojiCommentLayout = (EmojiCommentLayout) emojiLayout.findViewById(R.id.chat_comment_layout);
		}
		emojiCommentLayout.setEditTextHint(replyHint);
		emojiCommentLayout.reset();
		
		mCEmojiListener.setCommentContext(tempDynamic, mComment);
		emojiCommentLayout.addEmojiListener(mCEmojiListener);

		// The recorder is built once; its maximum time and listeners are set again on every call.
		if (mRecordcontainer == null) {
			mRecordcontainer = new Recordcontainer(getContext());
		}

		mRecordcontainer.setMaxTime(getPerson().getRecordMaxTime());
		mRecordcontainer.setPermissionListener(new Recordcontainer.IPermissionListener() {

			@Override
			public void onStartRecord() {
				microphonePermission();
			}
		});
		mRecordcontainer.setRecordListener(new Recordcontainer.IRecordListener() {
			@Override
			public void onVoiceSuccess(String voicePath,int time) {
				resetEmojiLayout();
				sendCommentByVoice(tempDynamic, tempAudioComment, voicePath ,time);
			}

			@Override
			public void onVoiceError(String errorInfo) {

			}

			@Override
			public void onVoiceStart() {

			}

			@Override
			public void onVoiceClear() {

			}
		});
		emojiCommentLayout.addRecordLayout(mRecordcontainer);
		
		TextView gapView = (TextView) mView.findViewById(R.id.chat_gap_view);
		// Tapping outside the input closes the panel.
		gapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetEmojiLayout();
			}
		});
		emojiLayout.setVisibility(View.VISIBLE);
		emojiCommentLayout.requestFocusByEditText();
	}

	/**
	 * Empty text is ignored. A reply copies the dynamic ID and comment ID of the target and
	 * records its author as the reply user; a new comment carries only type and content.
	 */
	private void sendCommentByText(DynamicItem dynamic,
			DynamicComment mComment, String text) {
		if (!TextUtils.isEmpty(text)) {
			DynamicComment comment = new DynamicComment();
			if (mComment != null) {
				comment.setDynamicID(mComment.getDynamicID());
				comment.setCommentID(mComment.getCommentID());
				comment.setNickName(getPerson().getNickName());
				comment.setUserHeadURL(getPerson().getAvatar());
				comment.setUserID(Integer.valueOf(getPerson().getId()));

				comment.setReplyUserId(mComment.getUserID());
				comment.setReplyUserName(mComment.getNickName());
				comment.setReplyHeadURL(mComment.getUserHeadURL());
			}
			comment.setType(CommentType.TEXT.type);
			comment.setContent(text);
			requestAddComment(dynamic, comment);
		}
	}

	/**
	 * 发送声音评论
	 * 
	 * @param tempDynamic
	 *            发送需要评论的动态
	 * @param mComment
	 *            被评论人
	 * @param voicePath
	 *            音频文件路径
	 */
	private void sendCommentByVoice(DynamicItem tempDynamic,
			DynamicComment mComment, String voicePath,int time) {
		// An empty path only logs an event; a missing or empty file is dropped without a message.
		if (TextUtils.isEmpty(voicePath)) {
			UMengHelper.onEvent(getActivity(),"record_error");
		} else {
			File file = new File(voicePath);
			Helper.log("voicePath exists::" + file.exists() + ", " + voicePath);
			if (file.exists() && file.length() > 0) {
				DynamicComment comment = new DynamicComment();
				if (mComment != null) {
					comment.setDynamicID(mComment.getDynamicID());
					comment.setCommentID(mComment.getCommentID());
					comment.setNickName(getPerson().getNickName());
					comment.setUserHeadURL(getPerson().getAvatar());
					comment.setUserID(Integer.valueOf(getPerson().getId()));
					comment.setReplyUserId(mComment.getUserID());
					comment.setReplyUserName(mComment.getNickName());
					comment.setReplyHeadURL(mComment.getUserHeadURL());
				}
				comment.setType(CommentType.VOICE.type);
				comment.setVoiceURL(voicePath);
				comment.setVoiceDuration(time + "");
				requestAddComment(tempDynamic, comment);
			}
		}
	}

	/**
	 * Builds the request from the comment type. Text is formatted and written back into the
	 * comment, so the cached and displayed copy match what was sent; voice attaches the recorded
	 * file.
	 */
	private void requestAddComment(final DynamicItem tempDynamic,
			final DynamicComment mComment) {

		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("TrendsId", "" + tempDynamic.getDynamicID());
		try {
			params.put("Type", "" + mComment.getType());
			if (mComment.getType() == CommentType.TEXT.type) {
				String sendMsg = Helper.formatSendMessage(mComment.getContent());
				mComment.setContent(sendMsg);
				params.put("Content", sendMsg);
			}
			if (mComment.getType() == CommentType.VOICE.type) {
				params.put("Duration", ""
						+ mComment.getVoiceDuration());
				params.put("VoiceFile", new File(mComment.getVoiceURL()));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Helper.toast(getActivity(), "语音评论失败");
			return;
		}

		// Only replies have a reply user ID above 0; praise and new comments leave it at 0, so
		// these fields are omitted.
		if (mComment.getReplyUserId() > 0) {
			params.put("CommentID", ""
					+ mComment.getCommentID());
			params.put("CommentUserID", ""
					+ mComment.getReplyUserId());
		}
		showCustomDialog("正在评论");
		IhimeeClient.post(getActivity(), "http://mapi.service.example/api/trends_comment.ashx", params,
				new RequestInterface() {

					@Override
					public void onSuccess(int statusCode,
							final JSONObject jsonObject) {
						super.onSuccess(statusCode, jsonObject);
						addCommentHttpSuccess(tempDynamic, mComment, jsonObject);
					}

					@Override
					public void onFailure(String errorResponse) {
						super.onFailure(errorResponse);
						Helper.toast(getActivity(), errorResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeCustomDialog();
					}
				});
	}

	/**
	 * Takes the new comment ID from Result.Id and fills in the current user as author. The comment
	 * reaches the in-memory list only after the cache accepts it, and the change notice is sent
	 * with UPDATE.
	 */
	private void addCommentHttpSuccess(DynamicItem dynamic,
			DynamicComment comment, JSONObject response) {
		Helper.log("response:" + response.toString());
		BaseModel model = ParseJSON.baseValidate(response);
		if (ParseJSON.baseModel(getActivity(), model)) {
			int commentId = response.optJSONObject("Result").optInt("Id");
			comment.setCommentID(commentId);
			comment.setUserID(Integer.valueOf(getPerson().getId()));
			comment.setNickName(getPerson().getNickName());
			comment.setUserHeadURL(getPerson().getAvatar());

			boolean success = friendCache.addComment(dynamic.getDynamicID(),
					comment);
			Helper.log("success-" + success + " : " + response.toString());
			if (success) {
				dynamic.getComments().add(comment);
				mAdapter.notifyDataSetChanged();
				sendDynamicAction(dynamic, DynamicOperateType.UPDATE.value);
			}
		}
	}
	
	/**
	 * Deletes by comment ID on the server; deleteCommentHttpSuccess updates the local state only
	 * after the response validates.
	 */
	private void requestDeleteComment(final DynamicItem dynamic,
			final DynamicComment comment) {
		showCustomDialog(getString(R.string.delete_loading));
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("CommentId", comment.getCommentID());
		IhimeeClient.get(getActivity(), "http://mapi.service.example/api/trends_comment_delete.ashx", params,
				new RequestInterface() {

					@Override
					public void onSuccess(int statusCode,
							final JSONObject jsonObject) {
						super.onSuccess(statusCode, jsonObject);
						deleteCommentHttpSuccess(dynamic,comment, jsonObject);
					}

					@Override
					public void onFailure(String errorResponse) {
						super.onFailure(errorResponse);
						Helper.toast(getActivity(), errorResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeCustomDialog();
					}
				});
	}

	private void deleteCommentHttpSuccess(DynamicItem dynamic, DynamicComment comment, JSONObject response) {
		BaseModel model = ParseJSON.baseValidate(response);
		if (ParseJSON.baseModel(getActivity(), model)) {
			// Same order as a post delete: cache, then list and adapter, then the UPDATE notice
			// for the parent post.
			friendCache.deleteComment(comment.getCommentID());
			dynamic.getComments().remove(comment);
			mAdapter.notifyDataSetChanged();
			sendDynamicAction(dynamic, DynamicOperateType.UPDATE.value);
		}
	}
	
	/**
	 * Uploads the cropped cover using mDialog, whose title shows the percentage. If the file is
	 * missing, the dialog is closed and no request is sent.
	 */
	private void requestUploadCover(final String path) {
		try {
			showDialogView(getString(R.string.upload_image_now)+" 0%");
			IhimeeHttpParams params = new IhimeeHttpParams();
			params.put("Key", getKey());
			params.put("file1", new File(path));
			
			IhimeeClient.post(getActivity(), "http://mapi.service.example/api/upload_trends_cover.ashx", params,
					new RequestInterface() {

						@Override
						public void onSuccess(int statusCode,JSONObject jsonObject) {
							super.onSuccess(statusCode, jsonObject);
							uploadCoverHttpSuccess(jsonObject);
						}
						
						@Override
						public void onProgress(int percent) {
							super.onProgress(percent);
							showDialogView(getString(R.string.upload_image_now)+" "+percent+"%");
						}

						@Override
						public void onFailure(String errorResponse) {
							super.onFailure(errorResponse);
							Helper.toast(getActivity(), errorResponse);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							removeDialog();
						}
					});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			removeDialog();
		}
	}

	private void uploadCoverHttpSuccess(JSONObject jsonObject) {
		BaseModel model = ParseJSON.baseValidate(jsonObject);
		if (ParseJSON.baseModel(getActivity(), model)) {
			// The returned cover URL is shown right away in the header.
			String coverUrl = jsonObject.optJSONObject("Result").optString("CoverUrl");
			headView.setCoverImageURL(coverUrl);
		}
	}
	
	/**
	 * Allows one picture, and the result comes back under SELECT_PICTURE.
	 */
	private void seletePhoto() {
		Intent intent = new Intent();
		intent.putExtra("MaxNumber", 1);
		intent.setClass(getActivity(), SelectPhotoActivity.class);
		startActivityForResult(intent, SELECT_PICTURE);
	}
	
	/**
	 * Request codes for the cover flow: pick a picture, then crop it, then upload.
	 */
	private final static int SELECT_PICTURE = 102;
	private final static int PICTURE_CROP = 103;
	
	/**
	 * Takes the first picture and rejects an empty file. Otherwise it scales the picture into a
	 * temporary path and starts cropping at a 4:3 ratio.
	 */
	private void selectPhotoResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<FileItem> pictures = data.getParcelableArrayListExtra("select_images");
			FileItem mFileItem = pictures.get(0);

			File file = new File(mFileItem.getPath());
			if (file.length() > 0) {
				String imagePath = Helper.getTempImagePath();
				ScalePhoto.scalePhoto(mFileItem.getPath(), imagePath);
				startPhotoZoom(imagePath);
			} else {
				Helper.toast(getActivity(), "图片资源过小");
			}
		}
	}

	private void startPhotoZoom(String imagePath) {
		Intent intent = new Intent(getActivity(), ClipActivity.class);
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("crop_mode", ClipActivity.CropMode.RATIO_4_3);
		startActivityForResult(intent, PICTURE_CROP);
	}

	/**
	 * The cropped image path is uploaded as the new cover.
	 */
	private void photoZoomResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String picturePath = data.getStringExtra("resultImagePath");
			requestUploadCover(picturePath);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_PICTURE:
			selectPhotoResult(resultCode, data);
			break;
		case PICTURE_CROP:
			photoZoomResult(resultCode, data);
			break;
		}
	}

	/**
	 * Dialog for the cover upload. Cancelling it cancels the requests held by IhimeeClient for the
	 * activity, not just the upload.
	 */
	private CustomProgressDialog mDialog;

	private void showDialogView(String title) {
		if (mDialog == null) {
			mDialog = new CustomProgressDialog(getActivity(),
					R.style.myDialog);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setTitle(title);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {

					Helper.log("onProgress onCancel");
					
					IhimeeClient.cancel(getActivity());
					
					removeDialog();
				}
			});
			mDialog.show();
		} else {
			if (mDialog.isShowing()) {
				mDialog.setTitle(title);
			}
		}
	}

	private void removeDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/** 发送广播 */
	private void sendDynamicAction(DynamicItem dynamic,int operateType) {
		if (!showAllView()) {
			//刷新我的、班级动态数据
			Intent intent = new Intent("norvetra.intent.action.UPDATE_DYNAMIC");
			intent.putExtra("dynamic", dynamic);
			intent.putExtra("operate_type", operateType);
			NoticeManageCenter.getInstance().sendNotice(intent);
		}
	}
	/**
	 * Finds the first item with the received ID. DELETE removes it and rebuilds uploadFileList
	 * from the service's current request list; UPDATE replaces the item with the received copy. No
	 * match leaves the list unchanged.
	 */
	private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {
		@Override
		public void onReceive(Intent intent) {
			DynamicItem mGroupDynamic = intent.getParcelableExtra("dynamic");
			int operateType = intent.getIntExtra("operate_type",-1);
			for (int i=0;i<dynamics.size();i++) {
				int dynamicId = dynamics.get(i).getDynamicID();
				if (dynamicId == mGroupDynamic.getDynamicID()) {
					if (operateType==DynamicOperateType.DELETE.value) {
						dynamics.remove(i);
						uploadFileList.clear();
						List<String> list = mBoundService.getRequestIDList();
						uploadFileList.addAll(list);
					}else if (operateType==DynamicOperateType.UPDATE.value) {
						dynamics.set(i, mGroupDynamic);
					}
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("norvetra.intent.action.UPDATE_DYNAMIC");
		NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver,
				filter);
	}

	/**
	 * On connect, copies the service's pending request IDs into uploadFileList so the adapter can
	 * mark those posts as uploading; on disconnect, drops the reference.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((VideoUploadService.LocalBinder) service).getService();
			List<String> list = mBoundService.getRequestIDList();
			uploadFileList.addAll(list);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	void doBindService() {
		Intent intent = new Intent(getActivity(), VideoUploadService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; mIsBound is set without
		// waiting for the connection.
		getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			getActivity().unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * 提示
	 */
	private void checkAlert() {
		boolean isFirst = isFirst();
		if (isFirst&&getPerson().getClassList().size()>1) {
			DialogUtil.showSimpleSureDialog(getActivity(), String.format(getString(R.string.first_start_alert_dynamic), mTitle),getString(R.string.sure_str), null);
		}
	}
	
	/**
	 * Returns true only on the first call for the stored preference and writes false each time. A
	 * detached fragment returns false without touching the flag.
	 */
	private boolean isFirst(){
		boolean result = false;
		if (getActivity()==null) {
			return result;
		}
		SharedPreferences share = getActivity().getSharedPreferences("ihimee_share_info", Context.MODE_PRIVATE);
		final String OPT_ALERT = "comIhimeeFriendCircleAlert";
		result = share.getBoolean(OPT_ALERT, true);
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean(OPT_ALERT, false);
		edit.apply();
		return result;
	}
	
	@Override
	public void onDestroyView() {
		// Stops voice playback and closes the input panel when the view goes away.
		super.onDestroyView();
		//停止播放
		VoicePlayerManager songPlayer = VoicePlayerManager.getInstance();
		if (songPlayer.getPlayState()) {
			songPlayer.stop();
		}
		resetEmojiLayout();
	}

	/**
	 * Receives upload results from the upload service and updates uploadFileList and the matching
	 * rows.
	 */
	private BroadcastReceiver updateUIReciver;
	private void doRegisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ihimee.dynamic.upload.success");
		filter.addAction("com.ihimee.dynamic.upload.failed");
		updateUIReciver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Results are ignored when no upload is being tracked.
				if (uploadFileList == null || uploadFileList.size() == 0) {
					return;
				}
				Helper.log("VideoUploadService:" + intent.getAction()+", "+intent.getIntExtra("dynamic_id", 0));
				if (intent.getAction().equals("com.ihimee.dynamic.upload.success")) {
					// On success, every item with the temporary ID gets the server ID and the
					// share data, and the ID leaves uploadFileList.
					int id = intent.getIntExtra("dynamic_id", 0);
					int newId = intent.getIntExtra("new_dynamicId", 0);

					String shareUrl = intent.getStringExtra("share_url");
					String shareTitle = intent.getStringExtra("share_title");

					uploadFileList.remove(String.valueOf(id));

					for (final DynamicItem item : dynamics) {
						if (item.getDynamicID() == id) {
							item.setDynamicID(newId);
							item.setShareUrl(shareUrl);
							item.setShareTitle(shareTitle);
						}
					}
					mAdapter.notifyDataSetChanged();
				} else if (intent.getAction().equals("com.ihimee.dynamic.upload.failed")) {
					// On failure, the post stays in the list; only its ID leaves uploadFileList
					// before the adapter redraws.
					int id = intent.getIntExtra("dynamic_id", 0);
					uploadFileList.remove(String.valueOf(id));
					mAdapter.notifyDataSetChanged();
				}
			}
		};
		// From API 33 a flag is required; RECEIVER_NOT_EXPORTED keeps other apps from sending to
		// this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(updateUIReciver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(updateUIReciver, filter);
		}
	}

	private void doUnRegisterReceiver() {
		getActivity().unregisterReceiver(updateUIReciver);
	}
	
	@Override
	public void onDestroy() {
		// Undoes what onCreate and main() set up: notice receiver, pending requests, cache,
		// service binding and broadcast receiver, all before super.onDestroy().
		NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
		IhimeeClient.cancel(getActivity());
		if (friendCache!=null) {
			friendCache.close();
		}
		doUnbindService();
		doUnRegisterReceiver();
		super.onDestroy();
	}
	/**
	 * Feed modes; each value's string is the segment getDatabaseName adds after the person ID.
	 */
	enum DYNAMIC_TYPE {
		ALL_CLASS("all_"),CLASS("cls_"),USER("user_"),SINGLE("single_");
		private String value;
		private DYNAMIC_TYPE(String value){
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}
}
