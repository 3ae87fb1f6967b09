/*
 * Unchecked exception for notification failures; each constructor passes its message and cause
 * unchanged to RuntimeException.
 */
package wsmg;

public class NotificationException extends RuntimeException {

  public NotificationException() {
  }

  public NotificationException(String message) {
    super(message);
  }

  public NotificationException(String message, Throwable cause) {
    super(message, cause);
  }

  public NotificationException(Throwable cause) {
    super(cause);
  }
}
