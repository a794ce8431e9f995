// Stand-in for the WebRTC media engine's org.tkwebrtc.MediaConstraints: mandatory and optional
// key/value pairs.
package org.tkwebrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<>();
    public final List<KeyValuePair> optional = new LinkedList<>();

    String get(String key) {
        for (KeyValuePair p : mandatory) {
            if (p.getKey().equals(key)) {
                return p.getValue();
            }
        }
        for (KeyValuePair p : optional) {
            if (p.getKey().equals(key)) {
                return p.getValue();
            }
        }
        return null;
    }
}
