/*
 * Wraps one public message string, set by the constructor and left mutable.
 */
package com.norvetra.notice.event;

public class MessageEvent {
    public String message;

    public MessageEvent(String message){
        this.message = message;
    }
}
