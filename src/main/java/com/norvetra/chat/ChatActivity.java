/*
 * Runs a chat screen with one contact or a group. It shows message history from the local
 * ChatCache one page at a time, pulls newer messages from the server after the highest cached chat
 * id, and sends text, voice, photo, video, image-with-voice and picture-book messages. A send
 * first stores a PROGRESS row through addLocalData, uploads it with requestAddChatItem, then marks
 * it SUCCESS or FAIL in both mChatList and the cache. State shared across methods includes
 * mChatList (the adapter's list), friendItem, whose userId is swapped while a forward is in
 * flight, lastChatTime for timestamp grouping, and currentPlayPosition for the voice auto-play
 * chain. onCreate registers the headset receiver and EventBus subscription that onDestroy removes.
 */
package com.norvetra.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.picturebook.CPictureBook;
import com.norvetra.activity.picturebook.CachePictureBookManager;
import com.norvetra.activity.picturebook.ChatPictureBookManager;
import com.norvetra.activity.picturebook.IPictureBookDownloadManager;
import com.norvetra.activity.picturebook.PictureBook;
import com.norvetra.activity.picturebook.PictureBundle;
import com.norvetra.activity.picturebook.StudyPictureActivity;
import com.norvetra.activity.picturebook.StudyPictureBookManager;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.activity.study.database.StudyPictureCache;
import com.norvetra.activity.study.model.StudyPictureItem;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseList;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.PersonType;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.AddChatItem;
import com.norvetra.chat.model.ChatAdapter;
import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.chat.model.ChatStyle;
import com.norvetra.chat.model.LinkItem;
import com.norvetra.chat.view.ChatItemView;
import com.norvetra.http.ChatParse;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.http.UMengHelper;
import com.norvetra.notice.FunctionType;
import com.norvetra.notice.event.PushMessage;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.service.AudioManagerUtil;
import com.norvetra.util.DateFormat;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.PermissionHelper;
import com.norvetra.util.ScalePhoto;
import com.norvetra.util.download.INorvetraDownload;
import com.norvetra.util.download.INorvetraDownloadListener;
import com.norvetra.util.expression.EmojiCommentLayout;
import com.norvetra.util.expression.FunctionContainer;
import com.norvetra.util.expression.FunsItem;
import com.norvetra.util.expression.Recordcontainer;
import com.norvetra.util.imageselect.FileItem;
import com.norvetra.util.imageselect.SelectPhotoActivity;
import com.norvetra.util.imageselect.SelectType;
import com.norvetra.util.view.CustomProgressDialog;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.ihimee.chs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity {

    /**
     * Key for the PictureBundle in the launch extras and in the saved instance state.
     */
    private static final String PICTURE_TAG = "PICTURE_TAG";
    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. SELECT_PICTURE,
     * SELECT_VIDEO and SELECT_PICTURE_HOMEWORK are also passed to seleteFile to choose between
     * picking images and picking a video.
     */
    private static final int SELECT_PICTURE = 2;
    private static final int SELECT_VIDEO = 3;
    private static final int PLAY_VIDEO = 4;
    private static final int SELECT_IAMGE_VOICE = 5;
    private static final int FORWARD_RESULT = 6;
    private static final int SELECT_PICTURE_HOMEWORK = 7;

    private TopBar mTopBar;
    private ListView listView;
    private AudioManagerUtil audioUtil;
    /**
     * The contact or group being chatted with. Its userId keys every cache query and server
     * request. forwardResult replaces that userId for the duration of a forward, and
     * forwardSuccess restores it from tempFriendId.
     */
    private LinkItem friendItem;

    /**
     * Index in mChatList of the voice message onClickVoice last started as auto-playable, or -1
     * when no auto-play chain is running. onPlayComplete continues from this index.
     * loadHistoryData shifts it when older rows are inserted above.
     */
    private int currentPlayPosition = 0;
    /**
     * Sender id that marks a message as this user's own. initData sets it to the person's id, or
     * to "0" for non-student users when mailBox is 18.
     */
    private String mySelfId = "";

    private EmojiCommentLayout commentLayout;
    /**
     * Backing list of mAdapter. Each change to it is followed by notifyDataSetChanged so the
     * ListView stays in step.
     */
    private ArrayList<ChatItem> mChatList;
    private ChatAdapter mAdapter;

    private CustomRefreshLayout refreshLayout;
    private ChatCache chatCache;
    private boolean group;

    /**
     * Number of 15-row cache pages currently shown. loadFirstPageData resets it to 1 and
     * loadHistoryData advances it.
     */
    private int currentPage = 0;

    /**
     * Set to true whenever addLocalData creates a message. finishActivity returns it to the caller
     * as the "GroupSuccess" extra.
     */
    private boolean groupSuccess;
    public static final String MAILBOX_PRINCIPAL = "mailbox_principal";
    /**
     * Value of the MAILBOX_PRINCIPAL extra, or -1 when absent. The value 18 switches requests to
     * the mail-chat endpoints, hides forwarding, and for non-student users sets mySelfId to "0".
     */
    private int mailBox;
    /**
     * Picture book to share. While it is non-null, startLoadAnimation sends it as a PICTURE_BOOK
     * message, so addChatItemSuccess clears it once the send result is handled.
     */
    private PictureBundle pictureBundle;

    private Recordcontainer mRecordcontainer;
    /**
     * Holds friendItem's real userId while a forward temporarily points friendItem at another
     * contact.
     */
    private String tempFriendId;
    /**
     * Maps a group message's local chat id to the comma-joined server ids of its per-receiver
     * copies, which recallChatItem sends. The map is only in memory, so only messages sent while
     * this screen is open have an entry. For example, local id L with returned ids 81 and 82 maps
     * to "81,82".
     */
    private SparseArray<String> groupIDList = new SparseArray<>();

    /**
     * Opens the chat with a picture book to share. The extras use the same keys onCreate reads, so
     * the book is sent as soon as startLoadAnimation runs.
     */
    public static void startSharePicture(Activity activity, LinkItem friend, boolean isGroup, PictureBundle bundle) {
        Helper.log("startSharePicture getId :" + bundle.getId() + ", resID:" + bundle.getResID());
        Bundle val = new Bundle();
        val.putParcelable("FriendItem", friend);
        val.putBoolean("Group", isGroup);
        val.putParcelable(PICTURE_TAG, bundle);
        IntentUtil.start_activity(activity, ChatActivity.class, val);
    }

    /**
     * The extras are read before the views are built because initChatLayout needs friendItem's
     * chat style, and initData needs mailBox and group. initSensor must run before initData's
     * group branch is irrelevant, but it must run exactly once here, since it registers the
     * receiver and EventBus subscription that onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mailBox = getIntent().getIntExtra(MAILBOX_PRINCIPAL, -1);
        friendItem = getIntent().getParcelableExtra("FriendItem");
        group = getIntent().getBooleanExtra("Group", false);
        pictureBundle = getIntent().getParcelableExtra(PICTURE_TAG);
        setContentView(R.layout.chat_layout);
        initTopBar();
        initListView();
        initChatLayout();
        initSensor();
        initData();
    }

    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.jx_chat_topbar);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {

            // The right button only redraws the list from mChatList. In group mode initData hides
            // it.
            @Override
            public void rightBtnClick() {
                Helper.log("rightBtnclick");
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }

        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.jx_chat_listview);
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        // Pulling down loads the next older page from the local cache, not from the server.
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadHistoryData();
            }
        });
    }

    private void initChatLayout() {
        commentLayout = (EmojiCommentLayout) findViewById(R.id.chat_comment_layout);
        commentLayout.addEmojiListener(emojiListener);

        // The contact's chat style decides the input area. CHAT_DISIBLE hides it and
        // CHAT_JUST_TEXT shows text input only. CHAT_ALL also adds a voice recorder, capped at the
        // person's record max time, plus image, video and image-with-voice buttons. Any other
        // value leaves the layout as inflated.
        int chatStyle = friendItem.getChatStyle();
        if (chatStyle == ChatStyle.CHAT_DISIBLE.value) {
            commentLayout.setVisibility(View.GONE);
        } else if (chatStyle == ChatStyle.CHAT_JUST_TEXT.value) {
            commentLayout.setVisibility(View.VISIBLE);
        } else if (chatStyle == ChatStyle.CHAT_ALL.value) {
            commentLayout.setVisibility(View.VISIBLE);
            mRecordcontainer = new Recordcontainer(this, mIRecordListener, getPerson().getRecordMaxTime());
            mRecordcontainer.setPermissionListener(mPermissionListener);
            commentLayout.addRecordLayout(mRecordcontainer);

            List<FunsItem> dataList = new ArrayList<FunsItem>();

            FunsItem item1 = new FunsItem(R.string.image, R.drawable.comment_image_btn_normal, ChatFileType.CHAT_PHOTO);
            FunsItem item2 = new FunsItem(R.string.video, R.drawable.comment_video_btn_normal, ChatFileType.CHAT_VIDEO);
            FunsItem item3 = new FunsItem(R.string.image_voice, R.drawable.comment_image_voice_btn_normal, ChatFileType.CHAT_SOUND_IMAGE);
            dataList.add(item1);
            dataList.add(item2);
            dataList.add(item3);
            commentLayout.addFunctionLayout(new FunctionContainer(this, dataList, mIFunctionListener));
        }

    }

    /**
     * Used only in group mode. It inflates the stub with a receiver label built from the group's
     * user name, and tapping the label opens ChatLinkGroupDescActivity with that same text.
     */
    private void initGroupView() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.chat_layout_group_view);
        viewStub.inflate();
        final String nameList = getString(R.string.chat_receiver) + friendItem.getUserName();
        TextView linkGroupTxt = (TextView) findViewById(R.id.group_link_txt);
        linkGroupTxt.setText(nameList);
        linkGroupTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, ChatLinkGroupDescActivity.class);
                intent.putExtra("name_list", nameList);
                startActivity(intent);
            }
        });
    }

    /**
     * Chooses the endpoint for a request kind. When mailBox is 18 the mail-chat set is used,
     * otherwise the regular chat set. FORWORD and SEND_MESSAGE have their own endpoints, and the
     * remaining kind, GET_LIST, falls to the list endpoint.
     */
    private String getUrlTag(URLType urlType) {
        String url = "";
        if (mailBox == 18) {
            if (urlType == URLType.FORWORD) {
                url = "http://mapi.example/api/ForwardMailChat.ashx";
            } else if (urlType == URLType.SEND_MESSAGE) {
                url = "http://mapi.example/api/AddMailChat.ashx";
            } else {
                url = "http://mapi.example/api/GetMailChatList.ashx";
            }
        } else {
            if (urlType == URLType.FORWORD) {
                url = "http://mapi.example/api/ForwardChat.ashx";
            } else if (urlType == URLType.SEND_MESSAGE) {
                url = "http://mapi.example/api/AddChat_7_0.ashx";
            } else {
                url = "http://mapi.example/api/GetChatList_7_0.ashx";
            }
        }
        return url;
    }

    /**
     * The cache database name is built from mailBox and the person's real id, even when mySelfId
     * becomes "0", so each account and mailbox mode has its own cache. The adapter receives
     * mySelfId to tell own messages from received ones. In group mode pull-to-refresh is disabled,
     * and startLoadAnimation skips loading, so a group screen starts with an empty list.
     */
    private void initData() {
        String tempMyID = getPerson().getId();
        mySelfId = tempMyID;

        boolean isMailBox = false;
        if (mailBox == 18) {
            isMailBox = true;
        }
        // Example: with mailBox 18 and a non-student account whose id is "37", messages are stored
        // and matched with sender "0", while the cache file name still uses "37".
        if (isMailBox && getPerson().getPersonType() != PersonType.STUDENT.getValue()) {
            mySelfId = "0";
        }

        // playManager must exist before the adapter is built, because the adapter receives it.
        audioUtil = new AudioManagerUtil(this);
        playManager = new ChatPlayManager(mIPlayCallBack);
        chatCache = new ChatCache(this, Helper.formatDatabaseName(mailBox, tempMyID));
        mChatList = new ArrayList<ChatItem>();
        mAdapter = new ChatAdapter(playManager, mChatList, mySelfId, getPerson().getAvatar(), friendItem.getAvatar(),
                chatCallBack);
        listView.setAdapter(mAdapter);
        if (group) {

            mTopBar.setTitle(getString(R.string.jx_group_send));
            mTopBar.setRightVisible(false);
            initGroupView();
            refreshLayout.setEnabled(false);
        } else {
            mTopBar.setTitle(friendItem.getUserName());
        }
    }

    /**
     * Override of a BaseActivity hook. For a one-to-one chat with an empty list and no refresh
     * running, it first shows the first cached page. If the device is online and no picture book
     * is being shared, it then starts the spinner and fetches newer messages. After that, a
     * pending picture book is added locally and sent, but only when no refresh is in progress.
     */
    @Override
    protected void startLoadAnimation() {
        if (!group && !refreshLayout.isRefreshing()) {
            if (mChatList.size() == 0) {
                boolean OnLine = Helper.isNetworkOnline(this);
                loadFirstPageData();
                if (OnLine) {
                    if (pictureBundle == null) {
                        // 分享绘本时不自动刷新
                        refreshLayout.setRefreshing(true);
                        requestChatList();
                    }
                }
            }
        }

        // addChatItemSuccess clears pictureBundle after the response, so a later call does not
        // post the same book again.
        if (pictureBundle != null && !refreshLayout.isRefreshing()) {
            requestAddChatItem(addLocalData(ChatFileType.PICTURE_BOOK.value, 0, "",
                    getString(R.string.jx_chat_picturebook)));
        }
    }

    /**
     * Saves the launch values so onRestoreInstanceState can restore them after recreation.
     * Restoring happens after onCreate, so the views are already built from the intent and only
     * these fields are replaced.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("Group", group);
        outState.putParcelable("FriendItem", friendItem);
        outState.putParcelable(PICTURE_TAG, pictureBundle);
        outState.putInt(MAILBOX_PRINCIPAL, mailBox);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        friendItem = savedInstanceState.getParcelable("FriendItem");
        group = savedInstanceState.getBoolean("Group", group);
        pictureBundle = savedInstanceState.getParcelable(PICTURE_TAG);
        mailBox = savedInstanceState.getInt(MAILBOX_PRINCIPAL, -1);
    }

    /**
     * Empty implementation of the abstract BaseActivity hook.
     */
    @Override
    protected void main() {
    }

    /**
     * Example: with page 1 shown, the call reads page 2. If 15 rows come back they are inserted at
     * the top, a play position of 4 becomes 19 so it still points at the same message, and the
     * list jumps to index 16 to stay near where the user was reading. An empty page undoes the
     * increment, and the "no content" toast appears only when the attempted page was 1.
     * lastChatTime is first reset to the newest cached time, which the next addLocalData compares
     * against.
     */
    private void loadHistoryData() {
        currentPage++;
        // 查询最后的一条数据
        lastChatTime = chatCache.queryLastChatTime(mySelfId, friendItem.getUserId());
        final ArrayList<ChatItem> chatList = chatCache.queryChatList(mySelfId, friendItem.getUserId(), currentPage, 15);
        if (chatList != null && chatList.size() > 0) {
            if (this.currentPlayPosition != -1) {
                // 记住播放的位置
                this.currentPlayPosition = currentPlayPosition + chatList.size();
            }
            mChatList.addAll(0, chatList);
            mAdapter.notifyDataSetChanged();
            listView.setSelection((chatList.size() + 1));
        } else {
            if (currentPage == 1) {
                Helper.toast(ChatActivity.this, getString(R.string.no_content));
            }
            currentPage--;
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * 加载第一个页数据
     */
    private void loadFirstPageData() {
        // Starts over at page 1 and clears mChatList first, so the page replaces old rows instead
        // of being appended to them. A null query result leaves the list empty. lastChatTime is
        // refreshed from the cache here as well. ChatListSuccessTask calls this after a server
        // sync, so the freshly stored rows are shown.
        currentPage = 1;
        mChatList.clear();
        // 查询最后的一条数据
        lastChatTime = chatCache.queryLastChatTime(mySelfId, friendItem.getUserId());
        final ArrayList<ChatItem> chatList = chatCache.queryChatList(mySelfId, friendItem.getUserId(), currentPage, 15);
        if (chatList != null) {
            mChatList.addAll(chatList);
            mAdapter.notifyDataSetChanged();
            listView.setSelection((mChatList.size()));
        }
    }

    /**
     * 请求好友的聊天记录，每次最多100条，结果存入ChatCache
     */
    private void requestChatList() {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("UserId", friendItem.getUserId());
        params.put("CurrentPage", "1");
        params.put("PageSize", "100");
        // Asks only for messages newer than the highest chat id cached for this contact, as page 1
        // of up to 100 rows. For example, a cached maximum of 240 is sent as LastId "240".
        // ChatListSuccessTask then stores the batch and records the new last id.
        int lastId = chatCache.getChatMaxId(friendItem.getUserId());
        params.put("LastId", "" + lastId);
        Helper.log("requestLastId:" + lastId);
        IhimeeClient.get(this, getUrlTag(URLType.GET_LIST), params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                BaseList<ChatItem> chatList = ChatParse.getChatList(jsonObject);
                // A valid response is processed off the main thread by ChatListSuccessTask, whose
                // onPostExecute stops the spinner. An invalid one stops the spinner here.
                if (ParseJSON.baseModel(ChatActivity.this, chatList)) {
                    new ChatListSuccessTask(chatList).execute();
                } else {
                    refreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                refreshLayout.setRefreshing(false);
                Helper.toast(ChatActivity.this, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 添加聊天记录
     */
    private void requestAddChatItem(ChatItem item) {
        // Builds the upload for one local item by file type. Text sends Content. Voice sends the
        // file and duration. Photos and homework images send the file with Lenflag. Video and
        // image-with-voice add a thumbnail and duration. Picture books send only the book id from
        // pictureBundle. The same method serves first sends, resends from afreshSend, and forwards
        // of unsent items, which forwardChatItem marks.
        int fileType = item.getFileType();
        // Hyphens in the stored user id are sent as commas, so "12-15" becomes "12,15".
        String userId = friendItem.getUserId().replaceAll("-", ",");
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("UserId", userId);
        params.put("FileType", String.valueOf(fileType));
        try {
            if (fileType == ChatFileType.CHAT_TEXT.value) {
                params.put("Content", item.getContent());

            } else if (fileType == ChatFileType.CHAT_SOUND.value) {
                params.put("Duration", String.valueOf(item.getDuration()));
                params.put("file1", new File(item.getPath()));

            }
            else if (fileType == ChatFileType.CHAT_PHOTO.value || fileType == ChatFileType.CHAT_IMAGE_TASK.value) {
                params.put("Lenflag", "1");
                params.put("file1", new File(item.getPath()));

            } else if (fileType == ChatFileType.CHAT_VIDEO.value) {
                params.put("Lenflag", "1");
                params.put("file1", new File(item.getPath()));
                params.put("VideoThumb", new File(item.getSmallImage()));
                params.put("Duration", String.valueOf(item.getDuration()));

            } else if (fileType == ChatFileType.CHAT_SOUND_IMAGE.value) {
                params.put("Lenflag", "1");
                params.put("file1", new File(item.getPath()));
                params.put("Duration", String.valueOf(item.getDuration()));
                params.put("VideoThumb", new File(item.getSmallImage()));

            } else if (fileType == ChatFileType.PICTURE_BOOK.value) {
                params.put("BookId", pictureBundle.getResID());
            }

        } catch (FileNotFoundException e1) {
            // When a file cannot be attached, no request is made. A normal send is marked FAIL in
            // the list and the cache, while a forward ends through forwardSuccess(false) so
            // friendItem gets its real id back.
            e1.printStackTrace();
            removeCustomDialog();
            if (forwardChatItem == null) {
                item.setSendType(ChatState.FAIL.value);
                updateChatItem(item);
            } else {
                forwardSuccess(false);
            }
            return;
        }

        IhimeeClient.post(this, getUrlTag(URLType.SEND_MESSAGE), params, new RequestInterface() {
            @Override
            public void onProgress(int percent) {
                super.onProgress(percent);
                // Only video uploads show a progress dialog. Its title is rebuilt on each
                // callback, so 37 gives the uploading text with 37 followed by " %".
                if (item.getFileType() == ChatFileType.CHAT_VIDEO.value) {
                    String percentStr = String.format(getString(R.string.uploading), percent) + " %";

                    showUploadProgressDialog(percentStr, getUrlTag(URLType.SEND_MESSAGE));
                }

            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                addChatItemSuccess(item, jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                if (forwardChatItem == null) {
                    item.setSendType(ChatState.FAIL.value);
                    updateChatItem(item);
                } else {
                    forwardSuccess(false);
                }

            }

            // Closes both the BaseActivity custom dialog and the upload progress dialog, whether
            // the request succeeded or failed.
            @Override
            public void onFinish() {
                super.onFinish();
                removeCustomDialog();
                removeDialog();
            }
        });
    }

    /**
     * 转发聊天记录
     */
    private void requestForwardChatItem(ChatItem item) {
        // Forwards a message the server already holds, by its chat id, to the contact currently in
        // friendItem (the forward target). Unlike requestAddChatItem, no file is uploaded. The
        // response goes through addChatItemSuccess just like a new send.
        String userId = friendItem.getUserId().replaceAll("-", ",");
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        params.put("UserId", userId);
        params.put("id", item.getChatID());

        IhimeeClient.post(this, getUrlTag(URLType.FORWORD), params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                addChatItemSuccess(item, jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
                if (forwardChatItem == null) {
                    item.setSendType(ChatState.FAIL.value);
                    updateChatItem(item);
                } else {
                    forwardSuccess(false);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 发送聊天信息成功后，解析返回的json数据，size为1是正常的，群发或转发时每个接收者各有一个chatId
     *
     * @param item
     * @param jsonObject
     */
    private void addChatItemSuccess(ChatItem item, JSONObject jsonObject) {
        // Reports the message type to analytics and parses the per-receiver results. A one-to-one
        // send gets the first returned server id and is marked SUCCESS. A group send keeps its
        // local id and is only marked SUCCESS. A forward leaves the local list untouched.
        releaseSuccess(ChatActivity.this, item.getFileType());
        int oldChatId;

        Helper.log("jsonObject: " + jsonObject.toString());
        BaseList<AddChatItem> model = ChatParse.parseAddChat(jsonObject);
        if (ParseJSON.baseModel(ChatActivity.this, model)) {
            oldChatId = item.getChatID();
            ArrayList<AddChatItem> itemList = model.getList();
            if (itemList.size() > 0) {
                // Group sends keep the local id in both arguments, so only the state changes and
                // the row stays findable by that id for groupIDList and recall.
                if (group && forwardChatItem == null) {
                    int updateNum = updateChatState(oldChatId, oldChatId, ChatState.SUCCESS.value);
                    Helper.log("group update: " + item.getReceiverID() + " oldChatId:" + oldChatId + "," + updateNum);
                } else {
                    if (forwardChatItem == null) {
                        AddChatItem chatItem = itemList.get(0);
                        int updateNum = updateChatState(oldChatId, chatItem.getChatId(), ChatState.SUCCESS.value);
                        Helper.log("update: " + item.getReceiverID() + " oldChatId:" + oldChatId + "," + updateNum);

                    }
                }
                // Clearing pictureBundle stops startLoadAnimation from sending the shared book
                // again.
                pictureBundle = null;
            }

            // For group sends and forwards, addGroupSend stores one cache row per returned
            // receiver. addGroupSend rewrites the item it is given, so the sender, receiver and
            // chat id are saved before the loop and written back afterwards. The displayed row
            // therefore keeps its local id, and the joined server ids are stored under that id for
            // recall.
            String receiverID = item.getReceiverID();
            String tempSendId = item.getSenderID();
            StringBuilder groupChatId = new StringBuilder();
            for (int i = 0; i < itemList.size(); i++) {
                AddChatItem chatItem = itemList.get(i);
                if (group || forwardChatItem != null) {
                    item.setSenderID(mySelfId);
                    addGroupSend(item, chatItem.getUserId(), chatItem.getChatId());
                    groupChatId.append(chatItem.getChatId());
                    groupChatId.append(",");
                }
            }
            if (itemList.size() > 1) {
                groupChatId.deleteCharAt(groupChatId.length() - 1);
            }
            item.setSenderID(tempSendId);
            if (group || forwardChatItem != null) {
                item.setReceiverID(receiverID);
                item.setChatID(oldChatId);
                groupIDList.put(oldChatId, groupChatId.toString());
            }

            // A forward ends through forwardSuccess instead of redrawing, because the forwarded
            // item belongs to another conversation.
            if (forwardChatItem == null) {
                refreshAndScrollBottom();
            } else {
                forwardSuccess(true);
            }

        } else {
            // An invalid response is handled like a network failure, and a pending picture-book
            // share is dropped too.
            if (forwardChatItem == null) {
                pictureBundle = null;
                item.setSendType(ChatState.FAIL.value);
                updateChatItem(item);
            } else {
                forwardSuccess(false);
            }

        }
    }

    private final boolean CAN_RECALL = false;

    /**
     * 撤回聊天记录
     */
    private void recallChatItem(final ChatItem mItem) {

        // Sends the ids to recall: the comma-joined ids from groupIDList for a group message,
        // otherwise the item's own chat id. On success recallChatItemSuccess rewrites the item. A
        // failure only runs the base callback.
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("Key", getKey());
        StringBuilder sb = new StringBuilder();
        if (group) {
            String groupRecallId = groupIDList.get(mItem.getChatID());
            sb.append(groupRecallId);
        } else {
            sb.append(mItem.getChatID());
        }

        params.put("ChatID", sb.toString());

        IhimeeClient.post(this, "http://mapi.example/api/RecallChatMessage.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                recallChatItemSuccess(mItem, jsonObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                super.onFailure(errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void recallChatItemSuccess(ChatItem mItem, JSONObject jsonObject) {
        // After a valid response with a Result array, the item becomes a RECALL_MESSAGE. Its text
        // depends on whether this user or the contact sent it. Each ChatId listed in Result gets
        // the same change in the cache. A Result entry that is not an object stops processing
        // before the list is redrawn. In group mode the row under the item's local id is also
        // updated, because the ids sent for a group recall were the per-receiver server ids.
        BaseModel model = ParseJSON.baseValidate(jsonObject);
        JSONObject jsonObj;
        if (ParseJSON.baseModel(this, model)) {
            JSONArray resultArray = jsonObject.optJSONArray("Result");
            if (resultArray != null) {
                int length = resultArray.length();
                mItem.setFileType(ChatFileType.RECALL_MESSAGE.value);
                if (mItem.getSenderID().equals(mySelfId)) {
                    mItem.setContent(getString(R.string.recall_self_str));
                } else {
                    mItem.setContent(String.format(getString(R.string.recall_str), friendItem.getUserName()));
                }
                for (int i = 0; i < length; i++) {
                    jsonObj = resultArray.optJSONObject(i);
                    if (jsonObj == null) {
                        return;
                    }
                    int chatId = jsonObj.optInt("ChatId");
                    Helper.log("chatItem: " + chatId);
                    chatCache.updateFileTypeRecall(chatId, mItem.getFileType(), mItem.getContent());
                }
                mAdapter.notifyDataSetChanged();
                if (group) {
                    chatCache.updateFileTypeRecall(mItem.getChatID(), mItem.getFileType(), mItem.getContent());
                }
            }
        }
    }

    /**
     * Deletes all cached messages between this user and the contact on a background thread, behind
     * a progress dialog, then empties the in-memory list.
     */
    public class DelAsyncTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            showCustomDialog(getString(R.string.delete_loading));
        }

        @Override
        protected String doInBackground(Integer... arg0) {

            // The deletion is skipped when the activity is finishing, but onPostExecute still
            // clears the list and redraws.
            if (!this.isCancelled() && !ChatActivity.this.isFinishing()) {
                chatCache.deleteChatItem(ChatActivity.this.mySelfId, ChatActivity.this.friendItem.getUserId());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            removeCustomDialog();
            mChatList.clear();
            refreshList();
        }

    }

    /**
     * 统计发送成功的消息类型
     *
     * @param context
     * @param fileType
     */
    private void releaseSuccess(Context context, int fileType) {
        // Maps the file type to an analytics label for UMengHelper.teacherTalk. Types without a
        // branch, such as homework images and picture books, are reported as "TEXT" along with
        // text.
        String typeMsg = "TEXT";
        if (fileType == ChatFileType.CHAT_SOUND.value) {
            typeMsg = "VOICE";
        } else if (fileType == ChatFileType.CHAT_PHOTO.value) {
            typeMsg = "PICTURE";
        } else if (fileType == ChatFileType.CHAT_VIDEO.value) {
            typeMsg = "VIDEO";
        }else if(fileType == ChatFileType.CHAT_SOUND_IMAGE.value){
        	typeMsg = "VOICE_PICTURE";
        }
        UMengHelper.teacherTalk(context, typeMsg);
    }

    /**
     * Overload for message types that have no preview image.
     */
    private ChatItem addLocalData(int type, int duration, String filePath, String content) {
        return addLocalData(type, duration, filePath, content, "");
    }

    /**
     * Creates the optimistic local row before any request is made. It takes an id from
     * chatCache.getLocalMinChatId, marks the row PROGRESS, decides whether its timestamp shows,
     * fills the type-specific fields, stores it in the cache and appends it to the list.
     * requestAddChatItem later updates this same object, which is why callers pass the returned
     * item on.
     */
    private ChatItem addLocalData(int type, int duration, String filePath, String content, String priviewPath) {
        groupSuccess = true;
        ChatItem mChatItem = new ChatItem();
        // The id from getLocalMinChatId marks the row as not yet on the server. forwardResult
        // treats ids below 1 this way and uploads such an item again instead of forwarding it by
        // id.
        mChatItem.setChatID(chatCache.getLocalMinChatId());

        mChatItem.setSenderID(mySelfId);
        mChatItem.setReceiverID(friendItem.getUserId());
        mChatItem.setDate(Helper.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        mChatItem.setFileType(type);
        mChatItem.setSendType(ChatState.PROGRESS.value);
        initTimeShow(mChatItem);
        mChatItem.setBookId(-1);
        if (type == ChatFileType.CHAT_TEXT.value) {
            mChatItem.setContent(content);
        } else if (type == ChatFileType.CHAT_SOUND.value) {
            mChatItem.setPath(filePath);
            mChatItem.setDuration(duration);
            mChatItem.setContent(content);
        } else if (type == ChatFileType.CHAT_PHOTO.value || type == ChatFileType.CHAT_IMAGE_TASK.value) {
            // inJustDecodeBounds makes decodeFile read only the image header, filling outWidth and
            // outHeight without allocating the bitmap. For a photo, the path and the thumbnail are
            // the same scaled file.
            android.graphics.BitmapFactory.Options option = new android.graphics.BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, option);
            mChatItem.setImageWidth(option.outWidth);
            mChatItem.setImageHeight(option.outHeight);
            mChatItem.setPath(filePath);
            mChatItem.setSmallImage(filePath);
            mChatItem.setContent(content);
        } else if (type == ChatFileType.CHAT_VIDEO.value) {
            // For video and image-with-voice, the size comes from the preview image, while the
            // path points at the video or audio file.
            android.graphics.BitmapFactory.Options option = new android.graphics.BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(priviewPath, option);
            mChatItem.setImageWidth(option.outWidth);
            mChatItem.setImageHeight(option.outHeight);
            mChatItem.setSmallImage(priviewPath);
            mChatItem.setPath(filePath);
            mChatItem.setDuration(duration);
            mChatItem.setContent(content);
        } else if (type == ChatFileType.CHAT_SOUND_IMAGE.value) {
            android.graphics.BitmapFactory.Options option = new android.graphics.BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(priviewPath, option);
            mChatItem.setImageWidth(option.outWidth);
            mChatItem.setImageHeight(option.outHeight);
            mChatItem.setSmallImage(priviewPath);
            mChatItem.setPath(filePath);
            mChatItem.setDuration(duration);
            mChatItem.setContent(content);
        } else if (type == ChatFileType.PICTURE_BOOK.value) {
            // Picture-book messages need pictureBundle to be set. The book id is parsed from its
            // resource id, and the cover URL and name become thumbnail and text.
            mChatItem.setBookId(Integer.valueOf(pictureBundle.getResID()));
            mChatItem.setSmallImage(pictureBundle.getCoverURL());
            mChatItem.setContent(pictureBundle.getName());
        }
        chatCache.insertChatItem(mChatItem);
        mChatList.add(mChatItem);
        refreshAndScrollBottom();
        return mChatItem;
    }

    /**
     * 为每个接收者保存一条发送成功的记录
     *
     * @param mChatItem
     * @param receiverId
     * @param newChatId
     */
    private void addGroupSend(ChatItem mChatItem, String receiverId, int newChatId) {
        // Writes one SUCCESS row for one receiver by changing the item passed in and inserting it.
        // The caller must restore receiver, sender and id afterwards, because the same object is
        // the row shown in mChatList.
        mChatItem.setReceiverID(receiverId);
        mChatItem.setSendType(ChatState.SUCCESS.value);
        mChatItem.setChatID(newChatId);
        System.out.println("addGroupSend chatId:" + newChatId + " , receiver:" + receiverId + ", send:"
                + mChatItem.getSenderID());
        chatCache.insertChatItem(mChatItem);
    }

    /**
     * 更新chatId，更改状态为成功或失败
     * <p>oldChatId为本地Id，newChatId为后台返回的Id</p>
     *
     * @param oldChatId
     * @param newChatId
     * @param newState
     */
    int updateChatState(int oldChatId, int newChatId, int newState) {
        // Finds the first list item whose chat id equals oldChatId and gives it the new id and
        // state. The cache update runs whether or not the item was found, and its affected-row
        // count is returned for logging. When both ids are equal, as for group sends, only the
        // state changes.
        int itemPosition = -1;
        for (int i = 0; i < mChatList.size(); i++) {
            if (mChatList.get(i).getChatID() == oldChatId) {
                itemPosition = i;
                break;
            }
        }
        Helper.log("updateChatState_ " + itemPosition);
        if (itemPosition != -1) {
            ChatItem mItem = mChatList.get(itemPosition);
            mItem.setChatID(newChatId);
            mItem.setSendType(newState);
        }
        int row = chatCache.updateChatItemState(oldChatId, newChatId, newState);
        return row;
    }

    /**
     * A message joins the auto-play chain only if it is an unread voice message from the other
     * side. Own messages and already played ones fail this check.
     */
    private boolean canAutoPlay(ChatItem chatItem) {
        return chatItem.isUnRead() && chatItem.getFileType() == ChatFileType.CHAT_SOUND.value
                && !chatItem.getSenderID().equals(mySelfId);
    }

    // 申请录音权限
    private void microphonePermission() {
        // The recorder is started from the accept callback, after PermissionHelper has the
        // RECORD_AUDIO permission granted.
        PermissionHelper.with().setAcceptListener(new PermissionHelper.PermissionListener() {

            @Override
            public void onPermissionAccept() {
                mRecordcontainer.startRecord();
            }
        }).request(this, getString(skin.support.R.string.app_name), Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Shows a toast instead of starting a second download while ChatPictureBookManager reports
     * this book id as downloading. Otherwise it asks for confirmation first.
     */
    private void downloadPictureBook(final ChatItem item) {
        final String itemId = String.valueOf(item.getBookId());
        if (ChatPictureBookManager.getInstance().isDownloading(itemId)) {
            Helper.toast(ChatActivity.this, "downloading..");
        } else {
            showDownloadView(item);
        }
    }

    private void showDownloadView(final ChatItem item) {
        DialogUtil.showSimpleDialog(this, getString(R.string.download), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestPictureBook(item);
            }
        });
    }

    private void requestPictureBook(ChatItem item) {
        // Downloads the book by id, with the language chosen by Helper.isChinese as "zh" or "en".
        // The book id also serves as the progress dialog's cancel key. On success the book is
        // formatted and opened, unless the activity is finishing.
        final String itemID = String.valueOf(item.getBookId());
        boolean s = Helper.isChinese(ChatActivity.this);
        String url = String.format("http://mapi.example/api/GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s", getKey(),
                itemID, s ? "zh" : "en");
        Helper.log("downloadBook:" + url);
        ChatPictureBookManager.getInstance().startDownload(itemID, url, new IPictureBookDownloadManager.PictureBookDownloadListener() {
            @Override
            public void onStart(String tagUrl) {
                String msg = String.format("正在下载 %1d %%", 0);
                showDialogView(msg, itemID);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String tagUrl, String errorInfo) {
                removeDialog();
                Helper.toast(ChatActivity.this, errorInfo);
            }

            @Override
            public void onSuccess(final String tagUrl) {
                removeDialog();
                mAdapter.notifyDataSetChanged();
                if (!ChatActivity.this.isFinishing()) {
                    PictureBook mPictureBook = ChatPictureBookManager.getInstance().getPictureBook(
                            String.valueOf(item.getBookId()));
                    ChatPictureBookManager.getInstance().formatPictureBook(String.valueOf(item.getBookId()),
                            mPictureBook);
                    StudyPictureActivity.startStudyPicture(ChatActivity.this, mPictureBook,
                            String.valueOf(item.getBookId()), item.getSmallImage(), false);

                }
            }

            @Override
            public void onProgress(final String tagUrl, float percent) {
                // The progress arrives as a fraction, so 0.42 becomes 42 in the dialog title.
                int tpro = (int) (percent * 100);
                String msg = String.format("正在下载 %1d %%", tpro);
                showDialogView(msg, itemID);
            }

            @Override
            public void onCancel(String tagUrl) {
                removeDialog();
            }
        });
    }

    private void onClickPictureBook(final ChatItem item) {
        // Opens a shared picture book from the first source that has it. If the study cache has a
        // row for the book id, the cached book for that row's id is opened, or downloaded when
        // missing. Otherwise a book known to StudyPictureBookManager is opened, then one held by
        // ChatPictureBookManager unless it is still downloading. With neither source, the download
        // flow starts. The timings are only logged.
        long time1 = System.currentTimeMillis();
        String itemID = String.valueOf(item.getBookId());
        StudyPictureCache studyCache = new StudyPictureCache(ChatActivity.this,
                Helper.formatDatabaseName(mailBox, getPerson().getId()));
        StudyPictureItem tempItem = studyCache.getStudyItemBybookID(itemID);
        // The study cache is opened just for this lookup and closed straight away.
        studyCache.close();
        long time2 = System.currentTimeMillis();
        Helper.log("onClickPictureBook1:" + (time2 - time1));
        if (tempItem == null) {
            PictureBook mStudyPictureBook = StudyPictureBookManager.getInstance().getPictureBook(itemID);
            if (mStudyPictureBook != null) {
                StudyPictureBookManager.getInstance().formatPictureBook(itemID, mStudyPictureBook);
                StudyPictureActivity.startStudyPicture(this, mStudyPictureBook, itemID, item.getSmallImage(), false);
                long time3 = System.currentTimeMillis();
                Helper.log("onClickPictureBook2:" + (time3 - time2));
            } else {
                long time3 = System.currentTimeMillis();
                PictureBook mPictureBook = ChatPictureBookManager.getInstance().getPictureBook(itemID);
                if (mPictureBook == null) {
                    downloadPictureBook(item);
                } else {
                    if (ChatPictureBookManager.getInstance().isDownloading(itemID)) {
                        Helper.toast(ChatActivity.this, getString(R.string.downloading));
                    } else {
                        ChatPictureBookManager.getInstance().formatPictureBook(itemID, mPictureBook);
                        StudyPictureActivity.startStudyPicture(this, mPictureBook, String.valueOf(item.getBookId()),
                                item.getSmallImage(), false);
                        long time4 = System.currentTimeMillis();
                        Helper.log("onClickPictureBook3:" + (time4 - time3));
                    }

                }
            }
        } else {
            Helper.log("onClickPictureBook getId :" + tempItem.getId() + ", resID:" + tempItem.getResId());
            CPictureBook mCPictureBook = CachePictureBookManager.getInstance().getPictureBook(tempItem.getId());
            if (mCPictureBook == null) {
                downloadPictureBook(item);
            } else {
                StudyPictureActivity.startCachePicture(ChatActivity.this, String.valueOf(tempItem.getResId()),
                        tempItem.getId(), item.getContent(), item.getSmallImage(), mCPictureBook.getAudioUrl(),
                        mCPictureBook.getContent());
            }
        }
    }

    /**
     * An image-with-voice message opens in preview only when it has an audio path.
     */
    private void onClickSoundImage(ChatItem item) {
        if (TextUtils.isEmpty(item.getPath())) {
            Helper.toast(ChatActivity.this, getString(R.string.file_not_exist));
        } else {
            startImageVoic(item);
        }
    }

    private void onClickVideo(ChatItem item) {
        if (TextUtils.isEmpty(item.getPath())) {
            Helper.toast(ChatActivity.this, getString(R.string.video_path_null));
        } else {
            playVideo(item);
        }
    }

    /**
     * 查看图片，传递所有的聊天图片进行显示
     *
     * @param mItem
     */
    private void onClickPhoto(ChatItem mItem) {
        // Collects every photo and homework image in the list for the browser. The start position
        // is the index, among images only, of the one whose path matches the clicked item. For
        // example, with [text, photo A, voice, photo B], clicking B gives position 1. If two
        // images share a path, the later match wins.
        ArrayList<BaseImage> imageList = new ArrayList<BaseImage>(1);
        int currentPosition = 0;
        int sumItemSize = 0;
        for (int i = 0; i < mChatList.size(); i++) {
            ChatItem item = mChatList.get(i);
            if (item.getFileType() == ChatFileType.CHAT_PHOTO.value || item.getFileType() == ChatFileType.CHAT_IMAGE_TASK.value) {
                BaseImage image = new BaseImage();
                image.setBigImage(item.getPath());
                image.setSmallImage(item.getSmallImage());
                imageList.add(image);
                if (item.getPath().equals(mItem.getPath())) {
                    currentPosition = sumItemSize;
                }
                sumItemSize++;
            }
        }

        Intent intent = new Intent(this, ChatBrowseActivity.class);
        intent.putParcelableArrayListExtra("PhotoList", imageList);
        intent.putExtra("position", currentPosition);
        startActivity(intent);
    }

    private void onClickVoice(ChatItemView itemView, int position, ChatItem item) {

        // An auto-playable message records its position and is marked read in memory, in its view
        // and in the cache. Marking it read also makes canAutoPlay false for it, so onPlayComplete
        // moves past it. Any other voice click sets the position to -1, which ends the chain. The
        // row view serves as play listener and may be null when the row is off screen.
        Helper.log("---------play position: " + position + " autoPlay: " + canAutoPlay(item) + " -getChatID "
                + item.getChatID() + " -----");
        if (canAutoPlay(item)) {
            currentPlayPosition = position;
            item.setUnRead(false);
            if (itemView != null) {
                itemView.hideUnRead();
            }
            chatCache.updateChatVoiceUnRead(item.getChatID(), false);
        } else {
            currentPlayPosition = -1;
        }
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY"));
        playManager.playAudio((ChatPlayManager.IPlayListener) itemView, item.getPath());
    }

    /**
     * Stops voice playback, then plays the copy saved by downVideo at Helper.getMediaPathOfVideo's
     * path when it exists, instead of the remote path.
     */
    private void playVideo(ChatItem item) {
        stopAutioPlay();
        String localPath = Helper.getMediaPathOfVideo(item.getPath());
        File file = new File(localPath);
        String videoPath = item.getPath();
        if (file.exists()) {
            videoPath = localPath;
        }
        VideoPlayActivity.startPlayVideo(ChatActivity.this, PLAY_VIDEO, "", videoPath);
    }

    /**
     * Sends the temporary-play finish broadcast and stops the player. It is called before video,
     * recording and image-with-voice screens, and on pause.
     */
    private void stopAutioPlay() {
        sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        playManager.stopPlayAudio();
    }

    /**
     * Row callbacks from the adapter. A tap on the unsent marker asks to resend, and
     * onPhotoDLSuccess writes the item back to the cache after its row has downloaded the image.
     */
    private ChatItemView.ChatCallBack chatCallBack = new ChatItemView.ChatCallBack() {

        @Override
        public void onClickUnSendView(ChatItem item) {
            afreshSend(item);
        }

        @Override
        public void onPhotoDLSuccess(ChatItem mItem) {
            chatCache.updateChatItem(mItem);
        }

        @Override
        public void onAvatorClick(ChatItem item) {
        }

        @Override
        public void onClickView(ChatItemView itemView, int position, ChatItem item) {
            // Taps are routed by file type. Text and recalled messages have no tap action.
            int fileType = item.getFileType();

            if (fileType == ChatFileType.CHAT_PHOTO.value || fileType == ChatFileType.CHAT_IMAGE_TASK.value) {
                onClickPhoto(item);
            } else if (fileType == ChatFileType.CHAT_SOUND.value) {
                onClickVoice(itemView, position, item);
            } else if (fileType == ChatFileType.CHAT_VIDEO.value) {
                onClickVideo(item);
            } else if (fileType == ChatFileType.CHAT_SOUND_IMAGE.value) {
                onClickSoundImage(item);
            } else if (fileType == ChatFileType.PICTURE_BOOK.value) {
                Helper.log("Item:" + item.toString());
                onClickPictureBook(item);
            }
        }

        @Override
        public void onLongClickView(ChatItem item) {
            // A long press opens a menu. Text gets the menu with copy, video gets the one with
            // save, and every other type except recalled messages gets the shorter menu. Recalled
            // messages get no menu.
            int fileType = item.getFileType();

            if (fileType == ChatFileType.CHAT_TEXT.value) {
                showEditTextDialog(item);
            } else if (fileType == ChatFileType.CHAT_VIDEO.value) {
                showEditVideoDialog(item);
            } else if(fileType != ChatFileType.RECALL_MESSAGE.value){
            	 showEditSoundDialog(item);
            }
           
        }

        @Override
        public void onImageVoiceIconClick(ChatItemView itemView, int position, ChatItem item) {
        	onClickVoice(itemView, position, item);
        }

    };

    /**
     * Matches the item by getId, not by chat id, replaces the list entry and writes it to the
     * cache. If the item is not in the list, neither the list nor the cache is changed.
     */
    private void updateChatItem(ChatItem mChatItem) {
        int itemPosition = -1;
        for (int i = 0; i < mChatList.size(); i++) {
            if (mChatList.get(i).getId() == mChatItem.getId()) {
                itemPosition = i;
                break;
            }
        }
        if (itemPosition != -1) {
            mChatList.set(itemPosition, mChatItem);
            chatCache.updateChatItem(mChatItem);
            refreshList();
        }
    }

    private void refreshList() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Selecting position size, one past the last index, keeps the newest message in view.
     */
    private void refreshAndScrollBottom() {
        mAdapter.notifyDataSetChanged();
        listView.setSelection(mChatList.size());
    }

    /**
     * The menu is built per item, so the click handler matches the chosen entry by its label
     * rather than by position. Forward is left out when mailBox is 18. Delete removes only this
     * row from the cache and the list, while delete-all runs DelAsyncTask for the whole
     * conversation.
     */
    private void showEditTextDialog(final ChatItem mChatItem) {
        final List<String> itemList = new ArrayList<String>();
        String recall = getResources().getString(R.string.recall);
        String delete = getString(R.string.jx_delete);
        String deleteAll = getString(R.string.jx_delete_all);
        String forward = getString(R.string.jx_forward_send);
        String copy = getString(R.string.jx_copy);
        itemList.add(copy);
        if (mailBox != 18) {
            itemList.add(forward);
        }
        if (canRecall(mChatItem.getSenderID(), mChatItem.getSendType())) {
            itemList.add(recall);
        }
        itemList.add(delete);
        itemList.add(deleteAll);
        DialogUtil.showListDialog(ChatActivity.this, null, itemList, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemList.get(position).equals(copy)) {
                    Helper.copyTextToClipboard(ChatActivity.this, mChatItem.getContent());
                } else if (itemList.get(position).equals(forward)) {
                    startForward(mChatItem);
                } else if (itemList.get(position).equals(delete)) {
                    chatCache.deleteChatItem(mChatItem);
                    mChatList.remove(mChatItem);
                    refreshList();
                } else if (itemList.get(position).equals(deleteAll)) {
                    new DelAsyncTask().execute();
                } else if (itemList.get(position).equals(recall)) {
                    recallChatItem(mChatItem);
                }
            }
        });
    }

    private void showEditVideoDialog(final ChatItem mChatItem) {
        final List<String> itemList = new ArrayList<String>();
        String recall = getResources().getString(R.string.recall);
        String delete = getString(R.string.jx_delete);
        String deleteAll = getString(R.string.jx_delete_all);
        String forward = getString(R.string.jx_forward_send);
        String saveLocal = getResources().getString(R.string.save_video_local);
        if (mailBox != 18) {
            itemList.add(forward);
        }
        if (canRecall(mChatItem.getSenderID(), mChatItem.getSendType())) {
            itemList.add(recall);
        }
        itemList.add(delete);
        itemList.add(deleteAll);
        // Saving is offered only for videos whose path starts with "http:", meaning the file is
        // remote.
        if (mChatItem.getPath().startsWith("http:")) {
            itemList.add(saveLocal);
        }
        DialogUtil.showListDialog(ChatActivity.this, null, itemList, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemList.get(position).equals(forward)) {
                    startForward(mChatItem);
                } else if (itemList.get(position).equals(delete)) {
                    // For rows with a negative chat id, the path and thumbnail are blanked on the
                    // object before the cache delete.
                    if (mChatItem.getChatID() < 0) {
                        mChatItem.setPath("");
                        mChatItem.setSmallImage("");
                    }
                    chatCache.deleteChatItem(mChatItem);
                    mChatList.remove(mChatItem);
                    refreshList();
                } else if (itemList.get(position).equals(deleteAll)) {
                    new DelAsyncTask().execute();
                } else if (itemList.get(position).equals(recall)) {
                    recallChatItem(mChatItem);
                } else if (itemList.get(position).equals(saveLocal)) {
                    downVideo(mChatItem);
                }
            }
        });
    }

    /**
     * Same menu as the video one, but without copy or save. It is used for voice, photos,
     * image-with-voice and picture books.
     */
    private void showEditSoundDialog(final ChatItem mChatItem) {
        final List<String> itemList = new ArrayList<String>();
        String recall = getResources().getString(R.string.recall);
        String delete = getString(R.string.jx_delete);
        String deleteAll = getString(R.string.jx_delete_all);
        String forward = getString(R.string.jx_forward_send);
        if (mailBox != 18) {
            itemList.add(forward);
        }
        if (canRecall(mChatItem.getSenderID(), mChatItem.getSendType())) {
            itemList.add(recall);
        }
        itemList.add(delete);
        itemList.add(deleteAll);
        DialogUtil.showListDialog(ChatActivity.this, null, itemList, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemList.get(position).equals(forward)) {
                    startForward(mChatItem);
                } else if (itemList.get(position).equals(delete)) {
                    chatCache.deleteChatItem(mChatItem);
                    mChatList.remove(mChatItem);
                    refreshList();
                } else if (itemList.get(position).equals(deleteAll)) {
                    new DelAsyncTask().execute();
                } else if (itemList.get(position).equals(recall)) {
                    recallChatItem(mChatItem);
                }
            }
        });
    }

    private boolean canRecall(String sendId, int sendType) {

        if (sendId.equals(mySelfId) && sendType == ChatState.SUCCESS.value) {
        }
        return false;
    }

    /**
     * Stores the item in forwardChatItem, which switches the send callbacks into forward mode,
     * then opens the contact picker. The chosen contact comes back through onActivityResult as
     * FORWARD_RESULT.
     */
    private void startForward(ChatItem chatItem) {
        forwardChatItem = chatItem;
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("FORWARD", true);
        mBundle.putInt(MAILBOX_PRINCIPAL, mailBox);
        mBundle.putString("Title", getString(R.string.jx_forward_send));
        IntentUtil.start_activity(ChatActivity.this, ChatLinkGroupActivity.class, FORWARD_RESULT, mBundle);
    }

    /**
     * While this is non-null, send results go to forwardSuccess instead of updating the list.
     * forwardSuccess clears it.
     */
    private ChatItem forwardChatItem;

    /**
     * Points friendItem's userId at the chosen contact so the send methods address that contact.
     * Items with ids below 1 are treated as not on the server and are uploaded again through
     * requestAddChatItem. Others are forwarded by id. Nothing happens if either the item or the
     * pick is missing.
     */
    private void forwardResult(Intent data) {
        LinkItem mLinkItem = data.getParcelableExtra("ForwardItem");
        if (forwardChatItem != null && mLinkItem != null) {
            tempFriendId = friendItem.getUserId();
            if (forwardChatItem.getChatID() < 1) {
                friendItem.setUserId(mLinkItem.getUserId());
                requestAddChatItem(forwardChatItem);
            } else {
                friendItem.setUserId(mLinkItem.getUserId());
                requestForwardChatItem(forwardChatItem);
            }
        }
    }

    /**
     * Restores the real contact id, leaves forward mode and shows the result toast. Both forward
     * request paths end here on success and on failure.
     */
    private void forwardSuccess(boolean success) {
        friendItem.setUserId(tempFriendId);
        tempFriendId = null;
        forwardChatItem = null;
        if (success) {
            Helper.toast(ChatActivity.this, "已转发");
        } else {
            Helper.toast(ChatActivity.this, "转发失败");
        }
    }

    /**
     * After confirmation, the failed item is re-dated, set to PROGRESS, saved and sent again as
     * the same object. It keeps its local id, so updateChatState can find it when the response
     * arrives.
     */
    private void afreshSend(final ChatItem item) {
        DialogUtil.showSimpleDialog(this, getString(R.string.jx_chat_send_again), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                item.setDate(Helper.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                item.setSendType(ChatState.PROGRESS.value);
                chatCache.updateChatItem(item);
                refreshList();
                requestAddChatItem(item);
            }
        });
    }

    /**
     * The request code doubles as the selection mode. Image codes allow up to 20 images, and any
     * other code picks one video.
     */
    private void seleteFile(int selectType) {
        Intent intent = new Intent();
        if (selectType == SELECT_PICTURE || selectType == SELECT_PICTURE_HOMEWORK) {
            intent.putExtra("select_type", SelectType.IMAGE.value);
            intent.putExtra("MaxNumber", 20);
        } else {
            intent.putExtra("select_type", SelectType.VIDEO.value);
        }
        intent.setClass(this, SelectPhotoActivity.class);
        startActivityForResult(intent, selectType);
    }

    /**
     * Each selected image is scaled and sent as its own message, so picking 3 images creates 3
     * rows and 3 uploads. Homework requests use CHAT_IMAGE_TASK. A video is sent with its
     * thumbnail as the preview.
     */
    private void selectFileResult(int requestCode, Intent data) {
        ChatItem tempItem;
        if (requestCode == SELECT_PICTURE || requestCode == SELECT_PICTURE_HOMEWORK) {
            ArrayList<FileItem> mFileList = data.getParcelableArrayListExtra("select_images");
            int fileType = ChatFileType.CHAT_PHOTO.value;
            if (requestCode == SELECT_PICTURE_HOMEWORK) {
                fileType = ChatFileType.CHAT_IMAGE_TASK.value;
            }

            for (FileItem mFileItem : mFileList) {
                startPhotoProcess(fileType, mFileItem.getPath());
            }

        } else if (requestCode == SELECT_VIDEO) {
            FileItem videoFile = (FileItem) data.getParcelableExtra("select_video");
            tempItem = addLocalData(ChatFileType.CHAT_VIDEO.value, videoFile.getDuration(), videoFile.getPath(),
                    getString(R.string.jx_chat_video), videoFile.getThumbnailPath());
            requestAddChatItem(tempItem);
        }
    }

    /**
     * Opens ChatImageVoiceActivity in preview mode for an existing message. It uses the same
     * request code as seleteImageVoice, so a RESULT_OK from it is also handled by
     * selectImageVoiceResult.
     */
    private void startImageVoic(ChatItem item) {
        Bundle mBundle = new Bundle();
        mBundle.putString("image_path", item.getSmallImage());
        mBundle.putString("audio_path", item.getPath());
        mBundle.putInt("audio_duration", item.getDuration());
        mBundle.putInt(ChatImageVoiceActivity.FUN_TYPE, ChatImageVoiceActivity.FUN_TYPE_PREVIEW);
        stopAutioPlay();
        IntentUtil.start_activity(this, ChatImageVoiceActivity.class, SELECT_IAMGE_VOICE, mBundle);
    }

    private void seleteImageVoice() {
        stopAutioPlay();
        Intent intent = new Intent();
        intent.setClass(this, ChatImageVoiceActivity.class);
        startActivityForResult(intent, SELECT_IAMGE_VOICE);
    }

    /**
     * The picked image is scaled into a temp file that becomes both preview and upload thumbnail.
     * The recording path and duration come from the result extras, with duration defaulting to 0.
     */
    private void selectImageVoiceResult(Intent data) {
        ChatItem tempItem;
        String imagePath = data.getStringExtra("image_path");
        String recordPath = data.getStringExtra("audio_path");
        int recordDuration = data.getIntExtra("audio_duration", 0);
        String tempPath = Helper.getTempImagePath();
        ScalePhoto.scalePhoto(imagePath, tempPath);
        tempItem = addLocalData(ChatFileType.CHAT_SOUND_IMAGE.value, recordDuration, recordPath,
                getString(R.string.jx_chat_image_voice), tempPath);
        requestAddChatItem(tempItem);
    }

    // <editor-fold desc="语音、照片等图片类数据处理">

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Routes results by request code. Video playback and image-with-voice send the finish
        // broadcast whatever the result code, while picking and forwarding act only on RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PICTURE:
            case SELECT_VIDEO:
            case SELECT_PICTURE_HOMEWORK:

                if (resultCode == RESULT_OK) {
                    selectFileResult(requestCode, data);
                }
                break;

            case PLAY_VIDEO:
                sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
                break;

            case SELECT_IAMGE_VOICE:
                sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
                if (resultCode == RESULT_OK) {
                    selectImageVoiceResult(data);
                }
                break;
            case FORWARD_RESULT:
                // 转发
                if (resultCode == RESULT_OK) {
                    forwardResult(data);
                }
                break;
        }

    }

    /**
     * The original photo is scaled into a new temp path, and only that copy is stored and
     * uploaded.
     */
    private void startPhotoProcess(int fileType, String photoPathStr) {
        String imagePath = Helper.getTempImagePath();
        ScalePhoto.scalePhoto(photoPathStr, imagePath);
        ChatItem tempItem;
        tempItem = addLocalData(fileType, 0, imagePath, getString(R.string.jx_chat_image));
        requestAddChatItem(tempItem);
    }

    // </editor-fold>

    // <editor-fold desc="实现VoiceCommentLayout监听器">

    private Recordcontainer.IPermissionListener mPermissionListener = new Recordcontainer.IPermissionListener() {

        // Starting a recording goes through microphonePermission instead of starting the recorder
        // directly.
        @Override
        public void onStartRecord() {
            microphonePermission();
        }
    };
    private Recordcontainer.IRecordListener mIRecordListener = new Recordcontainer.IRecordListener() {

        // An empty path gets a toast and an analytics event. A file that is missing or empty is
        // taken to mean recording was not permitted. Only a non-empty file becomes a voice
        // message.
        @Override
        public void onVoiceSuccess(String localPath, int duration) {
            ChatItem tempItem;
            if (TextUtils.isEmpty(localPath)) {
                Helper.toast(ChatActivity.this, getString(R.string.record_file_not_exist));
                UMengHelper.onEvent(ChatActivity.this, "record_error_time: " + duration + " path:" + localPath);
            } else {
                String audioPath = "";
                boolean permission = false;
                File file = new File(localPath);
                if (file.length() > 0 && file.exists()) {
                    permission = true;
                }
                audioPath = localPath;
                if (permission) {
                    tempItem = addLocalData(ChatFileType.CHAT_SOUND.value, duration, audioPath,
                            getString(R.string.jx_chat_audio));
                    requestAddChatItem(tempItem);
                } else {
                    Helper.toast(ChatActivity.this, getString(R.string.record_permission));
                }
            }
        }

        @Override
        public void onVoiceStart() {
            stopAutioPlay();
        }

        @Override
        public void onVoiceError(String errorInfo) {
            sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
            Helper.toast(ChatActivity.this, errorInfo);
        }

        @Override
        public void onVoiceClear() {
            sendBroadcast(new Intent("norvetra.intent.action.MUSIC_TEMP_PLAY_FINISH"));
        }
    };

    private EmojiCommentLayout.IEmojiListener emojiListener = new EmojiCommentLayout.IEmojiListener() {

        // Empty input is ignored, and text messages carry no file path.
        @Override
        public void onSendText(String result) {
            if (!TextUtils.isEmpty(result)) {
                ChatItem tempItem = addLocalData(ChatFileType.CHAT_TEXT.value, 0, null, result);
                requestAddChatItem(tempItem);
            }
        }
    };

    FunctionContainer.IFunctionListener mIFunctionListener = new FunctionContainer.IFunctionListener() {

        // Closes the panel before opening the picker for the chosen type.
        @Override
        public void onClickFunction(FunsItem mFunsItem) {
            commentLayout.reset();
            if (mFunsItem.getFileType() == ChatFileType.CHAT_PHOTO) {
                seleteFile(SELECT_PICTURE);
            } else if (mFunsItem.getFileType() == ChatFileType.CHAT_VIDEO) {
                seleteFile(SELECT_VIDEO);
            } else if (mFunsItem.getFileType() == ChatFileType.CHAT_SOUND_IMAGE) {
                seleteImageVoice();
            } else if (mFunsItem.getFileType() == ChatFileType.CHAT_IMAGE_TASK) {
                seleteFile(SELECT_PICTURE_HOMEWORK);
            }
        }
    };

    // </editor-fold>

    // <editor-fold desc="语音播放控制、通话、耳机管理">
    ChatPlayManager playManager;
    private ChatPlayManager.IPlayCallBack mIPlayCallBack = new ChatPlayManager.IPlayCallBack() {

        @Override
        public void onStopPlay() {
        }

        @Override
        public void onPlayError(String errorMsg) {
            Helper.toast(ChatActivity.this, errorMsg);
        }

        // Continues the auto-play chain. It stops playback, then scans forward from the last
        // auto-played position for the next unread voice message from the contact, and plays it
        // through its row view if that row is visible. Example: after item 3 finishes (now read),
        // item 4 is text and item 5 is unread received voice, so item 5 plays and the position
        // becomes 5. Reaching the end, or starting at -1, ends the chain with -1.
        @Override
        public void onPlayComplete() {
            Helper.log("onPlayComplete:" + isFinishing());
            if (!isFinishing()) {
                stopAutioPlay();
                if (currentPlayPosition == -1 || currentPlayPosition >= mChatList.size()) {
                    currentPlayPosition = -1;
                    return;
                }
                while (currentPlayPosition < mChatList.size()) {
                    ChatItem item = mChatList.get(currentPlayPosition);
                    if (canAutoPlay(item)) {
                        View view = mAdapter.getViewByPosition(currentPlayPosition, listView);
                        if (view instanceof ChatItemView) {
                            onClickVoice((ChatItemView) view, currentPlayPosition, item);
                        } else {
                            onClickVoice(null, currentPlayPosition, item);
                        }
                        return;
                    } else {
                        currentPlayPosition++;
                    }
                }
                currentPlayPosition = -1;
            }
        }
    };

    /**
     * A chat or mailbox push from the contact shown here triggers a server sync. Other pushes are
     * only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessageChat(PushMessage message) {
        int functionType = message.getFunctionID();
        int tabId = message.getTabID();
        String title = message.getTitle();
        message.getWebpage();
        Helper.log("JPush-onPushMessage ChatActivity-funType:" + functionType + "， tabId：" +
                tabId + "， title:" + title);
        if (FunctionType.TeacherTalk == functionType || FunctionType.PrincipalMailbox == functionType) {
            String userId = message.getUserID();
            if (userId.equals(friendItem.getUserId())) {
                requestChatList();
            }
        }
    }

    /**
     * Stores a server batch off the main thread, then reloads the first cached page on the main
     * thread.
     */
    private class ChatListSuccessTask extends AsyncTask<Integer, Integer, BaseList<ChatItem>> {
        BaseList<ChatItem> mModelList;

        public ChatListSuccessTask(BaseList<ChatItem> mChatList) {
            mModelList = mChatList;
        }

        @Override
        protected BaseList<ChatItem> doInBackground(Integer... params) {
            // lastId is taken from the batch's last element before recall notices are removed, so
            // a notice can supply it.
            ArrayList<ChatItem> itemList = mModelList.getList();
            ArrayList<ChatItem> cecallList = new ArrayList<ChatItem>();
            ChatItem recallItem;
            int lastId = -1;
            if (itemList.size() > 0) {
                lastId = itemList.get(itemList.size() - 1).getChatID();
            }
            // Recall notices are pulled out walking backwards, so removing one does not shift the
            // unvisited indices. Timestamps are then decided for the remaining rows in order.
            // Messages recalled within the same batch are rewritten before insertion.
            for (int i = itemList.size() - 1; i >= 0; i--) {
                recallItem = itemList.get(i);
                if (recallItem.getFileType() == ChatFileType.RECALL_MESSAGE.value) {
                    cecallList.add(recallItem);
                    itemList.remove(i);
                }
            }
            ChatItem tempItem;
            for (ChatItem chatItem : itemList) {
                initTimeShow(chatItem);
            }
            for (ChatItem chatItems : cecallList) {
                recallItem = chatItems;
                for (int i = itemList.size() - 1; i >= 0; i--) {
                    tempItem = itemList.get(i);
                    if (tempItem.getChatID() == recallItem.getRecallChatID()) {
                        tempItem.setFileType(ChatFileType.RECALL_MESSAGE.value);
                        if (tempItem.getSenderID().equals(mySelfId)) {
                            tempItem.setContent(getString(R.string.recall_self_str));
                        } else {
                            tempItem.setContent(String.format(getString(R.string.recall_str), friendItem.getUserName()));
                        }
                    }
                }
            }
            // Recall notices whose target is already cached rewrite that cached row instead.
            if (itemList.size() > 0) {
                chatCache.insertChatList(itemList);
            }
            if (cecallList.size() > 0) {
                for (ChatItem recallItems : cecallList) {
                    recallItem = recallItems;
                    tempItem = chatCache.getChatItemById(recallItem.getRecallChatID());
                    Helper.log("tempLast for :" + recallItem.getRecallChatID() + " tempItem:" + tempItem);
                    if (tempItem != null) {
                        tempItem.setFileType(ChatFileType.RECALL_MESSAGE.value);
                        if (tempItem.getSenderID().equals(mySelfId)) {
                            tempItem.setContent(getString(R.string.recall_self_str));
                        } else {
                            tempItem.setContent(String.format(getString(R.string.recall_str), friendItem.getUserName()));
                        }
                        chatCache.updateChatItem(tempItem);
                    }
                }
            }

            // Storing the last id moves the starting point of the next requestChatList past this
            // batch.
            if (lastId > 0) {
                int tempLastId = chatCache.updateLastId(friendItem.getUserId(), lastId);
                Helper.log("tempLast size:" + cecallList.size() + " recallItemID:" + tempLastId);

            }

            return mModelList;
        }

        /**
         * Stops the spinner and, unless the activity is finishing, reloads page 1 from the cache
         * so the list shows what was just stored.
         */
        @Override
        protected void onPostExecute(BaseList<ChatItem> result) {
            Helper.log("AsyncTaskA onPostExecute listView " + String.valueOf(listView));
            refreshLayout.setRefreshing(false);
            if (!ChatActivity.this.isFinishing()) {
                loadFirstPageData();
                mAdapter.notifyDataSetChanged();
                listView.setSelection((mChatList.size()));
            }
        }

    }

    /**
     * Request kinds that getUrlTag maps to endpoints.
     */
    private enum URLType {
        GET_LIST,
        SEND_MESSAGE,
        FORWORD;
    }

    /**
     * Decides whether a row shows its timestamp. With no previous time, the row shows it. Later
     * rows hide it while DateFormat.isInRuleTime places their date within the rule of
     * lastChatTime. lastChatTime moves only when a time is shown, so grouping is measured from the
     * last displayed time, not the previous row. Example: with lastChatTime 10:00, a 10:02 row
     * within the rule hides its time and 10:00 is kept.
     */
    private void initTimeShow(ChatItem item) {
        if (TextUtils.isEmpty(lastChatTime)) {
            lastChatTime = item.getDate();
            item.setTimeShow(true);
        } else {
            if (DateFormat.isInRuleTime(item.getDate(), lastChatTime)) {
                item.setTimeShow(false);
            } else {
                lastChatTime = item.getDate();
                item.setTimeShow(true);
            }

        }
    }

    /**
     * Shared by the cache loaders, addLocalData and ChatListSuccessTask's background work through
     * initTimeShow.
     */
    private String lastChatTime;

    /**
     * On confirm, every in-progress row for this conversation is marked FAIL in the cache before
     * leaving, so none stays in progress. Cancelling keeps the screen open.
     */
    private void unSendMessage(final ArrayList<ChatItem> itemList) {
        DialogUtil.showSureDialog(ChatActivity.this, getString(R.string.jx_unsend_message),
                new DialogUtil.AlertDialogListener() {

                    @Override
                    public void onSureClick() {
                        chatCache.updateChatItemState(itemList, ChatState.FAIL.value);
                        finishActivity();
                    }

                    @Override
                    public void onClearClick() {
                    }
                });
    }

    /**
     * Returns whether any message was created, plus the contact id. It calls super.onBackPressed
     * to bypass this class's onBackPressed, which would otherwise check pending messages again.
     */
    private void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("GroupSuccess", groupSuccess);
        intent.putExtra("friendId", friendItem.getUserId());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        finish();
    }

    /**
     * Back first closes the function panel if it is open. Otherwise it looks in the cache for
     * messages to this contact still in PROGRESS, and asks before leaving if there are any.
     */
    @Override
    public void onBackPressed() {
        if (commentLayout.isFunShown()) {
            commentLayout.reset();
        } else {

            ArrayList<ChatItem> itemList = chatCache.queryPrgressChatItem(mySelfId, friendItem.getUserId(),
                    ChatState.PROGRESS.value);
            if (itemList != null && itemList.size() > 0) {
                unSendMessage(itemList);
            } else {
                finishActivity();
            }

        }
    }

    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Proximity readings are acted on only while NORMAL_STATE says no wired headset is plugged in.
     * A reading at the sensor's maximum range restores the default audio mode and hides the shade.
     * A closer reading while audio plays switches audioUtil to setSpeakerphoneMode and shows the
     * blank shade dialog, which touching outside does not close.
     */
    SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent arg0) {
            if (NORMAL_STATE) {
                float range = arg0.values[0];
                if (range >= mSensor.getMaximumRange()) {
                    // normal模式
                    audioUtil.defaultAudioMode();
                    if (mShadeDialog.isShowing()) {
                        mShadeDialog.dismiss();
                    }
                } else {
                    // speaker模式
                    if (playManager.isPlaying()) {
                        if (!mShadeDialog.isShowing()) {
                            audioUtil.setSpeakerphoneMode();
                            mShadeDialog.show();
                        }
                    }

                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }
    };

    /**
     * Cancels this activity's requests and, in group mode, deletes the cached rows between this
     * user and the group's id. It then stops audio, closes the cache, and removes the receiver and
     * EventBus registration made by registerHeadsetPlug.
     */
    @Override
    protected void onDestroy() {
        IhimeeClient.cancel(this);
        if (group) {
            chatCache.deleteChatItem(mySelfId, friendItem.getUserId());
        }
        playManager.stopPlayAudio();
        chatCache.close();
        Helper.hideInputMethod(this);
        unregisterReceiver(headsetReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Static, so all instances share it. It is true until a headset broadcast reports a state
     * other than 0, which marks a plugged headset.
     */
    private static boolean NORMAL_STATE = true;
    /**
     * Blank dialog shown over the screen during proximity playback, created once in initSensor.
     */
    private Dialog mShadeDialog;

    /**
     * The proximity listener is registered only while the screen is resumed, and each resume
     * starts from the default audio mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(mSensorEventListener, mSensor, 3);
        audioUtil.defaultAudioMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mSensorEventListener);
        stopAutioPlay();
        audioUtil.defaultAudioMode();
    }

    /**
     * The shade dialog and proximity sensor are created once, guarded by the null check, but
     * registerHeadsetPlug runs on every call, so this should be called once.
     */
    private void initSensor() {
        if (mShadeDialog == null) {
            mShadeDialog = new Dialog(this, R.style.myDialog);
            mShadeDialog.setCanceledOnTouchOutside(false);
            mShadeDialog.setContentView(new View(this));
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        registerHeadsetPlug();
    }

    /**
     * Also subscribes this activity to EventBus for push messages. Both registrations are undone
     * in onDestroy.
     */
    private void registerHeadsetPlug() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
        EventBus.getDefault().register(this);
    }

    /**
     * Tracks wired-headset plug events in NORMAL_STATE. Null context or intent is ignored.
     */
    BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            Helper.log("Receiver.getAction():" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                NORMAL_STATE = intent.getIntExtra("state", 0) == 0;
            }
        }

    };

    /**
     * During voice playback, the volume keys adjust through audioUtil and the event is consumed.
     * Otherwise the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && playManager.isPlaying()) {
            audioUtil.adJustLower();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && playManager.isPlaying()) {
            audioUtil.adJustRaise();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    // </editor-fold>

    private CustomProgressDialog mVideoDialog;

    /**
     * mVideoDialog is the single progress dialog shared by video uploads, video saves and
     * picture-book downloads. The first call creates it and binds its cancel action to that call's
     * url. Later calls only change the title while it is showing. Cancelling stops the matching
     * tasks in both INorvetraDownload and ChatPictureBookManager.
     */
    private void showDialogView(final String title, final String url) {
        if (mVideoDialog == null) {
            mVideoDialog = new CustomProgressDialog(this, R.style.myDialog);
            mVideoDialog.setCanceledOnTouchOutside(false);
            mVideoDialog.setTitle(title);
            mVideoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Helper.log("onProgress onCancel");
                    INorvetraDownload.getInstance().cancel(url);
                    ChatPictureBookManager.getInstance().cancel(url);
                    removeDialog();
                }
            });
            mVideoDialog.show();
        } else {
            if (mVideoDialog.isShowing()) {
                mVideoDialog.setTitle(title);
            }
        }
    }

    /**
     * Same single-dialog behaviour as showDialogView, but cancelling stops only the
     * INorvetraDownload task for the send endpoint.
     */
    private void showUploadProgressDialog(final String title, final String url) {
        if (mVideoDialog == null) {
            mVideoDialog = new CustomProgressDialog(this, R.style.myDialog);
            mVideoDialog.setCanceledOnTouchOutside(false);
            mVideoDialog.setTitle(title);
            mVideoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Helper.log("onProgress onCancel");
                    INorvetraDownload.getInstance().cancel(url);
                    removeDialog();
                }
            });
            mVideoDialog.show();
        } else {
            if (mVideoDialog.isShowing()) {
                mVideoDialog.setTitle(title);
            }
        }
    }

    /**
     * Dismissing and nulling lets the next show call create a fresh dialog with a new cancel
     * target.
     */
    private void removeDialog() {
        if (mVideoDialog != null) {
            mVideoDialog.dismiss();
            mVideoDialog = null;
        }
    }

    /**
     * If the video is already saved at its local path, only that path is reported. Otherwise the
     * video is downloaded there, and playVideo will then prefer the saved copy.
     */
    private void downVideo(final ChatItem mChatItem) {
        String localPath = Helper.getMediaPathOfVideo(mChatItem.getPath());
        File file = new File(localPath);
        if (file.exists()) {
            Helper.toast(this, getString(R.string.file_save_path) + localPath);
        } else {
            INorvetraDownload.getInstance().download(mChatItem.getPath(), localPath, new INorvetraDownloadListener() {
                int percent = 0;

                @Override
                public void onStart() {
                    super.onStart();
                    String percent = String.format(getString(R.string.download_percent), 0);
                    showDialogView(percent, mChatItem.getPath());
                }

                @Override
                public void onProgress(float progress) {
                    super.onProgress(progress);
                    int tempP = (int) (progress * 100);
                    // The dialog is updated only when the whole percent rises. Progress 0.421 and
                    // 0.428 both give 42, so the second does nothing.
                    if (tempP > percent) {
                        percent = tempP;
                        String percentStr = String.format(getString(R.string.download_percent), percent);
                        showDialogView(percentStr, mChatItem.getPath());
                    }
                }

                @Override
                public void onSuccess(String tagUrl) {
                    super.onSuccess(tagUrl);
                    removeDialog();
                    // A media-scanner broadcast for the saved file lets other apps find the new
                    // video.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(localPath));
                    intent.setData(uri);
                    sendBroadcast(intent);
                    Helper.toast(ChatActivity.this, getString(R.string.file_save_path) + tagUrl);
                }

                @Override
                public void onFailure() {
                    super.onFailure();
                    removeDialog();
                    Helper.toast(ChatActivity.this, getString(R.string.download_failure));
                }
            });
        }
    }
}
