package com.velmeren.room;

import android.content.Context;
import android.util.Log;

import com.velmeren.media.TKMediaConfiguration;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.media.entity.IceState;
import com.velmeren.media.entity.TKIceCandidate;

import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SessionDescription;
import org.tkwebrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room this client is in: its serial, its users and the media engine. Streams are set up by
 * SDP and ICE messages that travel through the room server (onSignal in, Signaller out); each
 * connection is named by the peer id of the user whose stream it carries.
 */
public class TKRoomManager implements TKMediaEngine.Observer {
    private static final String TAG = "TKRoomManager";
    /** mediaType handed to the engine for a user's camera video. */
    private static final int MEDIA_TYPE_CAMERA = 0;

    /** Sends a signalling message to another user of the room; to "" means everyone else. */
    public interface Signaller {
        void sendSignal(String to, String type, String data);
    }

    private static TKRoomManager mInstance;

    private String serial;
    private RoomUser mySelf;
    private final ConcurrentHashMap<String, RoomUser> users = new ConcurrentHashMap<>();
    private TKMediaEngine mediaEngine;
    private Signaller signaller;
    private boolean classBegin;

    public static synchronized TKRoomManager getInstance() {
        if (mInstance == null) {
            mInstance = new TKRoomManager();
        }
        return mInstance;
    }

    /**
     * Takes the room the server let this client into, leaving any room held before, and starts the
     * media engine with the local camera and microphone.
     */
    public synchronized void joinRoom(Context context, String serial, RoomUser mySelf, Signaller signaller) {
        leaveRoom();
        this.serial = serial;
        this.mySelf = mySelf;
        this.signaller = signaller;
        users.put(mySelf.peerId, mySelf);
        mediaEngine = new TKMediaEngine(new TKMediaConfiguration(), context.getApplicationContext(), this,
                mySelf.peerId, null);
        mediaEngine.initialize();
    }

    public synchronized void leaveRoom() {
        if (mediaEngine != null) {
            mediaEngine.close();
            mediaEngine = null;
        }
        users.clear();
        serial = null;
        mySelf = null;
        signaller = null;
        classBegin = false;
    }

    public String getRoomSerial() {
        return serial;
    }

    public RoomUser getMySelf() {
        return mySelf;
    }

    public RoomUser getUser(String peerId) {
        return users.get(peerId);
    }

    public void addUser(RoomUser user) {
        users.put(user.peerId, user);
    }

    /** The user left: its connection is closed. */
    public void removeUser(String peerId) {
        users.remove(peerId);
        if (mediaEngine != null) {
            mediaEngine.closeConnection(peerId);
        }
    }

    public boolean isClassBegin() {
        return classBegin;
    }

    public void setClassBegin(boolean classBegin) {
        this.classBegin = classBegin;
    }

    /**
     * Shows the user's camera video in view. A view attached before the user's stream arrives
     * shows it once it does.
     */
    public void playVideo(String peerId, SurfaceViewRenderer view, RendererCommon.ScalingType scalingType) {
        if (mediaEngine == null || peerId == null || view == null) {
            return;
        }
        mediaEngine.attachRendererToPeer(view, peerId, scalingType, MEDIA_TYPE_CAMERA);
    }

    /**
     * A signalling message from another user: "offer" (its stream), "answer" (to this client's
     * offer) or "candidate" (JSON with sdpMid, sdpMLineIndex, candidate and the connection it
     * belongs to as the sender names it).
     */
    public void onSignal(String from, String type, String data) {
        if (mediaEngine == null || from == null || data == null) {
            return;
        }
        if ("offer".equals(type)) {
            RoomUser user = users.get(from);
            if (user != null) {
                user.hasAudio = data.contains("m=audio");
                user.hasVideo = data.contains("m=video");
                user.publishState = (user.hasAudio ? 1 : 0) + (user.hasVideo ? 2 : 0);
            }
            mediaEngine.processOffer(new SessionDescription(SessionDescription.Type.OFFER, data), from);
        } else if ("answer".equals(type)) {
            mediaEngine.processAnswer(new SessionDescription(SessionDescription.Type.ANSWER, data), mySelf.peerId);
        } else if ("candidate".equals(type)) {
            try {
                JSONObject json = new JSONObject(data);
                // The sender's own connection carries its stream, which is ours under its id;
                // a connection the sender named after us carries our stream.
                String connection = mySelf.peerId.equals(json.optString("connection")) ? mySelf.peerId : from;
                mediaEngine.addRemoteIceCandidate(new TKIceCandidate(json.getString("sdpMid"),
                        json.getInt("sdpMLineIndex"), json.getString("candidate")), connection);
            } catch (JSONException e) {
                Log.e(TAG, "Bad candidate from " + from, e);
            }
        }
    }

    /** Offers this client's camera and microphone to the other users. */
    public void publish() {
        if (mediaEngine != null && mySelf != null) {
            mediaEngine.generateOffer(mySelf.peerId, true, true, true);
        }
    }

    private void send(String to, String type, String data) {
        Signaller s = signaller;
        if (s != null) {
            s.sendSignal(to, type, data);
        }
    }

    // TKMediaEngine.Observer

    @Override
    public void onInitialize() {
        TKMediaEngine engine = mediaEngine;
        if (engine != null) {
            engine.startLocalMedia();
        }
    }

    @Override
    public void onLocalSdpOfferGenerated(String localSdpOffer, String connectionId) {
        send("", "offer", localSdpOffer);
    }

    @Override
    public void onLocalSdpAnswerGenerated(String localSdpAnswer, String connectionId) {
        send(connectionId, "answer", localSdpAnswer);
    }

    @Override
    public void onIceCandidate(TKIceCandidate candidate, String connectionId) {
        JSONObject json = new JSONObject();
        try {
            json.put("sdpMid", candidate.sdpMid);
            json.put("sdpMLineIndex", candidate.sdpMLineIndex);
            json.put("candidate", candidate.sdp);
            json.put("connection", connectionId);
        } catch (JSONException e) {
            return;
        }
        RoomUser me = mySelf;
        send(me != null && connectionId.equals(me.peerId) ? "" : connectionId, "candidate", json.toString());
    }

    @Override
    public void onIceStatusChanged(IceState state, String connectionId) {
        Log.d(TAG, "ICE " + connectionId + ": " + state);
    }

    @Override
    public void onPeerConnectionError(String error) {
        Log.e(TAG, error);
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onAudioVolume(String streamId, int audioLevel) {
    }

    @Override
    public void onComplete(ArrayList<TKBaseStatsReport> report, String steamId, HashMap<String, Object> outDataType) {
    }

    @Override
    public void onSendNetState() {
    }

    @Override
    public void onFirstVideoFrame(String steamId, int width, int height, int type) {
        RoomUser user = users.get(steamId);
        if (user != null) {
            user.hasVideo = true;
        }
    }

    @Override
    public void onAudioData(String steamId, byte[] audioData, int bitsPerSample, int sampleRate,
                            int numberOfChannels, int numberOfFrames) {
    }

    @Override
    public boolean onRenderVideoFrame(TKVideoFrame frame, String steamId, int type) {
        return false;
    }
}
