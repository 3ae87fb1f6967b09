package wsmg;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import wsmg.util.WsmgUtil;

/**
 * Test consumer: keeps the body of each notification it receives.
 */
public class CollectingHandler implements NotificationHandler {

  public final LinkedBlockingQueue received = new LinkedBlockingQueue();

  public void handleNotification(String notification) {
    received.add(notification);
  }

  /** The next notification's whole envelope, or null after the wait. */
  public String next(long millis) throws InterruptedException {
    return (String) received.poll(millis, TimeUnit.MILLISECONDS);
  }

  public String nextBody(long millis) throws InterruptedException {
    String envelope = next(millis);
    return envelope == null ? null : WsmgUtil.getSoapBodyContent(envelope);
  }

  public static XmlConsumer startConsumer(CollectingHandler handler) {
    XmlConsumer consumer = new XmlConsumer(0, handler);
    consumer.start();
    return consumer;
  }
}
