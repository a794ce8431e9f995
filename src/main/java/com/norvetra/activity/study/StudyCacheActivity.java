/*
 * Shows the current person's downloaded study items and opens each one according to its type.
 * Videos go to a player, using the local file when it exists. Audio goes to a playlist on a bound
 * music service. Picture books and word sets open only when their cached data is found. Binding
 * starts in onCreate, but the player reference arrives later through the connection callback.
 * main() opens the per-person cache store and fills the list. A long press deletes the record and
 * its content, then sends a notice. onDestroy unbinds only while connected and closes the store.
 */
package com.norvetra.activity.study;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.activity.picturebook.PictureBook;
import com.norvetra.activity.picturebook.StudyPictureActivity;
import com.norvetra.activity.picturebook.StudyPictureBookManager;
import com.norvetra.activity.study.database.StudyCache;
import com.norvetra.activity.study.download.ItemDownloadManager;
import com.norvetra.activity.study.download.ItemDownloadByMedia;
import com.norvetra.activity.study.model.StudyCacheAdapter;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.activity.study.model.StudyItemType;
import com.norvetra.activity.word.WordActivity;
import com.norvetra.activity.word.download.WordManager;
import com.norvetra.base.BaseActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.service.MusicService;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.R;
import com.ihimee.chs.ServicePlayerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudyCacheActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Click positions from the list view index straight into this list, so it must stay in the
	 * same order as the adapter's rows.
	 */
	private ArrayList<StudyItem> list;
	private ListView listView;
	private StudyCache studyCache;
	private StudyCacheAdapter adapter;
	/**
	 * Stays null until the service connects; playAudio does nothing while it is null.
	 */
	private MusicPlayer mPlayer;
	/**
	 * True only between the connect and disconnect callbacks; onDestroy reads it to decide whether
	 * to unbind.
	 */
	private boolean serviceConnection;
	/**
	 * Tells playVideo whether a video was downloaded and where its local file is.
	 */
	ItemDownloadByMedia media = new ItemDownloadByMedia();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_cache_layout);
		Intent intent = new Intent(this, MusicService.class);
		// Binding completes asynchronously, so mPlayer is not ready when onCreate returns.
		bindService(intent, connection, BIND_AUTO_CREATE);
		initTopBar();
		initListView();
	}

	private void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setTitle(getString(R.string.download_study));
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void leftBtnClick() {
				onBackPressed();
			}

			@Override
			public void rightBtnClick() {

			}
		});
	}

	private void initListView() {
		View emptyView = findViewById(R.id.empty_view);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// The empty view appears whenever the adapter has no rows, including after the last item
		// is deleted.
		listView.setEmptyView(emptyView);
	}

	@Override
	protected void main() {
		// The store is opened for the current person's id and closed in onDestroy.
		studyCache = new StudyCache(StudyCacheActivity.this, getPerson()
				.getId());
		list = studyCache.query();
		adapter = new StudyCacheAdapter(list);
		listView.setAdapter(adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Helper.log("position:" + position);
		StudyItem item = list.get(position);
		// Only these four types are handled; any other type makes the tap do nothing.
		StudyItemType type = item.getFileType2();
		if (type == StudyItemType.VIDEO) {
			Helper.log("play video: " + item.getUrlPath());
			// Only video taps report a study count, sent before the player starts.
			studyCount(item.getId());
			playVideo(item);
		} else if (type == StudyItemType.AUDIO) {
			Helper.log("play music: " + item.getUrlPath());
			playAudio(list, item);
		} else if (type == StudyItemType.PICTURE_BOOK) {

			UMengHelper.studyItem(StudyCacheActivity.this,
					StudyItemType.PICTURE_BOOK);
			PictureBook mPictureBook = StudyPictureBookManager.getInstance()
					.getPictureBook(item.getId());
			if (mPictureBook != null) {
				playPictureBook(item, mPictureBook);
			} else {
				Helper.toast(StudyCacheActivity.this,
						"Res Not find, Pls Download Again!");
			}
		} else if (type == StudyItemType.WORD) {

			boolean isvalid = false;
			String wordJson = WordManager.getInstance().getWordByID(
					item.getId());
			// TextUtils.isEmpty treats both null and a zero-length result as missing, so either
			// case shows the download-again toast.
			if (!TextUtils.isEmpty(wordJson)) {
				isvalid = true;
			}
			if (isvalid) {
				WordActivity.startWordActivity(this, item.getId());
			} else {
				Helper.toast(StudyCacheActivity.this,
						"Res Not find, Pls Download Again!");
			}

		}
	}

	private void playPictureBook(StudyItem item, PictureBook mPictureBook) {

		// The picture book is formatted for this id before the activity receives it.
		StudyPictureBookManager.getInstance().formatPictureBook(item.getId(),
				mPictureBook);
		StudyPictureActivity.startStudyPicture(StudyCacheActivity.this,
				mPictureBook, item.getId(), item.getImageUrl(), false);
	}

	private void playAudio(ArrayList<StudyItem> list, StudyItem item) {
		List<MusicItem> items = new ArrayList<MusicItem>();
		int position = 0;
		// The playlist keeps only audio items, in list order, and position counts among those
		// alone. For example, with [video, audio A, picture, audio B], tapping B gives [A, B] and
		// position 1. If no item matches by equals, position stays 0.
		for (int i = 0; i < list.size(); i++) {
			StudyItem temp = list.get(i);
			if (temp.getFileType2() == StudyItemType.AUDIO) {
				// Adding a StudyItem to a List of MusicItem compiles only because StudyItem is a
				// MusicItem.
				items.add(temp);
				if (temp.equals(item)) {
					position = items.size() - 1;
				}
			}
		}
		// Before the service connects, an audio tap silently does nothing.
		if (mPlayer != null) {
			mPlayer.resetMediaPlayer(items);
			mPlayer.setPosition(position);
			IntentUtil.start_activity(StudyCacheActivity.this,
					MusicPlayActivity.class);
		}
	}

	private void playVideo(StudyItem item) {
		String palyPath = item.getUrlPath();
		// A downloaded video plays from its local file; otherwise the remote URL is used.
		if (media.alreadyDownload(item)) {
			palyPath = media.getFilePath(item);
		}
		VideoPlayActivity.startPlayVideo(this, item.getTitle(), palyPath);
	}

	private void studyCount(String id) {
		// The request carries the person's key and the study id; the response is not used here.
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("StudyId", id);
		IhimeeClient.get(this,
				"http://api.example/api/AddStudySituation.ashx", params,
				new RequestInterface());
	}

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceConnection = true;
			// The binder is wrapped through the generated stub and then cast to MusicPlayer.
			mPlayer = (MusicPlayer) ServicePlayerInterface.Stub.asInterface(service);
			if (mPlayer == null) {
				Helper.log("////");
			} else {
				Helper.log("\\\\");
			}
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		Helper.log("position:" + position);
		StudyItem item = list.get(position);
		showDelView(item);
		// Returning true consumes the long press, so onItemClick is not also triggered.
		return true;
	}

	private void showDelView(final StudyItem item) {
		DialogUtil.showSimpleDialog(this, getString(R.string.delete),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The database record is removed first, then the stored content by type:
						// picture book and word data through their managers, and audio or video as
						// a single file.
						studyCache.delete(item);
						if (item.getFileType2() == StudyItemType.PICTURE_BOOK) {
							StudyPictureBookManager.getInstance()
									.deletePictureBook(item.getId());
						} else if (item.getFileType2() == StudyItemType.WORD) {
							ItemDownloadManager.getInstance().deleteResource(item);
						} else {
							// Audio and video keep their content in one file keyed by item id.
							String path = FileManager.getInstance()
									.getStudyFilePath(item.getId());
							File file = new File(path);
							file.delete();
						}
						// The item is removed from the backing list before notifying the adapter,
						// so the row disappears at once.
						list.remove(item);
						adapter.notifyDataSetChanged();
						// The deletion is announced through the notice center under this action
						// string.
						Intent intent = new Intent(
								"norvetra.action.study_delete_success");
						NoticeManageCenter.getInstance().sendNotice(intent);

					}
				});
	}

	@Override
	public void onDestroy() {
		Helper.log("serviceConnection:" + serviceConnection);
		// Unbinds only while the callbacks report a live connection.
		if (serviceConnection)
			unbindService(connection);
		studyCache.close();
		super.onDestroy();
	}
};
