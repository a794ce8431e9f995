// Stand-in for the WebRTC media engine's org.tkwebrtc.Logging (native library log switch): keeps the
// chosen severity and writes messages at or above it to android.util.Log.
package org.tkwebrtc;

import android.util.Log;

public class Logging {
    public enum Severity { LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static volatile Severity level = Severity.LS_NONE;

    public static void enableLogToDebugOutput(Severity severity) {
        level = severity;
    }

    static void log(Severity severity, String tag, String message) {
        if (level != Severity.LS_NONE && severity.ordinal() >= level.ordinal()) {
            Log.println(severity == Severity.LS_ERROR ? Log.ERROR
                    : severity == Severity.LS_WARNING ? Log.WARN : Log.INFO, tag, message);
        }
    }
}
