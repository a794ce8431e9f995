package com.lanberio.bean;

/**
 * State of the student's raised hand.
 */
public class RaiseHandBean {
    /** the server accepted the raise-hand request */
    public boolean raiseHand2ServerResult;
    public String raiseHandUid;
    /** -1 waiting, 0 audio granted, 2 video granted */
    public int raiseHandServer2ClientState = -1;

    public RaiseHandBean() {
    }
}
