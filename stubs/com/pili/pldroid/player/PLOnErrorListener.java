// Stand-in for the PLDroid player's PLOnErrorListener, which is not served here.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    int MEDIA_ERROR_UNKNOWN = -1;
    int ERROR_CODE_IO_ERROR = -3;

    /** @return true when the error was handled */
    boolean onError(int errorCode);
}
