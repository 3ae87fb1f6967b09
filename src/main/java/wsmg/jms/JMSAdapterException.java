package wsmg.jms;

/**
 * A message could not be converted between JMS and WS-Notification.
 */
public class JMSAdapterException extends Exception {

  public JMSAdapterException(String message) {
    super(message);
  }

  public JMSAdapterException(String message, Throwable cause) {
    super(message, cause);
  }
}
