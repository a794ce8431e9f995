// Stand-in for the PLDroid player's PLOnPreparedListener, which is not served here.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    /** @param preparedTime milliseconds the source took to prepare */
    void onPrepared(int preparedTime);
}
