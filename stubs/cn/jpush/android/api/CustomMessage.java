/*
 * Stand-in for the push service's CustomMessage (cn.jpush.android.api): one custom (in-app)
 * message as handed to JPushMessageReceiver.onMessage.
 */
package cn.jpush.android.api;

public class CustomMessage {

    public String messageId;
    public String message;
    public String title;
    public String contentType;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', message='" + message + "', title='" + title
                + "', contentType='" + contentType + "', extra='" + extra + "'}";
    }
}
