package com.zalnotra.room;

/**
 * Codes shared by the room classes and their callers.
 */
public class RoomVariable {
    /** Kick-out reasons: removed by the teacher, or the same user joined again elsewhere. */
    public static final int Kickout_ChairmanKickout = 0;
    public static final int Kickout_Repeat = 1;

    /** Warning: the room server stopped answering; the client keeps trying. */
    public static final int Warning_ServerUnreachable = 1;
}
