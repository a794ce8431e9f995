/*
 * Shows the playback screen for a list held by a bound music service. onCreate builds the views
 * and binds the service. Only when the connection arrives is the player stored and initData run,
 * which fills the list, registers the playback callback and starts a one-second poll that moves
 * the seek bar and time labels. The button and seek bar handlers that use the player check it for
 * null first, since they can fire before binding completes. onDestroy removes the callback, the
 * poll and the binding.
 */
package com.norvetra.activity.study;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvetra.activity.study.model.MusicAdapter;
import com.norvetra.activity.study.model.StudyItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.RequestInterface;
import com.norvetra.service.MusicService;
import com.norvetra.util.Helper;
import com.norvetra.util.audiopaly.MusicPlayer;
import com.norvetra.util.audiopaly.MusicPlayerCallBack;
import com.norvetra.util.audiopaly.TimeUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.MusicItem;
import com.ihimee.chs.R;
import com.ihimee.chs.ServicePlayerInterface;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayActivity extends BaseActivity {

	private ImageButton ruleBtn;
	private SeekBar seekBar;
	private TextView current;
	private TextView total;
	private ArrayList<StudyItem> musicList;
	private ListView mListView;
	private MusicAdapter mAdapter;
	private ImageButton playButton;
	private MusicPlayer mPlayer;

	/**
	 * Last seek bar position, a percentage from 0 to 100, chosen while playing;
	 * onStopTrackingTouch uses it to compute the seek target.
	 */
	private int seekIndex = 1;

	private MusicPlayerCallBack playerCallBack = new MusicPlayerCallBack() {

		@Override
		public void onPlay(MusicItem mediaItem) {
			current.setText("00:00");
			total.setText((mediaItem).getDuration());
			seekBar.setProgress(0);
			mAdapter.notifyDataSetChanged();
			playButton.setImageResource(R.drawable.pausebtn_xml);
			studyCount(mediaItem.getId());
		}

		@Override
		public void onCompletion() {
			// After completion the duration label shows the first item's duration, whatever item
			// just finished.
			final StudyItem item = musicList.get(0);
			total.setText(item.getDuration());
			current.setText("00:00");
			seekBar.setProgress(0);
			playButton.setImageResource(R.drawable.playbtn_xml);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onLoading() {

		}

		@Override
		public void onPlayFailed() {
			playButton.setImageResource(R.drawable.playbtn_xml);
			// The message depends on the network: when online it reports that the address could
			// not be played, and when offline it shows the disconnected notice.
			boolean onLine = Helper.isNetworkOnline(MusicPlayActivity.this);
			if (onLine) {
				Helper.toast(MusicPlayActivity.this, "Play Address Error");
			} else {
				Helper.toast(MusicPlayActivity.this, getString(R.string.network_disconnected));
			}

		}
	};
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_play_layout);
		initTopbar();
		initListView();
		initMediaController();
		Intent intent = new Intent(this, MusicService.class);
		this.bindService(intent, connection, BIND_AUTO_CREATE);

	}

	private void initTopbar() {
		TopBar mTopBar = (TopBar) findViewById(R.id.music_topbar);
		mTopBar.setTitle(getString(R.string.listen_play));
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.play_list_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes the player's list directly, since the adapter is
				// built from that list in the same order.
				mPlayer.setPosition(position);
				mAdapter.notifyDataSetChanged();

			}
		});
	}

	private void initMediaController() {
		current = (TextView) findViewById(R.id.currTimeTextView);
		total = (TextView) findViewById(R.id.totalTimeTextView);
		ruleBtn = (ImageButton) findViewById(R.id.changeRule);
		ruleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayer != null)
					changeRule();
			}
		});
		seekBar = (SeekBar) findViewById(R.id.playSeekBar);
		seekBar.setPadding(0, 0, 0, 0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			int tempProgress = 0;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mPlayer != null && mPlayer.getPlayerState()) {
					// With a duration of 240000 ms and seekIndex 25, this seeks to 60000. When
					// nothing is playing, the bar snaps back to where the drag began.
					mPlayer.seekTo(seekIndex == 0 ? 0 : mPlayer.getDuration() * seekIndex / 100);
				} else {
					seekBar.setProgress(tempProgress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tempProgress = seekBar.getProgress();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is recorded only while playing, so a drag while paused leaves seekIndex
				// at its previous value.
				if (mPlayer == null || !mPlayer.getPlayerState())
					return;
				seekIndex = progress;
			}
		});
		ImageButton preButton = (ImageButton) findViewById(R.id.pre);
		preButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer != null)
					mPlayer.last();
			}
		});
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null)
					return;
				mPlayer.next();
				mAdapter.notifyDataSetChanged();
			}
		});
		playButton = (ImageButton) findViewById(R.id.play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null)
					return;
				if (mPlayer.getPlayerState()) {
					mPlayer.pause();
					playButton.setImageResource(R.drawable.playbtn_xml);
				} else {
					mPlayer.play();
					playButton.setImageResource(R.drawable.pausebtn_xml);
				}
			}
		});
	}

	@Override
	protected void main() {

	}

	private void initData() {
		List<MusicItem> mediaList = mPlayer.getMusicList();
		// An empty service list leaves the screen at once with a notice.
		if (mediaList.size() == 0) {
			Helper.toast(this, getString(R.string.no_play));
			onBackPressed();
		} else {
			int tempPosition = getIntent().getIntExtra("Position", 0);
			musicList = new ArrayList<StudyItem>();
			for (int i = 0; i < mediaList.size(); i++) {
				// Each MusicItem is cast to StudyItem, so an entry of any other type throws
				// ClassCastException.
				musicList.add((StudyItem) mediaList.get(i));
			}
			mAdapter = new MusicAdapter(musicList, mPlayer);
			mListView.setAdapter(mAdapter);
			// The labels show the player's current item, not the one named in the intent.
			StudyItem item = musicList.get(mPlayer.getPosition());
			current.setText("00:00");
			total.setText(item.getDuration());
			if (mPlayer.getPlayerState()) {
				playButton.setImageResource(R.drawable.pausebtn_xml);
			} else {
				playButton.setImageResource(R.drawable.playbtn_xml);
			}
			setRuleState();
			startTime();
			mPlayer.addMusicPlayCallBack(playerCallBack);
			// The intent's Position extra, default 0, is applied only when the player is not
			// playing; otherwise the current position stays as it is.
			if (!mPlayer.getPlayerState())
				mPlayer.setPosition(tempPosition);

		}
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The interface from the binder is cast to MusicPlayer. initData needs it, so it runs
			// only from here.
			mPlayer = (MusicPlayer) ServicePlayerInterface.Stub.asInterface(service);
			initData();
		}
	};

	private void studyCount(String id) {
		// Sends the user key and the item id as a GET request; the reply goes to a plain
		// RequestInterface and is not examined here.
		IhimeeHttpParams params = new IhimeeHttpParams();
		params.put("Key", getKey());
		params.put("StudyId", id);
		IhimeeClient.get(this, "https://mapi.study.example/api/AddStudySituation.ashx", params, new RequestInterface());
	}

	// Rules: 1 = list order, 2 = list loop, 3 = random, 4 = single loop
	private void setRuleState() {
		// Only sets the icon for the stored rule, without a toast; changeRule is the method that
		// advances the rule.
		switch (mPlayer.getRule()) {
		case MusicPlayer.ORDER:
			ruleBtn.setImageResource(R.drawable.play_list_mode_sequence);
			break;
		case MusicPlayer.LOOP:
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_all);
			break;
		case MusicPlayer.RANDOM:
			ruleBtn.setImageResource(R.drawable.play_list_mode_shuffle);
			break;
		case MusicPlayer.REPEAT:
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_one);
			break;
		default:
			break;
		}
	}

	private void changeRule() {
		// Each press moves one step around ORDER, LOOP, RANDOM, REPEAT and back to ORDER, updating
		// the icon and showing a toast.
		switch (mPlayer.getRule()) {
		case MusicPlayer.ORDER:
			mPlayer.setRule(MusicPlayer.LOOP);
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_all);
			Helper.toast(this, R.string.play_loop);
			break;
		case MusicPlayer.LOOP:
			mPlayer.setRule(MusicPlayer.RANDOM);
			ruleBtn.setImageResource(R.drawable.play_list_mode_shuffle);
			Helper.toast(this, R.string.play_random);
			break;
		case MusicPlayer.RANDOM:
			mPlayer.setRule(MusicPlayer.REPEAT);
			ruleBtn.setImageResource(R.drawable.play_list_mode_repeat_one);
			Helper.toast(this, R.string.play_repeat);
			break;
		case MusicPlayer.REPEAT:
			mPlayer.setRule(MusicPlayer.ORDER);
			ruleBtn.setImageResource(R.drawable.play_list_mode_sequence);
			Helper.toast(this, R.string.play_order);
			break;
		default:
			break;
		}
	}

	private void startTime() {
		handler.post(timeRunnable);
	}

	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// Returning without reposting ends the one-second loop once the activity is finishing.
			if (MusicPlayActivity.this.isFinishing())
				return;
			if (mPlayer.getPlayerState()) {
				int duration = mPlayer.getDuration();
				int progress = mPlayer.getProgress();
				// Values of -1 and 0 are skipped to avoid dividing by zero. With progress 30000
				// and duration 120000 ms, the bar goes to 25 and the labels show 30 and 120
				// seconds, formatted.
				if (duration != -1 && duration != 0) {
					seekBar.setProgress(progress * 100 / duration);
					current.setText(TimeUtil.intToStr(progress / 1000));
					total.setText(TimeUtil.intToStr(duration / 1000));
				}
			}
			handler.postDelayed(timeRunnable, 1000L);
		}
	};

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			mPlayer.removeMusicPlayCallBack(playerCallBack);
		}
		handler.removeCallbacks(timeRunnable);
		// The callback and the poll are removed before unbinding, while mPlayer is still usable.
		unbindService(connection);
		super.onDestroy();
	}
}
