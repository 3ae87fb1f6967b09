package wsmg;

import wsmg.config.WSMGParameter;
import wsmg.processors.OutGoingMessage;

/**
 * Stores notifications into the broker's outgoing queue, where the DeliveryThread takes them.
 */
public class OutGoingQueue {

  /**
   * The queue keeps a serialized copy, so the caller may reuse the message.
   */
  public void storeNotification(OutGoingMessage message, long listenerId, long messageId, boolean showTrace) {
    WSMGParameter.OUT_GOING_QUEUE.enqueue(message, listenerId + "_" + messageId);
    if (showTrace) {
      System.out.println("**********" + listenerId + "_" + messageId + " stored for delivery");
    }
  }
}
