/*
 * Polls a message box on a dedicated thread. startPulling creates the thread and records it in the
 * thread field, and run keeps looping while it is the recorded thread. stopPulling clears the
 * field, interrupts the thread and waits for it. Each round takes all waiting messages through
 * MsgBoxClient, passes them in order to the handler, and then sleeps for interval.
 */
package wsmg.pull;

import org.xmlpull.v1.builder.XmlElement;

import wsmg.NotificationHandler;

import xsul.MLogger;
import xsul.XmlConstants;
import xsul.msg_box.MsgBoxClient;
import xsul.ws_addressing.WsaEndpointReference;

/**
 * Takes the messages of a message box every interval ms on its own thread and hands each,
 * serialized, to the handler.
 */
public class MessagePuller implements Runnable {

  private static final MLogger logger = MLogger.getLogger();

  private final MsgBoxClient msgBoxClient;
  private final WsaEndpointReference msgBoxAddr;
  private final NotificationHandler handler;
  private final long interval;
  /**
   * Identity of the running thread; null or a different thread tells run to stop.
   */
  private volatile Thread thread;

  public MessagePuller(MsgBoxClient msgBoxClient, WsaEndpointReference msgBoxAddr, NotificationHandler handler,
          long interval) {
    this.msgBoxClient = msgBoxClient;
    this.msgBoxAddr = msgBoxAddr;
    this.handler = handler;
    this.interval = interval;
  }

  public void startPulling() {
    thread = new Thread(this, "MessagePuller");
    thread.start();
  }

  public void stopPulling() {
    Thread pulling = thread;
    // The field is cleared before the interrupt, so the loop's check fails even if the interrupt
    // arrives outside sleep.
    thread = null;
    if (pulling != null) {
      pulling.interrupt();
      try {
        // The join is skipped when a handler calls stopPulling on the pulling thread itself, since
        // a thread joining itself would wait forever.
        if (pulling != Thread.currentThread()) {
          pulling.join();
        }
      } catch (InterruptedException e) {
        // The caller's interrupt status is restored rather than lost.
        Thread.currentThread().interrupt();
      }
    }
  }

  public void run() {
    while (thread == Thread.currentThread()) {
      try {
        XmlElement[] messages = msgBoxClient.takeMessages(msgBoxAddr);
        for (int i = 0; i < messages.length; i++) {
          handler.handleNotification(XmlConstants.BUILDER.serializeToString(messages[i]));
        }
      } catch (RuntimeException e) {
        logger.warning("Unable to take messages from " + msgBoxAddr.getAddress(), e);
      }
      try {
        Thread.sleep(interval);
      } catch (InterruptedException e) {
        return;
      }
    }
  }
}
