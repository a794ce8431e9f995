// Stand-in for the PLDroid player's PLOnCompletionListener, which is not served here.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
