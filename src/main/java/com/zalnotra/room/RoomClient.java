package com.zalnotra.room;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.interfaces.JoinmeetingCallBack;
import com.zalnotra.interfaces.MeetingNotify;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Joins a classroom. The room server named by the map's host and port checks the room (serial,
 * password, role) at /ClientAPI/checkroom and answers a code, which goes to JoinmeetingCallBack.
 * Once in, the client asks the server every second for what happened in the room
 * (/ClientAPI/roomevents): users coming and going, class begin and end, kick-outs (to
 * MeetingNotify) and signalling for the media (to TKRoomManager, answered through
 * /ClientAPI/signal).
 */
public class RoomClient implements TKRoomManager.Signaller {
    private static final String TAG = "RoomClient";
    private static final int POLL_INTERVAL_MS = 1000;
    /** Failed polls in a row after which the server counts as unreachable (one warning). */
    private static final int POLL_FAILURES_WARNING = 5;

    /** Host of the classroom server. */
    public static String webServer = "global.classroom.example";

    private static RoomClient mInstance;

    private JoinmeetingCallBack joinCallBack;
    private MeetingNotify meetingNotify;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String baseUrl;
    private String serial;
    private String peerId;
    private long lastEvent;
    private int pollFailures;
    /** Bumped on every room taken and left, so the polls of an earlier room stop. */
    private int session;
    /** Bumped on every join request, so only the answer to the latest one counts. */
    private int joinRequest;

    public static synchronized RoomClient getInstance() {
        if (mInstance == null) {
            mInstance = new RoomClient();
        }
        return mInstance;
    }

    public void regiestInterface(JoinmeetingCallBack callBack, MeetingNotify notify) {
        joinCallBack = callBack;
        meetingNotify = notify;
    }

    /**
     * Map keys: host, port, serial, nickname, clientType, servername, userrole (0 teacher,
     * 2 student) and, for a room with a password, password.
     */
    public void joinRoom(final Activity activity, Map<String, Object> map) {
        Object host = map.get("host");
        if (host == null || String.valueOf(host).isEmpty()) {
            report(-1);
            return;
        }
        Object port = map.get("port");
        final String base = "http://" + host + (port != null ? ":" + port : "");
        final String roomSerial = valueOf(map.get("serial"));
        final String nickname = valueOf(map.get("nickname"));
        final int role = map.get("userrole") instanceof Number ? ((Number) map.get("userrole")).intValue() : 2;
        Map<String, String> params = new HashMap<>();
        params.put("serial", roomSerial);
        params.put("password", valueOf(map.get("password")));
        params.put("userrole", String.valueOf(role));
        params.put("nickname", nickname);
        params.put("clientType", valueOf(map.get("clientType")));
        params.put("servername", valueOf(map.get("servername")));
        final int request = ++joinRequest;
        OkHttpUtils.post().url(base + "/ClientAPI/checkroom").params(params).tag(this).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "checkroom failed", e);
                        if (request == joinRequest) {
                            report(-1);
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (request != joinRequest) {
                            return;
                        }
                        int result;
                        JSONObject json;
                        try {
                            json = new JSONObject(response);
                            result = json.getInt("result");
                        } catch (JSONException e) {
                            report(101);
                            return;
                        }
                        if (result == 0) {
                            final int joinSession = ++session;
                            RoomUser me = new RoomUser();
                            me.peerId = json.optString("peerid");
                            me.nickName = nickname;
                            me.role = role;
                            baseUrl = base;
                            serial = roomSerial;
                            peerId = me.peerId;
                            lastEvent = json.optLong("since");
                            pollFailures = 0;
                            TKRoomManager room = TKRoomManager.getInstance();
                            room.joinRoom(activity, roomSerial, me, RoomClient.this);
                            JSONArray others = json.optJSONArray("users");
                            for (int i = 0; others != null && i < others.length(); i++) {
                                room.addUser(userOf(others.optJSONObject(i)));
                            }
                            room.setClassBegin(json.optBoolean("classbegin"));
                            if (role == 0) {
                                // The teacher's camera and microphone go to the class.
                                room.publish();
                            }
                            schedulePoll(joinSession);
                        }
                        report(result);
                    }
                });
    }

    /** Sends a signalling message through the room server. */
    @Override
    public void sendSignal(String to, String type, String data) {
        if (baseUrl == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("serial", serial);
        params.put("from", peerId);
        params.put("to", to);
        params.put("type", type);
        params.put("data", data);
        OkHttpUtils.post().url(baseUrl + "/ClientAPI/signal").params(params).tag(this).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "signal failed", e);
                    }

                    @Override
                    public void onResponse(String response) {
                    }
                });
    }

    private void leave() {
        session++;
        baseUrl = null;
        TKRoomManager.getInstance().leaveRoom();
    }

    private void schedulePoll(final int pollSession) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pollSession == session) {
                    poll(pollSession);
                }
            }
        }, POLL_INTERVAL_MS);
    }

    private void poll(final int pollSession) {
        Map<String, String> params = new HashMap<>();
        params.put("serial", serial);
        params.put("peerid", peerId);
        params.put("since", String.valueOf(lastEvent));
        OkHttpUtils.get().url(baseUrl + "/ClientAPI/roomevents").params(params).tag(this).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (pollSession != session) {
                            return;
                        }
                        if (++pollFailures == POLL_FAILURES_WARNING && meetingNotify != null) {
                            meetingNotify.onWarning(RoomVariable.Warning_ServerUnreachable);
                        }
                        schedulePoll(pollSession);
                    }

                    @Override
                    public void onResponse(String response) {
                        if (pollSession != session) {
                            return;
                        }
                        pollFailures = 0;
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("result") != 0) {
                                // The room or this user is gone from the server.
                                leave();
                                return;
                            }
                            JSONArray events = json.getJSONArray("events");
                            for (int i = 0; i < events.length() && pollSession == session; i++) {
                                JSONObject event = events.getJSONObject(i);
                                lastEvent = Math.max(lastEvent, event.getLong("seq"));
                                dispatch(event);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "bad roomevents answer", e);
                        }
                        if (pollSession == session) {
                            schedulePoll(pollSession);
                        }
                    }
                });
    }

    private void dispatch(JSONObject event) throws JSONException {
        String type = event.getString("type");
        TKRoomManager room = TKRoomManager.getInstance();
        if ("classbegin".equals(type)) {
            room.setClassBegin(true);
            if (meetingNotify != null) {
                meetingNotify.onClassBegin();
            }
        } else if ("classover".equals(type)) {
            room.setClassBegin(false);
            if (meetingNotify != null) {
                meetingNotify.onClassDismiss();
            }
        } else if ("kickout".equals(type)) {
            leave();
            if (meetingNotify != null) {
                meetingNotify.onKickOut(event.getInt("reason"));
            }
        } else if ("userjoined".equals(type)) {
            room.addUser(userOf(event.getJSONObject("user")));
        } else if ("userleft".equals(type)) {
            room.removeUser(event.getString("peerid"));
        } else if ("signal".equals(type)) {
            room.onSignal(event.getString("from"), event.getString("signaltype"), event.getString("data"));
        }
    }

    private void report(int code) {
        if (joinCallBack != null) {
            joinCallBack.callBack(code);
        }
    }

    private static RoomUser userOf(JSONObject json) {
        RoomUser user = new RoomUser();
        if (json != null) {
            user.peerId = json.optString("peerid");
            user.nickName = json.optString("nickname");
            user.role = json.optInt("role", 2);
            user.publishState = json.optInt("publishstate");
            user.hasVideo = json.optBoolean("hasvideo");
            user.hasAudio = json.optBoolean("hasaudio");
        }
        return user;
    }

    private static String valueOf(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
