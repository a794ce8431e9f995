// Stand-in for the WebRTC media engine's org.tkwebrtc.PeerConnection. Offers and answers are SDP text
// built from the connection's local streams and data channels; a remote description's
// "a=ssrc:<n> msid:<stream> <track>" lines become remote streams (onAddStream / onRemoveStream).
// Setting a local description yields one host candidate per media section. There is no network: when
// the remote SDP comes from another connection in this process (matched by the o= session id), the two
// are linked, so the sender's video frames reach the receiver's remote tracks and data channels of the
// same label are paired. ICE goes CHECKING then CONNECTED once both descriptions are set and the peer
// is linked or a remote candidate was added.
package org.tkwebrtc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public interface Observer {
        void onIceConnectionChange(IceConnectionState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);
    }

    private static final Map<String, PeerConnection> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_PORT = new AtomicInteger(50000);
    private static final Random RANDOM = new Random();

    private final Observer observer;
    private final String sessionId;
    private int sdpVersion = 1;
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final List<DataChannel> dataChannels = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final Set<PeerConnection> links = new CopyOnWriteArraySet<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;

    PeerConnection(Observer observer) {
        this.observer = observer;
        this.sessionId = String.valueOf(Math.abs(RANDOM.nextLong()));
        SESSIONS.put(sessionId, this);
    }

    public boolean addStream(MediaStream stream) {
        if (stream == null || localStreams.contains(stream)) {
            return false;
        }
        localStreams.add(stream);
        for (PeerConnection p : links) {
            p.connectMediaFrom(this);
        }
        return true;
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
        for (PeerConnection p : links) {
            p.disconnectMediaFrom(stream);
        }
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label, init);
        dataChannels.add(channel);
        for (PeerConnection p : links) {
            pairChannels(this, p);
        }
        return channel;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (iceState == IceConnectionState.CLOSED) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
            return;
        }
        boolean audio = hasTrack("audio") || !"false".equals(get(constraints, "OfferToReceiveAudio"));
        boolean video = hasTrack("video") || !"false".equals(get(constraints, "OfferToReceiveVideo"));
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                buildSdp(audio, video, !dataChannels.isEmpty())));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SessionDescription remote = remoteDescription;
        if (remote == null || remote.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer called without a remote offer");
            return;
        }
        String offer = remote.description;
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                buildSdp(offer.contains("\nm=audio"), offer.contains("\nm=video"), offer.contains("\nm=application"))));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
            sdpObserver.onSetFailure("Invalid SDP");
            return;
        }
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        List<String> mids = mids(sdp.description);
        for (int i = 0; i < mids.size(); i++) {
            observer.onIceCandidate(new IceCandidate(mids.get(i), i,
                    "candidate:" + (i + 1) + " 1 udp 2122260223 127.0.0.1 " + NEXT_PORT.getAndIncrement() + " typ host"));
        }
        maybeConnect();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
            sdpObserver.onSetFailure("Invalid SDP");
            return;
        }
        remoteDescription = sdp;
        Map<String, MediaStream> parsed = parseStreams(sdp.description);
        List<MediaStream> added = new ArrayList<>();
        List<MediaStream> removed = new ArrayList<>();
        synchronized (remoteStreams) {
            for (String label : new ArrayList<>(remoteStreams.keySet())) {
                if (!parsed.containsKey(label)) {
                    removed.add(remoteStreams.remove(label));
                }
            }
            for (Map.Entry<String, MediaStream> e : parsed.entrySet()) {
                if (!remoteStreams.containsKey(e.getKey())) {
                    remoteStreams.put(e.getKey(), e.getValue());
                    added.add(e.getValue());
                }
            }
        }
        for (MediaStream s : removed) {
            observer.onRemoveStream(s);
        }
        for (MediaStream s : added) {
            observer.onAddStream(s);
        }
        PeerConnection other = SESSIONS.get(sessionIdOf(sdp.description));
        if (other != null && other != this) {
            links.add(other);
            other.links.add(this);
            connectMediaFrom(other);
            other.connectMediaFrom(this);
            pairChannels(this, other);
            pairChannels(other, this);
        }
        sdpObserver.onSetSuccess();
        maybeConnect();
        if (other != null && other != this) {
            other.maybeConnect();
        }
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || candidate == null || candidate.sdp == null) {
            return false;
        }
        synchronized (remoteCandidates) {
            remoteCandidates.add(candidate);
        }
        maybeConnect();
        return true;
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    /** Counts what has gone through the track so far: frames, bytes and frame size, or audio level. */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        if (iceState == IceConnectionState.CLOSED || track == null) {
            return false;
        }
        boolean local = false;
        for (MediaStream s : localStreams) {
            local |= s.audioTracks.contains(track) || s.videoTracks.contains(track);
        }
        List<StatsReport.Value> values = new ArrayList<>();
        values.add(new StatsReport.Value("googTrackId", track.id()));
        values.add(new StatsReport.Value("mediaType", track.kind()));
        if (track instanceof VideoTrack) {
            VideoTrack v = (VideoTrack) track;
            synchronized (v) {
                values.add(new StatsReport.Value(local ? "framesEncoded" : "framesDecoded", String.valueOf(v.framesDelivered)));
                values.add(new StatsReport.Value(local ? "bytesSent" : "bytesReceived", String.valueOf(v.bytesDelivered)));
                values.add(new StatsReport.Value(local ? "googFrameWidthSent" : "googFrameWidthReceived", String.valueOf(v.lastWidth)));
                values.add(new StatsReport.Value(local ? "googFrameHeightSent" : "googFrameHeightReceived", String.valueOf(v.lastHeight)));
            }
        } else {
            // No sound goes through this stand-in, so the level is 0.
            values.add(new StatsReport.Value(local ? "audioInputLevel" : "audioOutputLevel", "0"));
        }
        statsObserver.onComplete(new StatsReport[]{new StatsReport("ssrc_" + track.id() + (local ? "_send" : "_recv"),
                "ssrc", System.currentTimeMillis(), values.toArray(new StatsReport.Value[0]))});
        return true;
    }

    public void close() {
        if (iceState == IceConnectionState.CLOSED) {
            return;
        }
        SESSIONS.remove(sessionId);
        for (DataChannel c : dataChannels) {
            c.close();
        }
        for (PeerConnection p : links) {
            p.links.remove(this);
            for (MediaStream s : localStreams) {
                p.disconnectMediaFrom(s);
            }
            for (MediaStream s : p.localStreams) {
                disconnectMediaFrom(s);
            }
            p.setIceState(IceConnectionState.DISCONNECTED);
        }
        links.clear();
        setIceState(IceConnectionState.CLOSED);
    }

    public void dispose() {
        close();
    }

    private void maybeConnect() {
        if (iceState != IceConnectionState.NEW || localDescription == null || remoteDescription == null) {
            return;
        }
        boolean haveCandidates;
        synchronized (remoteCandidates) {
            haveCandidates = !remoteCandidates.isEmpty();
        }
        if (links.isEmpty() && !haveCandidates) {
            return;
        }
        setIceState(IceConnectionState.CHECKING);
        setIceState(IceConnectionState.CONNECTED);
    }

    private void setIceState(IceConnectionState state) {
        if (iceState == state || iceState == IceConnectionState.CLOSED) {
            return;
        }
        iceState = state;
        observer.onIceConnectionChange(state);
    }

    /** Hooks the sender's local video tracks to this connection's remote tracks of the same id. */
    private void connectMediaFrom(PeerConnection sender) {
        synchronized (remoteStreams) {
            for (MediaStream local : sender.localStreams) {
                MediaStream remote = remoteStreams.get(local.label());
                if (remote == null) {
                    continue;
                }
                for (VideoTrack out : local.videoTracks) {
                    for (VideoTrack in : remote.videoTracks) {
                        if (in.id().equals(out.id()) && !out.sinks.contains(in)) {
                            out.sinks.add(in);
                        }
                    }
                }
            }
        }
    }

    private void disconnectMediaFrom(MediaStream senderStream) {
        synchronized (remoteStreams) {
            MediaStream remote = remoteStreams.get(senderStream.label());
            if (remote == null) {
                return;
            }
            for (VideoTrack out : senderStream.videoTracks) {
                out.sinks.removeAll(remote.videoTracks);
            }
        }
    }

    /** Each unpaired channel of from gets a partner of the same label on to, made there if need be. */
    private static void pairChannels(PeerConnection from, PeerConnection to) {
        for (DataChannel c : from.dataChannels) {
            if (c.isPaired() || c.state() == DataChannel.State.CLOSED) {
                continue;
            }
            DataChannel partner = null;
            for (DataChannel d : to.dataChannels) {
                if (!d.isPaired() && d.state() != DataChannel.State.CLOSED && d.label().equals(c.label())) {
                    partner = d;
                    break;
                }
            }
            boolean made = partner == null;
            if (made) {
                partner = new DataChannel(c.label(), c.init);
                to.dataChannels.add(partner);
            }
            DataChannel.pair(c, partner);
            if (made) {
                to.observer.onDataChannel(partner);
            }
        }
    }

    private boolean hasTrack(String kind) {
        for (MediaStream s : localStreams) {
            if ("audio".equals(kind) ? !s.audioTracks.isEmpty() : !s.videoTracks.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static String get(MediaConstraints constraints, String key) {
        return constraints == null ? null : constraints.get(key);
    }

    private String buildSdp(boolean audio, boolean video, boolean data) {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        sb.append("o=- ").append(sessionId).append(' ').append(sdpVersion++).append(" IN IP4 127.0.0.1\r\n");
        sb.append("s=-\r\nt=0 0\r\n");
        sb.append("a=msid-semantic: WMS");
        for (MediaStream s : localStreams) {
            sb.append(' ').append(s.label());
        }
        sb.append("\r\n");
        int ssrc = 1;
        if (audio) {
            sb.append("m=audio 9 UDP/TLS/RTP/SAVPF 111 103\r\nc=IN IP4 0.0.0.0\r\na=mid:audio\r\n");
            sb.append("a=").append(hasTrack("audio") ? "sendrecv" : "recvonly").append("\r\n");
            sb.append("a=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\n");
            for (MediaStream s : localStreams) {
                for (AudioTrack t : s.audioTracks) {
                    sb.append("a=ssrc:").append(ssrc++).append(" msid:").append(s.label()).append(' ').append(t.id()).append("\r\n");
                }
            }
        }
        if (video) {
            sb.append("m=video 9 UDP/TLS/RTP/SAVPF 96 98 100\r\nc=IN IP4 0.0.0.0\r\na=mid:video\r\n");
            sb.append("a=").append(hasTrack("video") ? "sendrecv" : "recvonly").append("\r\n");
            sb.append("a=rtpmap:96 VP8/90000\r\na=rtpmap:98 VP9/90000\r\na=rtpmap:100 H264/90000\r\n");
            for (MediaStream s : localStreams) {
                for (VideoTrack t : s.videoTracks) {
                    sb.append("a=ssrc:").append(ssrc++).append(" msid:").append(s.label()).append(' ').append(t.id()).append("\r\n");
                }
            }
        }
        if (data) {
            sb.append("m=application 9 DTLS/SCTP 5000\r\nc=IN IP4 0.0.0.0\r\na=mid:data\r\n");
        }
        return sb.toString();
    }

    private static String sessionIdOf(String sdp) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("o=")) {
                String[] f = line.substring(2).trim().split("\\s+");
                return f.length > 1 ? f[1] : "";
            }
        }
        return "";
    }

    private static List<String> mids(String sdp) {
        List<String> mids = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                mids.add(line.substring(2, line.indexOf(' ') > 0 ? line.indexOf(' ') : line.length()));
            } else if (line.startsWith("a=mid:") && !mids.isEmpty()) {
                mids.set(mids.size() - 1, line.substring(6).trim());
            }
        }
        return mids;
    }

    private static Map<String, MediaStream> parseStreams(String sdp) {
        Map<String, MediaStream> streams = new LinkedHashMap<>();
        String kind = "";
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2).split(" ")[0];
                continue;
            }
            String msid = null;
            int i = line.indexOf("msid:");
            if (line.startsWith("a=ssrc:") && i > 0) {
                msid = line.substring(i + 5).trim();
            } else if (line.startsWith("a=msid:")) {
                msid = line.substring(7).trim();
            }
            if (msid == null) {
                continue;
            }
            String[] f = msid.split("\\s+");
            if (f.length < 2) {
                continue;
            }
            MediaStream s = streams.get(f[0]);
            if (s == null) {
                s = new MediaStream(f[0]);
                streams.put(f[0], s);
            }
            if ("audio".equals(kind)) {
                s.addTrack(new AudioTrack(f[1]));
            } else if ("video".equals(kind)) {
                s.addTrack(new VideoTrack(f[1]));
            }
        }
        return streams;
    }
}
