/*
 * Abstract base for screens that record voice clips into a list, cap how many can be recorded,
 * play them back and delete them. onCreate calls the subclass's initView first, then gets the list
 * and the record control from getRecordListView and getRecordLayout, so those can return views
 * that initView set up. RecordLayout callbacks add to audioData, which the adapter shows. One
 * ChatPlayManager is shared, and it stops playback before recording, before deletion and on pause.
 * The audio and image limits come from intent extras and are kept across instance-state saves.
 */
package com.norvetra.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvetra.base.BaseActivity;
import com.norvetra.chat.ChatPlayManager;
import com.norvetra.homework.model.AudioItem;
import com.norvetra.homework.model.WAudioListAdapter;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.FileManager;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RecordActivity extends BaseActivity implements RecordLayout.IRecordListener, ChatPlayManager.IPlayCallBack, AudioContainterItemView.AudioViewOnClickListener, AdapterView.OnItemClickListener {

    private ChatPlayManager playManager;
    // 记录数据源
    private List<AudioItem> audioData;
    private WAudioListAdapter adapter;
    protected RecordLayout recordLayout;
    private ListView mListView;
    /**
     * Default limit for both audio clips and images when the intent gives no value.
     */
    public static final int NUMBER_DEFAULT_MAX = 9;
    protected int AudioNumber = NUMBER_DEFAULT_MAX;
    protected int ImageNumber = NUMBER_DEFAULT_MAX;
    public static final String AUDIO_NUMBER = "audio_num";
    public static final String IMAGE_NUMBER = "image_num";

    @Override
    protected void main() {
    }

    protected abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
        // A missing extra falls back to 9. onRestoreInstanceState runs after onCreate, so saved
        // values replace these intent values.
        AudioNumber = getIntent().getIntExtra(AUDIO_NUMBER, NUMBER_DEFAULT_MAX);
        ImageNumber = getIntent().getIntExtra(IMAGE_NUMBER, NUMBER_DEFAULT_MAX);
        playManager = new ChatPlayManager(this);
        audioData = new ArrayList<AudioItem>();
        adapter = new WAudioListAdapter(audioData, playManager);
        // 设置删除按钮监听
        adapter.setOnDelListener(this);
        mListView = getRecordListView();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        recordLayout = getRecordLayout();
        recordLayout.setClearButtonText(getString(R.string.stop_record));
        recordLayout.setRecordListener(this);
        initListViewState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(AUDIO_NUMBER, AudioNumber);
        outState.putInt(IMAGE_NUMBER, ImageNumber);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AudioNumber = savedInstanceState.getInt(AUDIO_NUMBER, NUMBER_DEFAULT_MAX);
        ImageNumber = savedInstanceState.getInt(IMAGE_NUMBER, NUMBER_DEFAULT_MAX);
    }

    /**
     * Gives package code the live list, not a copy.
     */
    final List<AudioItem> getAudioData() {
        return audioData;
    }


    @Override
    public void onRecordSuccess(String filePath, int time) {
        AudioItem mItem = new AudioItem();
        mItem.setPlayPath(filePath);
        // The recorder reports milliseconds; integer division stores whole seconds, so 3500
        // becomes 3.
        mItem.setDuration(time / 1000);
        audioData.add(mItem);
        adapter.notifyDataSetChanged();
        initListViewState();
    }

    /**
     * Allows a new recording only while fewer clips exist than AudioNumber, and stops any playback
     * first. With a limit of 9 and nine clips, it shows the formatted limit toast and returns
     * false.
     */
    @Override
    public boolean canStartRecord() {
        boolean canRecord = false;
        if (audioData.size() < AudioNumber) {
            playManager.stopPlayAudio();
            canRecord = true;
        } else {
            String recordAlertStr = String.format(getString(R.string.record_limit), AudioNumber);
            Helper.toast(RecordActivity.this, recordAlertStr);
            canRecord = false;
        }

        return canRecord;
    }

    protected abstract ListView getRecordListView();

    protected abstract RecordLayout getRecordLayout();

    @Override
    public void onStopPlay() {
    }

    @Override
    public void onPlayError(String error) {
        Helper.toast(RecordActivity.this, error);
    }

    @Override
    public void onPlayComplete() {
        // Resets the player once a clip ends.
        playManager.stopPlayAudio();
    }

    @Override
    public void onClickDel(final int position) {
        // Playback is stopped before the dialog so a clip that is about to be deleted is no longer
        // playing. On confirmation the recorded file is removed from storage first, then its
        // entry, and the list is hidden if it becomes empty.
        playManager.stopPlayAudio();
        DialogUtil.showSimpleDialog(this, getString(R.string.delete_alert), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String recordPath = audioData.get(position).getPlayPath();
                FileManager.getInstance().deleteSingleFile(recordPath);
                audioData.remove(position);
                adapter.notifyDataSetChanged();
                initListViewState();
            }
        });
    }

    private void initListViewState() {
        if (audioData.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String recordPath = audioData.get(position).getPlayPath();
        // Playback starts only when the row view implements IPlayListener, since the manager needs
        // that view to report playback state.
        if (view instanceof ChatPlayManager.IPlayListener) {
            ChatPlayManager.IPlayListener l = (ChatPlayManager.IPlayListener) view;
            playManager.playAudio(l, recordPath);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the screen loses the foreground.
        playManager.stopPlayAudio();
    }

}
