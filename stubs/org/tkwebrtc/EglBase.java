// Stand-in for the WebRTC media engine's org.tkwebrtc.EglBase (shared GL context for renderers):
// there is no GL here, so it only tracks whether it was released.
package org.tkwebrtc;

public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };
    private boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        if (released) {
            throw new IllegalStateException("EglBase released");
        }
        return context;
    }

    public void release() {
        released = true;
    }
}
