package com.zalnotra.interfaces;

/**
 * What the classroom server tells a joined client.
 */
public interface MeetingNotify {
    /** res is RoomVariable.Kickout_ChairmanKickout or RoomVariable.Kickout_Repeat. */
    void onKickOut(int res);

    void onWarning(int id);

    void onClassBegin();

    void onClassDismiss();
}
