package com.lanberio.analysis.bean;

/**
 * The auth info a room answers for a lesson URL or an invite code.
 */
public class AuthinfoBase {
    public String roomId;
    public String uid;
    public String nickname;
    public int userRole;
    public String authInfo;
}
