package com.duobei.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ihimee.chs.R;
import com.lanberio.bean.ChatBean;
import com.lanberio.callback.LiveMessageCallback;
import com.lanberio.callback.ReconnectionCallback;
import com.lanberio.player.LivePlayer;
import com.lanberio.widget.LivePlayerView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 直播课堂：网页 joinRoom(url, name) 打开，用课程地址和昵称进入教室，显示课件、状态和聊天
 */
public class CustomizedLiveActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "lesson_url";
    public static final String EXTRA_NICKNAME = "nick_name";

    private LivePlayer livePlayer;
    private TextView statusView;
    private TextView roomInfoView;
    private EditText chatInput;
    private ArrayAdapter<String> chatAdapter;
    private final ArrayList<String> chatLines = new ArrayList<>();

    public static void startCustomizedActivity(Activity activity, String url, String nickName) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CustomizedLiveActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NICKNAME, nickName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dbsdk_customized_live);
        statusView = (TextView) findViewById(R.id.live_status);
        roomInfoView = (TextView) findViewById(R.id.live_room_info);
        chatInput = (EditText) findViewById(R.id.live_chat_input);
        ListView chatList = (ListView) findViewById(R.id.live_chat_list);
        chatAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, chatLines);
        chatList.setAdapter(chatAdapter);
        Button send = (Button) findViewById(R.id.live_chat_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChat();
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        String nickName = getIntent().getStringExtra(EXTRA_NICKNAME);
        LivePlayerView playerView = (LivePlayerView) findViewById(R.id.live_player_view);
        try {
            livePlayer = new LivePlayer(this, playerView);
            livePlayer.setPlayInfo(url, nickName, true);
            livePlayer.setLiveMessageCallback(liveMessageCallback);
            livePlayer.setReconnectionCallback(reconnectionCallback);
            livePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            showStatus(getString(R.string.lanberio_live_connect_fail, String.valueOf(e.getMessage())));
        }
    }

    private void sendChat() {
        if (livePlayer == null) {
            return;
        }
        String text = chatInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (livePlayer.sendMessage(text) == 0) {
            chatInput.setText("");
        } else {
            Toast.makeText(this, R.string.lanberio_live_send_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void showStatus(String text) {
        statusView.setText(text);
    }

    private void addChat(ChatBean bean) {
        if (bean != null) {
            chatLines.add(bean.getUsername() + ": " + bean.getMessage());
        }
    }

    private final LiveMessageCallback liveMessageCallback = new LiveMessageCallback() {
        @Override
        public void networkNotConnected() {
            showStatus(getString(R.string.lanberio_live_no_network));
        }

        @Override
        public void loading() {
            showStatus(getString(R.string.lanberio_live_loading));
        }

        @Override
        public void teacherOnline() {
            roomInfoView.setText(R.string.lanberio_live_teacher_online);
        }

        @Override
        public void onlineUserCount(int count) {
            roomInfoView.setText(getString(R.string.lanberio_live_online, count));
        }

        @Override
        public void voteStart(String questionType) {
            showStatus(getString(R.string.lanberio_live_vote_start));
        }

        @Override
        public void voteEnd() {
            showStatus(getString(R.string.lanberio_live_vote_end));
        }

        @Override
        public void voteClose() {
            showStatus(getString(R.string.lanberio_live_vote_end));
        }

        @Override
        public void voteInfo(JSONObject voteInfo) {
        }

        @Override
        public void handleContent(ChatBean chatBean) {
            addChat(chatBean);
            chatAdapter.notifyDataSetChanged();
        }

        @Override
        public void handleAnnounceMessage(final String announce) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    roomInfoView.setText(getString(R.string.lanberio_live_announce, announce));
                }
            });
        }

        @Override
        public void pptMessage(int currentPage, int slideCount) {
            roomInfoView.setText(getString(R.string.lanberio_live_page, currentPage, slideCount));
        }

        @Override
        public void kickoff() {
            showStatus(getString(R.string.lanberio_live_kickoff));
        }

        @Override
        public void handleContent(ArrayList<ChatBean> list) {
            if (list != null) {
                for (ChatBean bean : list) {
                    addChat(bean);
                }
                chatAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void connected() {
            showStatus(getString(R.string.lanberio_live_connected));
        }

        @Override
        public void statusCode(int code, String msg) {
            if (code == 150) {
                return;
            }
            roomInfoView.setText(getString(R.string.lanberio_live_status_code, code, msg == null ? "" : msg));
        }

        @Override
        public void connectFail(String msg) {
            showStatus(msg);
        }

        @Override
        public void handleClearChat() {
            chatLines.clear();
            chatAdapter.notifyDataSetChanged();
        }
    };

    private final ReconnectionCallback reconnectionCallback = new ReconnectionCallback() {
        @Override
        public void reconnectedSuccess() {
            showStatus(getString(R.string.lanberio_live_connected));
        }

        @Override
        public void reconnecting() {
            showStatus(getString(R.string.lanberio_live_reconnecting));
        }

        @Override
        public void reconnectError() {
            showStatus(getString(R.string.lanberio_live_connect_fail, ""));
        }

        @Override
        public void netIsFine() {
        }

        @Override
        public void netIsPoor() {
            showStatus(getString(R.string.lanberio_live_net_poor));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (livePlayer != null) {
            livePlayer.recovery();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (livePlayer != null) {
            livePlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (livePlayer != null) {
            livePlayer.release();
            livePlayer = null;
        }
        super.onDestroy();
    }
}
