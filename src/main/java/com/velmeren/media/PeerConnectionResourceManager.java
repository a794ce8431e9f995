package com.velmeren.media;

import android.util.Log;

import com.velmeren.utils.LooperExecutor;

import org.tkwebrtc.AudioTrack;
import org.tkwebrtc.MediaConstraints;
import org.tkwebrtc.PeerConnectionFactory;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the engine's connections by connection id.
 */
public class PeerConnectionResourceManager {
    private static final String TAG = "PCResourceManager";

    private final PeerConnectionFactory factory;
    private final TKMediaEngine.NBMPeerConnectionParameters peerConnectionParameters;
    private final LooperExecutor executor;
    private final String localId;
    private final ConcurrentHashMap<String, TKPeerConnection> connections = new ConcurrentHashMap<>();

    public PeerConnectionResourceManager(PeerConnectionFactory factory,
                                         TKMediaEngine.NBMPeerConnectionParameters peerConnectionParameters,
                                         LooperExecutor executor, String localId) {
        this.factory = factory;
        this.peerConnectionParameters = peerConnectionParameters;
        this.executor = executor;
        this.localId = localId;
    }

    /**
     * isLocal is true for the connection that sends this client's own stream.
     */
    public TKPeerConnection createPeerConnection(TKMediaEngine.SignalingParameters signalingParameters,
                                                 MediaConstraints pcConstraints, String connectionId,
                                                 boolean isLocal) {
        Log.d(TAG, "Create peer connection " + connectionId + (isLocal ? " (local)" : ""));
        TKPeerConnection connection = new TKPeerConnection(connectionId, isLocal || connectionId.equals(localId));
        connection.setPc(factory.createPeerConnection(pcConstraints, connection));
        connections.put(connectionId, connection);
        return connection;
    }

    public TKPeerConnection getConnection(String connectionId) {
        return connectionId == null ? null : connections.get(connectionId);
    }

    public Collection<TKPeerConnection> getConnections() {
        return connections.values();
    }

    public void closeConnection(String connectionId) {
        TKPeerConnection connection = connections.remove(connectionId);
        if (connection != null) {
            connection.close();
        }
    }

    public void closeAllConnections() {
        for (String id : connections.keySet()) {
            closeConnection(id);
        }
    }

    /** volume from 0 to 10, as the engine's audio track takes it. */
    public void setRemoteStreamAudioVolume(String connectionId, double volume) {
        AudioTrack track = remoteAudioTrack(connectionId);
        if (track != null) {
            track.setVolume(volume);
        }
    }

    public void setEnableRemoteStreamAudio(String connectionId, boolean enable) {
        AudioTrack track = remoteAudioTrack(connectionId);
        if (track != null) {
            track.setEnabled(enable);
        }
    }

    private AudioTrack remoteAudioTrack(String connectionId) {
        TKPeerConnection connection = getConnection(connectionId);
        if (connection == null || connection.isLocal() || connection.getMediaStream() == null
                || connection.getMediaStream().audioTracks.isEmpty()) {
            return null;
        }
        return connection.getMediaStream().audioTracks.get(0);
    }
}
