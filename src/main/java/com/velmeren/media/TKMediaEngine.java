/*
 * Wraps a WebRTC peer connection factory so callers can create, negotiate and close peer
 * connections by string id, capture the local camera and microphone, and show local or remote
 * video in SurfaceViewRenderer views. Much of the work is queued on one LooperExecutor, so the
 * factory and the two resource managers exist only after the initialize task has run;
 * processAnswer, addRemoteIceCandidate, createDataChannel and the camera calls run on the caller's
 * thread instead. Events from each TKPeerConnection reach this class through the Observer it
 * implements and are passed on to the caller's Observer. Two maps keyed by peer id, peerVideo for
 * renderers already on a track and renderCallbacks for views requested, plus videoPlaySet for
 * first-frame reporting, are shared by the attach, detach and stream callbacks. A Timer polls
 * statistics every second from initialize until close cancels it and resets the state.
 */
package com.velmeren.media;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.velmeren.media.entity.IceState;
import com.velmeren.media.entity.TKIceCandidate;
import com.velmeren.room.TKBaseStatsReport;
import com.velmeren.room.TKVideoFrame;
import com.velmeren.room.TKVideoMirrorMode;
import com.velmeren.utils.LooperExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.tkwebrtc.DataChannel;
import org.tkwebrtc.EglBase;
import org.tkwebrtc.IceCandidate;
import org.tkwebrtc.Logging;
import org.tkwebrtc.MediaStream;
import org.tkwebrtc.PeerConnectionFactory;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SessionDescription;
import org.tkwebrtc.SurfaceViewRenderer;
import org.tkwebrtc.VideoRenderer;
import org.tkwebrtc.voiceengine.WebRtcAudioTrack;

public class TKMediaEngine implements TKPeerConnection.Observer {
    /**
     * Base field-trial string; createPeerConnectionFactoryInternal appends FIELD_TRIAL_VP9 to it
     * when the configured video codec is VP9.
     */
    private static final String FIELD_TRIAL_AUTOMATIC_RESIZE = "WebRTC-MediaCodecVideoEncoder-AutomaticResize/Enabled/";
    private static final String FIELD_TRIAL_VP9 = "WebRTC-SupportVP9/Enabled/";
    private static final String TAG = "TKMediaEngine";

    /**
     * Single looper thread for queued tasks; PCRManager and mediaResourceManager are set and
     * cleared on it, so tasks posted in order see each other's effects.
     */
    private final LooperExecutor executor;
    private Context context;
    /**
     * Built by the initialize task with initiator true and an empty client id; while it is null,
     * the offer and answer tasks create no connection.
     */
    private SignalingParameters signalingParameters = null;
    private NBMPeerConnectionParameters peerConnectionParameters;
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * Holds the TKPeerConnection objects keyed by connection id; null before initialize and after
     * close, which is why most methods test it before use.
     */
    private PeerConnectionResourceManager PCRManager;
    private MediaResourceManager mediaResourceManager;
    private boolean initialized = false;
    private EglBase rootEglBase;
    /**
     * Renderers actually added to a video track, keyed by peer id, with localId (or "") standing
     * for the local camera.
     */
    private ConcurrentHashMap<String,TKVideoRenderer> peerVideo = new ConcurrentHashMap<String, TKVideoRenderer>();
    /**
     * Callbacks requested through attachRendererToPeer, kept even when the peer has no stream yet
     * so onRemoteStreamAdded can hook them up later.
     */
    private ConcurrentHashMap<String,VideoRenderer.Callbacks> renderCallbacks=new ConcurrentHashMap<String,VideoRenderer.Callbacks>();
    private Observer observer;
    private TKMediaConfiguration config;
    private String localId="";
    /**
     * close restores these two flags to false and true.
     */
    private boolean isFirstVideo = false;
    private boolean isFirstAudio = true;
    /**
     * Peer ids whose first frame has already been reported; detachRendererFromPeer and
     * onRemoteStreamRemoved take ids out so the next frame is reported as first again.
     */
    private HashSet<String> videoPlaySet= new HashSet<>();
    /**
     * isFront and mirrorMode together decide whether the local view is mirrored.
     */
    private boolean isFront = true;
    private TKVideoMirrorMode mirrorMode = TKVideoMirrorMode.TKVideoMirrorModeAuto;
    /**
     * Local preview view, kept so selectCameraPosition can update its mirroring when the camera
     * changes; null when no local view is attached.
     */
    private SurfaceViewRenderer mySuferView;
    /**
     * Local stream built in GenerateOfferTask from the local audio and video tracks; each offer
     * that includes local media replaces it.
     */
    MediaStream localstream;
    /**
     * Created once in the constructor; close cancels it, and a cancelled java.util.Timer refuses
     * new schedules, which the try block in enableStatsEvents catches.
     */
    private Timer statsTimer;
    private FrameCallback frameCallback;

    public void setFirstVideo(boolean firstVideo) {
        isFirstVideo = firstVideo;
    }

    public void setFirstAudio(boolean firstAudio) {
        isFirstAudio = firstAudio;
    }

    public boolean isFirstVideo() {
        return isFirstVideo;
    }

    public boolean isFirstAudio() {
        return isFirstAudio;
    }

    /**
     * Static, so the audio source is set on WebRtcAudioTrack for every engine rather than for this
     * instance.
     */
    public static void setAudioSource(int audioSource) {
        WebRtcAudioTrack.setAudioSource(audioSource);
    }

    /**
     * Only stores the flag, read by the next local attach; selectCameraPosition both stores it and
     * switches the camera.
     */
    public void setFront(boolean front) {
        isFront = front;
    }

    /**
     * Takes effect at the next local attach or selectCameraPosition call; a view already attached
     * keeps its current mirroring.
     */
    public void setLocalVideoMirrorMode(TKVideoMirrorMode mirrorMode){
        this.mirrorMode = mirrorMode;
    }

    /**
     * Callback for one view and peer: every frame is drawn into the view, and for a remote peer
     * the first frame is reported and each frame is handed to the observer.
     */
    public class VideoDataCallback implements VideoRenderer.Callbacks {

        private SurfaceViewRenderer sView;
        private String peerId;
        /**
         * Media type given to attachRendererToPeer, passed back unchanged in both observer calls.
         */
        private int type;

        public VideoDataCallback(SurfaceViewRenderer view,String peerId,int type) {
            sView = view;
            this.peerId = peerId;
            this.type = type;
        }

        public SurfaceViewRenderer getsView() {
            return sView;
        }

        /**
         * Recomputed for every frame from videoPlaySet, so it is true only for the frame that adds
         * the peer to the set.
         */
        boolean  isFirst = true;
        @Override
        public void renderFrame(VideoRenderer.I420Frame i420Frame) {

            sView.renderFrame(i420Frame);
            // Frames of localId are only drawn. For a remote peer "a" not yet in the set, the
            // first frame adds it, sets isFirst and raises onFirstVideoFrame with the frame's
            // width and height, then onRenderVideoFrame; later frames raise only
            // onRenderVideoFrame.
            if (!peerId.equals(localId)){
                if (videoPlaySet.contains(peerId)) {
                    isFirst = false;
                } else {
                    videoPlaySet.add(peerId);
                    isFirst = true;
                }
                if (isFirst && observer != null) {
                    observer.onFirstVideoFrame(peerId, i420Frame.width, i420Frame.height, type);
                }
                // After the block above the id is in the set unless another thread removed it in
                // between, so this test normally passes.
                if (observer != null && videoPlaySet.contains(peerId)) {
                    TKVideoFrame frame = new TKVideoFrame(i420Frame.width, i420Frame.height, i420Frame.yuvStrides,
                            i420Frame.yuvPlanes, i420Frame.rotationDegree);
                    observer.onRenderVideoFrame(frame, peerId, type);
                }
            }
        }
    }

    /**
     * Starts the executor thread at once but builds no factory; initialize must run before any
     * connection or local media can be created.
     */
    public TKMediaEngine(TKMediaConfiguration config, Context context, Observer observer,
                         String localId, FrameCallback frameCallback) {
        this.context = context;
        this.observer = observer;
        this.config = config;
        this.localId = localId;
        this.frameCallback = frameCallback;
        statsTimer = new Timer();
        executor = new LooperExecutor();
        executor.requestStart();
        // Video call enabled, loopback off, codec names taken via toString, hardware codec
        // acceleration on, noAudioProcessing false and CPU overuse detection on; size and frame
        // rate come from the receiver video format.
        peerConnectionParameters = new NBMPeerConnectionParameters(true, false, config.getReceiverVideoFormat().width,
                config.getReceiverVideoFormat().heigth, (int) config.getReceiverVideoFormat().frameRate,
                config.getVideoBandwidth(), config.getVideoCodec().toString(), true,
                config.getAudioBandwidth(), config.getAudioCodec().toString(), false, true);
    }

    /**
     * These connection callbacks are forwarded unchanged, and only when an observer is set.
     */
    @Override
    public void onLocalSdpOfferGenerated(String localSdpOffer, String connectionId) {
        if (observer != null) {
            observer.onLocalSdpOfferGenerated(localSdpOffer, connectionId);
        }
    }

    @Override
    public void onLocalSdpAnswerGenerated(String localSdpAnswer, String connectionId) {
        if (observer != null) {
            observer.onLocalSdpAnswerGenerated(localSdpAnswer, connectionId);
        }
    }

    @Override
    public void onIceCandidate(TKIceCandidate localIceCandidate, String connectionId) {
        if (observer != null) {
            observer.onIceCandidate(localIceCandidate, connectionId);
        }
    }

    @Override
    public void onIceStatusChanged(IceState state, String connectionId) {
        if (observer != null) {
            observer.onIceStatusChanged(state, connectionId);
        }
    }

    /**
     * The stream argument is not read; the track comes from connection.getMediaStream(). A
     * renderer is added only for exactly one video track and only when none is recorded yet for
     * the id, so a repeated event adds no second renderer. Queued on the executor, so it runs in
     * order with attach tasks.
     */
    @Override
    public void onRemoteStreamAdded(MediaStream stream, final TKPeerConnection connection) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A renderer attached before the remote stream arrived is hooked up now
                if (renderCallbacks.containsKey(connection.getConnectionId())
                        && connection.getMediaStream().videoTracks.size() == 1
                        && !peerVideo.containsKey(connection.getConnectionId())) {
                    TKVideoRenderer videoRenderer = new TKVideoRenderer(renderCallbacks.get(connection.getConnectionId()));
                    peerVideo.put(connection.getConnectionId(), videoRenderer);
                    connection.getMediaStream().videoTracks.get(0).addRenderer(videoRenderer);
                }
            }
        });
    }

    /**
     * Clearing the id lets a returning stream raise onFirstVideoFrame again; the peer's entries in
     * peerVideo and renderCallbacks stay.
     */
    @Override
    public void onRemoteStreamRemoved(MediaStream stream, TKPeerConnection connection) {
        if (connection != null) {
            videoPlaySet.remove(connection.getConnectionId());
        }
    }

    @Override
    public void onPeerConnectionError(String error) {
        if (observer != null) {
            observer.onPeerConnectionError(error);
        }
    }

    @Override
    public void onAudioVolume(String streamId, int volume) {
        if (observer != null) {
            observer.onAudioVolume(streamId, volume);
        }
    }

    @Override
    public void onComplete(ArrayList<TKBaseStatsReport> reports, String streamId, HashMap<String, Object> outData) {
        if (observer != null) {
            observer.onComplete(reports, streamId, outData);
        }
    }

    @Override
    public void onAudioData(String streamId, byte[] audioData, int bitsPerSample, int sampleRate,
                            int numberOfChannels, int numberOfFrames) {
        if (observer != null) {
            observer.onAudioData(streamId, audioData, bitsPerSample, sampleRate, numberOfChannels, numberOfFrames);
        }
    }

    /**
     * Runs on the executor: prepares media constraints, starts local capture when
     * includeLocalMedia is set, then reuses the connection for the id or creates one and sends an
     * offer. When a connection already exists for the id, no new offer is created.
     */
    private class GenerateOfferTask implements Runnable {
        String connectionId;
        boolean includeLocalMedia;
        boolean hasAudio;
        boolean hasVideo;

        private GenerateOfferTask(String connectionId, boolean includeLocalMedia, boolean hasAudio, boolean hasVideo) {
            this.connectionId = connectionId;
            this.includeLocalMedia = includeLocalMedia;
            this.hasAudio = hasAudio;
            this.hasVideo = hasVideo;
        }

        @Override
        public void run() {
            if (mediaResourceManager != null) {
                mediaResourceManager.createMediaConstraints();
                if (includeLocalMedia) {
                    // Local tracks must exist before they are added to the stream below.
                    startLocalMediaSync();
                }
            }
            TKPeerConnection connection = null;
            if (PCRManager != null) {
                connection = PCRManager.getConnection(connectionId);
            }

            // Creation needs the initialize task to have run; a null id creates nothing.
            if (connection == null && signalingParameters != null && mediaResourceManager != null) {
                if (connectionId != null) {
                    connection = PCRManager.createPeerConnection(signalingParameters,
                            mediaResourceManager.getPcConstraints(), connectionId, includeLocalMedia);
                    // Registering the engine routes this connection's SDP, ICE, stream and stats
                    // events through the forwarding methods above.
                    connection.addObserver(TKMediaEngine.this);
                    if (includeLocalMedia) {
                        localstream = peerConnectionFactory.createLocalMediaStream("ARDAMS");
                        localstream.addTrack(mediaResourceManager.getLocalAudioTrack());
                        localstream.addTrack(mediaResourceManager.getLocalVideoTrack());
                        // Keeping the stream on the connection lets getStats and enableLocalVideo
                        // find the local tracks by connection id.
                        connection.setMediaStream(localstream);
                        connection.getPc().addStream(localstream);
                    }
                    // The resulting SDP arrives later through onLocalSdpOfferGenerated.
                    connection.createOffer(mediaResourceManager.getSdpMediaConstraints());
                }
            }
        }
    }

    /**
     * Answers a remote offer only when no connection exists yet for the id; for an existing
     * connection the offer is not applied. The new connection is created without local media.
     */
    private class ProcessOfferTask implements Runnable {
        SessionDescription remoteOffer;
        String connectionId;

        private ProcessOfferTask(SessionDescription remoteOffer, String connectionId) {
            this.remoteOffer = remoteOffer;
            this.connectionId = connectionId;
        }

        @Override
        public void run() {
            TKPeerConnection connection = null;
            if (PCRManager != null) {
                connection = PCRManager.getConnection(connectionId);
            }
            if (connection == null && signalingParameters != null) {
                connection = PCRManager.createPeerConnection(signalingParameters,
                        mediaResourceManager.getPcConstraints(), connectionId, false);
                connection.addObserver(TKMediaEngine.this);
                // The synchronous call applies the remote offer before createAnswer runs; the
                // answer comes back through onLocalSdpAnswerGenerated.
                connection.setRemoteDescriptionSync(remoteOffer);
                connection.createAnswer(mediaResourceManager.getSdpMediaConstraints());
            }
        }
    }

    /**
     * Order matters on the executor: the factory is built before both managers, which take it, and
     * rootEglBase before startLocalMediaSync needs its context. onInitialize is called without a
     * null check on observer.
     */
    public void initialize() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                signalingParameters = new SignalingParameters(true, "", null, null);
                createPeerConnectionFactoryInternal(context);
                PCRManager = new PeerConnectionResourceManager(peerConnectionFactory,
                        peerConnectionParameters, executor, localId);
                mediaResourceManager = new MediaResourceManager(peerConnectionParameters, executor,
                        peerConnectionFactory, context, frameCallback);
                rootEglBase = EglBase.create();
                initialized = true;
                // The first poll runs at once and then every 1000 ms; getStats returns early while
                // there are no connections.
                enableStatsEvents(true, 1000);
                observer.onInitialize();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Queued behind initialize when both are called in order on the same thread.
     */
    public void generateOffer(String connectionId, boolean includeLocalMedia, boolean hasAudio, boolean hasVideo) {
        executor.execute(new GenerateOfferTask(connectionId, includeLocalMedia, hasAudio, hasVideo));
    }

    public void processOffer(SessionDescription remoteOffer, String connectionId) {
        executor.execute(new ProcessOfferTask(remoteOffer, connectionId));
    }

    /**
     * Runs on the caller's thread; the connection must already exist, otherwise the observer
     * receives an error naming the id.
     */
    public void processAnswer(SessionDescription remoteAnswer, String connectionId) {
        TKPeerConnection connection = null;
        if (PCRManager != null) {
            connection = PCRManager.getConnection(connectionId);
        }

        if (connection != null) {
            connection.setRemoteDescription(remoteAnswer);
        } else {
            observer.onPeerConnectionError("Connection for id " + connectionId + " cannot be found!");
        }
    }

    /**
     * The library IceCandidate is built from the TKIceCandidate fields before the lookup, so an
     * unknown id still yields the error below.
     */
    public void addRemoteIceCandidate(TKIceCandidate remoteIceCandidate, String connectionId) {
        TKPeerConnection connection = null;
        IceCandidate ice = new IceCandidate(remoteIceCandidate.sdpMid,
                remoteIceCandidate.sdpMLineIndex, remoteIceCandidate.sdp);
        if (PCRManager != null) {
            connection = PCRManager.getConnection(connectionId);
        }

        if (connection != null) {
            connection.addRemoteIceCandidate(ice);
        } else {
            observer.onPeerConnectionError("Connection for id " + connectionId + " cannot be found!");
        }
    }

    /**
     * Queued; an id with no connection is ignored without an error.
     */
    public void closeConnection(final String connectionId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (PCRManager != null && PCRManager.getConnection(connectionId) != null) {
                    PCRManager.closeConnection(connectionId);
                }
            }
        });
    }

    public TKPeerConnection getConnection(String connectionId) {
        return PCRManager == null ? null : PCRManager.getConnection(connectionId);
    }

    /**
     * Precondition: initialize has completed and a connection exists for connectionId, since both
     * are dereferenced without a check.
     */
    public DataChannel getDataChannel(String connectionId, String dataChannelId) {
        return PCRManager.getConnection(connectionId).getDataChannel(dataChannelId);
    }

    /**
     * Data channel events are not passed to the Observer; this and the next three callbacks do
     * nothing.
     */
    @Override
    public void onDataChannel(DataChannel dataChannel, TKPeerConnection connection) {

    }

    @Override
    public void onBufferedAmountChange(long l, TKPeerConnection connection, DataChannel dataChannel) {

    }

    @Override
    public void onStateChange(TKPeerConnection connection, DataChannel dataChannel) {

    }

    @Override
    public void onMessage(DataChannel.Buffer buffer, TKPeerConnection connection, DataChannel dataChannel) {

    }

    /**
     * Runs on the caller's thread and returns null, after logging, when no connection has this id.
     */
    public DataChannel createDataChannel(String connectionId, String dataChannelId, DataChannel.Init init) {
        TKPeerConnection connection = null;
        if (PCRManager != null) {
            connection = PCRManager.getConnection(connectionId);
        }

        DataChannel dataChannel = null;
        if (connection != null) {
            dataChannel = connection.createDataChannel(dataChannelId, init);
        } else {
            Log.e(TAG, "Cannot find connection by id: " + connectionId);
        }
        return dataChannel;
    }

    /**
     * The stats timer is cancelled first so no poll runs while the managers are being cleared. The
     * reset runs only while PCRManager is set, so closing before initialize or a second time skips
     * it and does not raise onClose.
     */
    public void close() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                enableStatsEvents(false, 0);
                if (PCRManager != null) {
                    PCRManager.closeAllConnections();
                    mediaResourceManager.close();
                    PCRManager = null;
                    mediaResourceManager = null;
                    // Released after the media manager has closed its tracks and sources.
                    rootEglBase.release();
                    peerVideo.clear();
                    // After this, "" and localId are the same, so an attach for "" still takes the
                    // local path.
                    localId="";
                    isFirstVideo = false;
                    isFirstAudio = true;
                    videoPlaySet.clear();
                    mySuferView = null;
                    isFront = true;
                    mirrorMode = TKVideoMirrorMode.TKVideoMirrorModeAuto;
                    initialized = false;
                    observer.onClose();
                }
            }
        });
    }

    /**
     * Closes every connection but keeps the managers, factory and stats timer, so new connections
     * can be made without initialize.
     */
    public void closeAllConnection() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (PCRManager != null) {
                    PCRManager.closeAllConnections();
                }
            }
        });
    }

    /**
     * Must run on the executor. Builds the local stream with the shared EGL context, starts
     * capture and always selects the front camera whatever isFront holds; returns false only when
     * the manager is null.
     */
    private boolean startLocalMediaSync() {
        boolean started = false;
        if (mediaResourceManager != null) {
            mediaResourceManager.createLocalMediaStream(rootEglBase.getEglBaseContext());
            mediaResourceManager.startVideoSource();
            mediaResourceManager.selectCameraPosition(MediaResourceManager.NBMCameraPosition.FRONT);
            started = true;
        }
        return started;
    }

    /**
     * The branch is chosen by the manager at call time. When it is still null, the queued task, if
     * the manager exists by then, only starts the video source and selects the front camera,
     * without constraints or the local stream. Returns true in every case.
     */
    public boolean startLocalMedia() {
        Log.d(TAG, "startLocalMedia");
        if( mediaResourceManager != null ) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mediaResourceManager != null) {
                        mediaResourceManager.createMediaConstraints();
                        startLocalMediaSync();
                    }
                }
            });
        }else{
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mediaResourceManager != null) {
                        mediaResourceManager.startVideoSource();
                        mediaResourceManager.selectCameraPosition(MediaResourceManager.NBMCameraPosition.FRONT);
                    }
                }
            });
        }

        return true;
    }

    /**
     * Stops only the video source, on the caller's thread; audio keeps running until
     * stopLocalAudioTrack.
     */
    public void stopLocalMedia() {
        Log.d(TAG, "stopLocalMedia");
        if (mediaResourceManager != null) {
            mediaResourceManager.stopVideoSource();
        }
    }
    public void stopLocalAudioTrack(){
        if(null != mediaResourceManager){
            mediaResourceManager.stopLocalAudioTrack();
        }
    }

    /**
     * The renderer must be a SurfaceViewRenderer, or the cast fails on the caller's thread. On the
     * executor the view is first freed from whatever it showed and the peer's old renderer is
     * dropped, then the peer is attached to it, so one view shows one peer at a time.
     */
    public void attachRendererToPeer(Object renderer, final String peer, RendererCommon.ScalingType mode,final int mediaType) {
        final SurfaceViewRenderer rendererview = (SurfaceViewRenderer) renderer;
        rendererview.setScalingType(mode);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                VideoDataCallback callback = new VideoDataCallback(rendererview, peer, mediaType);
                TKVideoRenderer videoRenderer = peerVideo.get(peer);
                // peerVideo is a ConcurrentHashMap, so entries can be removed while its key set is
                // iterated without throwing. The peer's renderer is taken off every listed track
                // even when it already draws into this view; its map entries go only when its view
                // differs.
                for (String peerid : peerVideo.keySet()) {
                    if (videoRenderer != null && PCRManager.getConnection(peerid) != null && PCRManager
                            .getConnection(peerid).getMediaStream() != null && peerVideo.containsKey(peer) &&
                            PCRManager.getConnection(peerid).getMediaStream().videoTracks.size() != 0) {
                        PCRManager.getConnection(peerid).getMediaStream().videoTracks.get(0).removeRenderer(videoRenderer);
                        if (renderCallbacks.containsKey(peer) && rendererview != null && peerVideo.get(peer)
                                .getCallbacks() != null && ((VideoDataCallback) peerVideo.get(peer).getCallbacks()).getsView() !=
                                rendererview) {
                            renderCallbacks.remove(peer);
                        }
                        if (peerVideo.containsValue(videoRenderer) && rendererview != null && peerVideo.get(peer)
                                .getCallbacks() != null && ((VideoDataCallback) peerVideo.get(peer).getCallbacks()).getsView() !=
                                rendererview) {
                            peerVideo.values().remove(videoRenderer);
                        }
                    }

                }
                // Any remote peer already drawing into this view is taken off its track and out of
                // peerVideo.
                for (String peerid : peerVideo.keySet()) {
                    if (rendererview != null && peerVideo.get(peerid).getCallbacks()!=null && ((VideoDataCallback) peerVideo.get(peerid).getCallbacks()).getsView() == rendererview) {
                        if (PCRManager.getConnection(peerid) != null && PCRManager.getConnection(peerid).getMediaStream() != null && PCRManager.getConnection(peerid).getMediaStream().videoTracks.size() > 0) {
                            PCRManager.getConnection(peerid).getMediaStream().videoTracks.get(0).removeRenderer(peerVideo.get(peerid));
                        }
                        if (peerVideo.containsValue(peerVideo.get(peerid))) {
                            peerVideo.values().remove(peerVideo.get(peerid));
                        }
                    }
                }

                // The same for the local camera when its renderer draws into this view.
                if (peerVideo.get(localId) != null && rendererview != null && peerVideo.get(localId).getCallbacks() !=
                        null && ((VideoDataCallback) peerVideo.get(localId).getCallbacks()).getsView() ==
                        rendererview) {
                    mediaResourceManager.getLocalVideoTrack().removeRenderer(peerVideo.get(localId));
                    if (peerVideo.containsValue(peerVideo.get(localId))) {
                        peerVideo.values().remove(peerVideo.get(localId));
                     }
                }
                // So does a peer still waiting for its stream to be hooked up to this view.
                for (String peerid : renderCallbacks.keySet()) {
                    if (!peerid.equals(peer) && ((VideoDataCallback) renderCallbacks.get(peerid)).getsView() == rendererview) {
                        renderCallbacks.remove(peerid);
                    }
                }
                // An empty peer id also selects the local camera. Nothing is attached or stored
                // when the local video track does not exist yet.
                if (peer.equals(localId) || peer.equals("")) {
                    if (mediaResourceManager.getLocalVideoTrack() != null) {
                        if(rendererview != null) {
                            mySuferView = rendererview;
                            isFirstVideo = true;
                            if (!videoPlaySet.contains(peer))
                                videoPlaySet.add(peer);
                            if (rendererview != null) {
                                // Auto mirrors only the front camera; the other modes force
                                // mirroring on or off whatever camera is in use.
                                switch (mirrorMode) {
                                    case TKVideoMirrorModeAuto:
                                        rendererview.setMirror(isFront);
                                        break;
                                    case TKVideoMirrorModeEnable:
                                        rendererview.setMirror(true);
                                        break;
                                    case TKVideoMirrorModeDisabled:
                                        rendererview.setMirror(false);
                                        break;
                                }
                            }
                            renderCallbacks.put(peer, callback);
                            TKVideoRenderer newVideoRenderer = new TKVideoRenderer(callback);
                            // Re-enables the local track, so attaching a local view turns video
                            // back on after enableLocalVideo(false) disabled it.
                            mediaResourceManager.getLocalVideoTrack().setEnabled(true);
                            mediaResourceManager.getLocalVideoTrack().addRenderer(newVideoRenderer);
                            peerVideo.put(peer, newVideoRenderer);
                        }
                    }
                } else {
                    // A remote renderer is attached when the connection's stream holds exactly one
                    // video track. Otherwise the callback is stored, and onRemoteStreamAdded hooks it
                    // up when the stream arrives.
                    renderCallbacks.put(peer, callback);
                    if (PCRManager.getConnection(peer) != null && PCRManager.getConnection(peer).getMediaStream() !=
                            null && PCRManager.getConnection(peer).getMediaStream().videoTracks.size() == 1) {
                        TKVideoRenderer newVideoRenderer = new TKVideoRenderer(callback);
                        // The remote track is enabled before the renderer is added.
                        PCRManager.getConnection(peer).getMediaStream().videoTracks.get(0).setEnabled(true);
                        PCRManager.getConnection(peer).getMediaStream().videoTracks.get(0).addRenderer
                                (newVideoRenderer);
                        peerVideo.put(peer, newVideoRenderer);
                        Log.d(TAG, "Attached.");
                    }
                }

                // Called for any peer that has a connection, whether or not a renderer was
                // attached above.
                if(PCRManager.getConnection(peer)!=null)
                    PCRManager.getConnection(peer).reSet();
            }
        });
    }

    /**
     * For a peer that has neither a connection nor the local id, only a renderer waiting for its
     * stream is dropped. Removing the id from videoPlaySet lets a later attach raise
     * onFirstVideoFrame again.
     */
    public void detachRendererFromPeer(final String peer) {
        // The pending callback goes first, so a stream that arrives later is not hooked up to the
        // old view.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                renderCallbacks.remove(peer);
                // Local path: the renderer leaves the local track and mySuferView is cleared, so
                // camera changes stop re-mirroring a view; videoPlaySet is left as it is.
                if (PCRManager.getConnection(peer) != null || peer.equals(localId)) {
                    TKVideoRenderer videoRenderer = peerVideo.get(peer);
                    if (peer.equals(localId) || peer.equals("")) {
                        if (mediaResourceManager.getLocalVideoTrack() != null) {
                            mediaResourceManager.getLocalVideoTrack().removeRenderer(videoRenderer);
                        }
                        isFirstVideo = false;
                        mySuferView = null;
                    } else {
                        // Remote path runs only for a stream with exactly one video track; the
                        // renderer is removed from the first video track of every connection
                        // listed in peerVideo.
                        if (PCRManager.getConnection(peer) != null &&
                                PCRManager.getConnection(peer).getMediaStream() != null &&
                                PCRManager.getConnection(peer).getMediaStream().videoTracks.size() == 1) {
                            videoPlaySet.remove(peer);
                            if(videoRenderer != null) {
                                for (String peerid : peerVideo.keySet()) {
                                    if(PCRManager.getConnection(peerid) != null && PCRManager.getConnection(peerid).getMediaStream() != null && PCRManager.getConnection(peerid).getMediaStream().videoTracks.size() > 0 ){
                                        PCRManager.getConnection(peerid).getMediaStream().videoTracks.get(0).removeRenderer(videoRenderer);
                                        peerVideo.values().remove(videoRenderer);
                                    }
                                }
                            }
                        }
                    }
                    // The entry goes in every branch, including when the track check above failed.
                    peerVideo.remove(peer);
                    if(PCRManager.getConnection(peer)!=null)
                        PCRManager.getConnection(peer).reSet();
                }
            }
        });

    }

    /**
     * Runs on the caller's thread and needs the media manager, so only between initialize and
     * close. Mirroring uses the same rules as attachRendererToPeer, with the new position.
     */
    public void selectCameraPosition(boolean isFront) {
        this.isFront = isFront;
        MediaResourceManager.NBMCameraPosition position;
        if(isFront){
            position = MediaResourceManager.NBMCameraPosition.FRONT;
        }else{
            position = MediaResourceManager.NBMCameraPosition.BACK;
        }
        if(mySuferView != null) {
            switch (mirrorMode) {
                case TKVideoMirrorModeAuto:
                    mySuferView.setMirror(isFront);
                    break;
                case TKVideoMirrorModeEnable:
                    mySuferView.setMirror(true);
                    break;
                case TKVideoMirrorModeDisabled:
                    mySuferView.setMirror(false);
                    break;
            }
        }
        mediaResourceManager.selectCameraPosition(position);
    }

    /**
     * Leaves isFront and the local view's mirroring unchanged; selectCameraPosition updates both.
     */
    public void switchCameraPosition() {
        mediaResourceManager.switchCamera();
    }

    public boolean hasCameraPosition(MediaResourceManager.NBMCameraPosition position) {
        return mediaResourceManager.hasCameraPosition(position);
    }

    public boolean localVideoEnabled() {
        return mediaResourceManager.getLocalVideoEnabled();
    }

    /**
     * Besides the track's enabled flag, for a connection keyed by localId the track is also added
     * to or removed from that connection's stream, which getStats checks before polling local
     * video stats.
     */
    public void enableLocalVideo(final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mediaResourceManager.getLocalVideoTrack() != null) {
                    mediaResourceManager.getLocalVideoTrack().setEnabled(enable);
                    if(PCRManager.getConnection(localId)!=null&&PCRManager.getConnection(localId).getMediaStream()!=null){
                        if(enable){
                            PCRManager.getConnection(localId).getMediaStream().addTrack(mediaResourceManager.getLocalVideoTrack());
                        }else{
                            PCRManager.getConnection(localId).getMediaStream().removeTrack(mediaResourceManager.getLocalVideoTrack());
                        }
                    }
                }
            }
        });
    }

    public boolean localAudioEnabled() {
        return mediaResourceManager.getLocalAudioEnabled();
    }

    /**
     * Null-checked, unlike localAudioEnabled, so it is a no-op before initialize and after close.
     */
    public void enableLocalAudio(boolean enable) {
        if (mediaResourceManager != null) {
            mediaResourceManager.setLocalAudioEnabled(enable);
        }
    }

    /**
     * Per remote stream id; ignored before initialize and after close.
     */
    public void setRemoteAudioVolume(String streamId,double volume){
        if(null != PCRManager) {
            PCRManager.setRemoteStreamAudioVolume(streamId,volume);
        }
    }

    public void setEnableRemoteStreamAudio(String streamId,boolean enable){
        if(null != PCRManager) {
            PCRManager.setEnableRemoteStreamAudio(streamId,enable);
        }
    }

    /**
     * Reports only whether the device has at least one camera; it does not check a runtime
     * permission.
     */
    public boolean videoAuthorized() {
        return Camera.getNumberOfCameras() > 0;
    }

    public boolean audioAuthorized() {
        return true;
    }

    /**
     * For VP9 the trial string becomes the resize trial followed directly by the VP9 trial. The
     * factory is created with null options.
     */
    private void createPeerConnectionFactoryInternal(Context context) {
        Log.d(TAG, "Create peer connection peerConnectionFactory. Use video: " +
                peerConnectionParameters.videoCallEnabled);
        String field_trials = FIELD_TRIAL_AUTOMATIC_RESIZE;
        if (peerConnectionParameters.videoCallEnabled && peerConnectionParameters.videoCodec != null
                && peerConnectionParameters.videoCodec.equals(TKMediaConfiguration.NBMVideoCodec.VP9.toString())) {
            field_trials += FIELD_TRIAL_VP9;
        }
        // Library logging to debug output is limited to warnings and worse.
        Logging.enableLogToDebugOutput(Logging.Severity.LS_WARNING);
        PeerConnectionFactory.initializeAndroidGlobals(context, true);
        peerConnectionFactory = new PeerConnectionFactory((PeerConnectionFactory.Options)null);
        Log.d(TAG, "Peer connection peerConnectionFactory created.");
    }

    /**
     * Runs on the executor for each timer tick. Each connection is passed as its own stats
     * observer: the local connection reports the engine's local tracks, others the first audio and
     * video track of their stream. onSendNetState fires after the requests are issued, not after
     * results arrive.
     */
    private void getStats() {
        if (PCRManager == null || PCRManager.getConnections().size() == 0) {
            return;
        }

        for (TKPeerConnection pc : PCRManager.getConnections()) {
            pc.AVStatePackaged();
            if (pc.getConnectionId().equals(localId)) {
                if (pc.getMediaStream() != null && pc.getMediaStream().audioTracks != null && pc.getMediaStream().audioTracks.size() > 0) {
                    pc.getPc().getStats(pc, mediaResourceManager.getLocalAudioTrack());
                }

                if (pc.getMediaStream() != null && pc.getMediaStream().videoTracks != null && pc.getMediaStream().videoTracks.size() > 0) {
                    pc.getPc().getStats(pc, mediaResourceManager.getLocalVideoTrack());
                }
            } else {
                if(PCRManager.getConnection(pc.getConnectionId())!=null) {
                    if (pc.getMediaStream() != null && pc.getMediaStream().audioTracks != null && pc.getMediaStream().audioTracks.size() > 0) {
                        pc.getPc().getStats(pc, pc.getMediaStream().audioTracks.get(0));
                    }
                    if (pc.getMediaStream() != null && pc.getMediaStream().videoTracks != null && pc.getMediaStream().videoTracks.size() > 0) {
                        pc.getPc().getStats(pc, pc.getMediaStream().videoTracks.get(0));
                    }
                }
            }
        }
        if (observer != null) {
            observer.onSendNetState();
        }
    }

    /**
     * The timer thread only posts to the executor, so getStats runs on the same thread as every
     * other queued task and never alongside them.
     */
    private void enableStatsEvents(boolean enable, int periodMs) {
        if (enable) {
            try {
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                getStats();
                            }
                        });
                    }
                }, 0, periodMs);
            } catch (Exception e) {
                Log.e(TAG, "Can not schedule statistics timer", e);
            }
        } else {
            statsTimer.cancel();
        }
    }

    /**
     * Empty array before initialize or after close.
     */
    public String[] getDeviceNames() {
        return mediaResourceManager != null ? mediaResourceManager.getDeviceNames() : new String[0];
    }

    /**
     * Ignored before initialize and after close.
     */
    public void setVideoProfile(int width, int height, int maxFps) {
        if (mediaResourceManager != null) {
            mediaResourceManager.setVideoProfile(width, height, maxFps);
        }
    }

    /**
     * onInitialize, onClose and onSendNetState come from executor tasks, the two frame callbacks
     * from VideoDataCallback.renderFrame, and the rest are forwarded from TKPeerConnection events.
     */
    public interface Observer {
        void onInitialize();
        void onLocalSdpOfferGenerated(String localSdpOffer, String connectionId);
        void onLocalSdpAnswerGenerated(String localSdpAnswer, String connectionId);
        void onIceCandidate(TKIceCandidate localIceCandidate, String connectionId);
        void onIceStatusChanged(IceState state, String connectionId);
        void onPeerConnectionError(String error);
        void onClose();
        void onAudioVolume(String streamId,int audioLevel);
        void onComplete(ArrayList<TKBaseStatsReport> report,String steamId,HashMap<String, Object> outDataType);
        void onSendNetState();
        void onFirstVideoFrame(String steamId,int width,int height,int type);
        void onAudioData(String steamId, byte[] audioData, int bitsPerSample, int sampleRate, int numberOfChannels, int numberOfFrames);
        boolean onRenderVideoFrame(TKVideoFrame frame,String steamId,int type);
    }

    /**
     * Immutable settings built once in the constructor and shared by both resource managers;
     * createPeerConnectionFactoryInternal reads the video flag and codec name.
     */
    public static class NBMPeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoStartBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean cpuOveruseDetection;

        public NBMPeerConnectionParameters(boolean videoCallEnabled, boolean loopback,
                                           int videoWidth, int videoHeight, int videoFps, int videoStartBitrate,
                                           String videoCodec, boolean videoCodecHwAcceleration,
                                           int audioStartBitrate, String audioCodec,
                                           boolean noAudioProcessing, boolean cpuOveruseDetection) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoStartBitrate = videoStartBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.cpuOveruseDetection = cpuOveruseDetection;
        }
    }

    /**
     * Immutable; the engine builds only one, with initiator true, an empty client id and no offer
     * or candidates.
     */
    public static class SignalingParameters {
        public final boolean initiator;
        public final String clientId;
        public final SessionDescription offerSdp;
        public final List<IceCandidate> iceCandidates;

        public SignalingParameters(boolean initiator, String clientId, SessionDescription offerSdp
                , List<IceCandidate> iceCandidates) {
            this.initiator = initiator;
            this.clientId = clientId;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }

    }

}
