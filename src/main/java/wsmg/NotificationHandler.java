/*
 * Callback that receives each notification as a serialized string.
 */
package wsmg;

public interface NotificationHandler {
    public void handleNotification(String notification);
}
