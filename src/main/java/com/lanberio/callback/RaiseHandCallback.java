package com.lanberio.callback;

/**
 * Outcome of raising a hand.
 */
public interface RaiseHandCallback {
    void requestCamera();

    void handSuccess();

    void handFail();

    void banHand();

    void downHand();
}
