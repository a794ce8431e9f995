package com.lanberio.callback;

/**
 * Messages an administrator sends to clients.
 */
public interface AdminCallback {
    void showAdminMessage(String key, String message);
}
