// Stand-in for the WebRTC media engine's org.tkwebrtc.DataChannel. Two channels of the same label on two
// connected peers are paired: what one sends, the other's observer receives; a channel opens when it
// is paired and closes with either side.
package org.tkwebrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated = false;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final String label;
    final Init init;
    private volatile Observer observer;
    private volatile State state = State.CONNECTING;
    private volatile DataChannel remote;

    DataChannel(String label, Init init) {
        this.label = label;
        this.init = init != null ? init : new Init();
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public long bufferedAmount() {
        return 0;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public boolean send(Buffer buffer) {
        DataChannel r = remote;
        if (state != State.OPEN || r == null) {
            return false;
        }
        ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
        copy.put(buffer.data.duplicate());
        copy.flip();
        Observer o = r.observer;
        if (o != null) {
            o.onMessage(new Buffer(copy, buffer.binary));
        }
        return true;
    }

    public void close() {
        DataChannel r = remote;
        remote = null;
        setState(State.CLOSED);
        if (r != null) {
            r.remote = null;
            r.setState(State.CLOSED);
        }
    }

    public void dispose() {
        close();
        observer = null;
    }

    static void pair(DataChannel a, DataChannel b) {
        a.remote = b;
        b.remote = a;
        a.setState(State.OPEN);
        b.setState(State.OPEN);
    }

    boolean isPaired() {
        return remote != null;
    }

    private void setState(State s) {
        if (state == s) {
            return;
        }
        state = s;
        Observer o = observer;
        if (o != null) {
            o.onStateChange();
        }
    }
}
