package com.velmeren.media;

import android.util.Log;

import com.velmeren.media.entity.IceState;
import com.velmeren.media.entity.TKIceCandidate;
import com.velmeren.room.TKBaseStatsReport;

import org.tkwebrtc.DataChannel;
import org.tkwebrtc.IceCandidate;
import org.tkwebrtc.MediaConstraints;
import org.tkwebrtc.MediaStream;
import org.tkwebrtc.PeerConnection;
import org.tkwebrtc.SdpObserver;
import org.tkwebrtc.SessionDescription;
import org.tkwebrtc.StatsObserver;
import org.tkwebrtc.StatsReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One WebRTC connection, named by its connection id (the peer id of the stream it carries). It makes
 * and applies the SDP, keeps the stream it sends (local) or receives (remote) and its data channels,
 * and turns the engine's callbacks into Observer calls carrying the connection id.
 */
public class TKPeerConnection implements PeerConnection.Observer, SdpObserver, StatsObserver {
    private static final String TAG = "TKPeerConnection";

    private final String connectionId;
    private final boolean isLocal;
    private PeerConnection pc;
    private MediaStream mediaStream;
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private final ConcurrentHashMap<String, DataChannel> dataChannels = new ConcurrentHashMap<>();
    private CountDownLatch remoteSet;
    private String remoteSetError;
    /** Reports gathered since the last AVStatePackaged, with the bytes counted at the last one. */
    private final ArrayList<TKBaseStatsReport> reports = new ArrayList<>();
    private final HashMap<String, Long> lastBytes = new HashMap<>();
    private final HashMap<String, Double> lastTime = new HashMap<>();

    public TKPeerConnection(String connectionId, boolean isLocal) {
        this.connectionId = connectionId;
        this.isLocal = isLocal;
    }

    void setPc(PeerConnection pc) {
        this.pc = pc;
    }

    public PeerConnection getPc() {
        return pc;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public MediaStream getMediaStream() {
        return mediaStream;
    }

    public void setMediaStream(MediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    public void addObserver(Observer observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void createOffer(MediaConstraints sdpConstraints) {
        pc.createOffer(this, sdpConstraints);
    }

    public void createAnswer(MediaConstraints sdpConstraints) {
        pc.createAnswer(this, sdpConstraints);
    }

    public void setRemoteDescription(SessionDescription sdp) {
        pc.setRemoteDescription(this, sdp);
    }

    /**
     * Returns once the remote description is applied (or failed), waiting at most 5 s.
     */
    public void setRemoteDescriptionSync(SessionDescription sdp) {
        remoteSet = new CountDownLatch(1);
        remoteSetError = null;
        pc.setRemoteDescription(this, sdp);
        try {
            if (!remoteSet.await(5, TimeUnit.SECONDS)) {
                onError("Timed out setting the remote description of " + connectionId);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (remoteSetError != null) {
            Log.e(TAG, remoteSetError);
        }
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        if (!pc.addIceCandidate(candidate)) {
            onError("Cannot add ice candidate to " + connectionId);
        }
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = pc.createDataChannel(label, init);
        registerChannel(channel);
        return channel;
    }

    public DataChannel getDataChannel(String label) {
        return dataChannels.get(label);
    }

    /**
     * Starts counting afresh, so the next stats round does not take the bytes from before an attach
     * or detach into its bitrate.
     */
    public void reSet() {
        synchronized (reports) {
            lastBytes.clear();
            lastTime.clear();
        }
    }

    /**
     * Sends the reports gathered in the last round to the observers and starts a new round. Called
     * before each round of getStats.
     */
    public void AVStatePackaged() {
        ArrayList<TKBaseStatsReport> round;
        synchronized (reports) {
            if (reports.isEmpty()) {
                return;
            }
            round = new ArrayList<>(reports);
            reports.clear();
        }
        HashMap<String, Object> outData = new HashMap<>();
        for (TKBaseStatsReport r : round) {
            String kind = r.values.get("mediaType");
            if (kind == null) {
                continue;
            }
            if (r.values.containsKey("bitrate")) {
                outData.put(kind + "_bitrate", Long.valueOf(r.values.get("bitrate")));
            }
            if ("video".equals(kind)) {
                outData.put("video_width", intOf(r, "googFrameWidthSent", "googFrameWidthReceived"));
                outData.put("video_height", intOf(r, "googFrameHeightSent", "googFrameHeightReceived"));
            }
        }
        for (Observer o : observers) {
            o.onComplete(round, connectionId, outData);
        }
    }

    public void close() {
        for (DataChannel c : dataChannels.values()) {
            c.unregisterObserver();
            c.close();
        }
        dataChannels.clear();
        if (pc != null) {
            pc.close();
        }
    }

    // SdpObserver

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        pc.setLocalDescription(this, sdp);
        for (Observer o : observers) {
            if (sdp.type == SessionDescription.Type.OFFER) {
                o.onLocalSdpOfferGenerated(sdp.description, connectionId);
            } else {
                o.onLocalSdpAnswerGenerated(sdp.description, connectionId);
            }
        }
    }

    @Override
    public void onSetSuccess() {
        if (remoteSet != null) {
            remoteSet.countDown();
        }
    }

    @Override
    public void onCreateFailure(String error) {
        onError("Create SDP of " + connectionId + " failed: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        remoteSetError = error;
        if (remoteSet != null) {
            remoteSet.countDown();
        }
        onError("Set SDP of " + connectionId + " failed: " + error);
    }

    // PeerConnection.Observer

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        IceState state = IceState.valueOf(newState.name());
        for (Observer o : observers) {
            o.onIceStatusChanged(state, connectionId);
        }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        TKIceCandidate c = new TKIceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp);
        for (Observer o : observers) {
            o.onIceCandidate(c, connectionId);
        }
    }

    @Override
    public void onAddStream(MediaStream stream) {
        // A local connection keeps the stream it sends.
        if (!isLocal) {
            mediaStream = stream;
        }
        for (Observer o : observers) {
            o.onRemoteStreamAdded(stream, this);
        }
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        if (mediaStream == stream) {
            mediaStream = null;
        }
        for (Observer o : observers) {
            o.onRemoteStreamRemoved(stream, this);
        }
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        registerChannel(dataChannel);
        for (Observer o : observers) {
            o.onDataChannel(dataChannel, this);
        }
    }

    // StatsObserver

    /**
     * Adds a bitrate (bits per second since the last report of the same track) to each report, and
     * passes audio levels on as onAudioVolume.
     */
    @Override
    public void onComplete(StatsReport[] statsReports) {
        for (StatsReport report : statsReports) {
            HashMap<String, String> values = new HashMap<>();
            for (StatsReport.Value v : report.values) {
                values.put(v.name, v.value);
            }
            String bytes = values.containsKey("bytesSent") ? values.get("bytesSent") : values.get("bytesReceived");
            if (bytes != null) {
                long b = Long.parseLong(bytes);
                synchronized (reports) {
                    Long prevBytes = lastBytes.get(report.id);
                    Double prevTime = lastTime.get(report.id);
                    if (prevBytes != null && prevTime != null && report.timestamp > prevTime) {
                        values.put("bitrate", String.valueOf((long) ((b - prevBytes) * 8000 / (report.timestamp - prevTime))));
                    }
                    lastBytes.put(report.id, b);
                    lastTime.put(report.id, report.timestamp);
                }
            }
            String level = values.containsKey("audioInputLevel") ? values.get("audioInputLevel") : values.get("audioOutputLevel");
            if (level != null) {
                for (Observer o : observers) {
                    o.onAudioVolume(connectionId, Integer.parseInt(level));
                }
            }
            synchronized (reports) {
                reports.add(new TKBaseStatsReport(report.id, report.type, report.timestamp, values));
            }
        }
    }

    private void registerChannel(final DataChannel channel) {
        if (channel == null) {
            return;
        }
        dataChannels.put(channel.label(), channel);
        channel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long previousAmount) {
                for (Observer o : observers) {
                    o.onBufferedAmountChange(previousAmount, TKPeerConnection.this, channel);
                }
            }

            @Override
            public void onStateChange() {
                for (Observer o : observers) {
                    o.onStateChange(TKPeerConnection.this, channel);
                }
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                for (Observer o : observers) {
                    o.onMessage(buffer, TKPeerConnection.this, channel);
                }
            }
        });
    }

    private void onError(String error) {
        Log.e(TAG, error);
        for (Observer o : observers) {
            o.onPeerConnectionError(error);
        }
    }

    private static int intOf(TKBaseStatsReport r, String a, String b) {
        String v = r.values.containsKey(a) ? r.values.get(a) : r.values.get(b);
        return v == null ? 0 : Integer.parseInt(v);
    }

    public interface Observer {
        void onLocalSdpOfferGenerated(String localSdpOffer, String connectionId);
        void onLocalSdpAnswerGenerated(String localSdpAnswer, String connectionId);
        void onIceCandidate(TKIceCandidate localIceCandidate, String connectionId);
        void onIceStatusChanged(IceState state, String connectionId);
        void onRemoteStreamAdded(MediaStream stream, TKPeerConnection connection);
        void onRemoteStreamRemoved(MediaStream stream, TKPeerConnection connection);
        void onPeerConnectionError(String error);
        void onAudioVolume(String streamId, int volume);
        void onComplete(ArrayList<TKBaseStatsReport> reports, String streamId, HashMap<String, Object> outData);
        void onAudioData(String streamId, byte[] audioData, int bitsPerSample, int sampleRate,
                         int numberOfChannels, int numberOfFrames);
        void onDataChannel(DataChannel dataChannel, TKPeerConnection connection);
        void onBufferedAmountChange(long l, TKPeerConnection connection, DataChannel dataChannel);
        void onStateChange(TKPeerConnection connection, DataChannel dataChannel);
        void onMessage(DataChannel.Buffer buffer, TKPeerConnection connection, DataChannel dataChannel);
    }
}
