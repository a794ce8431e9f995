package com.norvetra.notice.event;

/**
 * Posted on the EventBus when a web page asks the app to log in with a user name and password.
 */
public class LoginEvent {

    private String userName;
    private String password;

    public LoginEvent(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
