/*
 * Runs a delivery loop. run blocks on WSMGParameter.OUT_GOING_QUEUE and hands each OutGoingMessage
 * it takes to deliver, which handles every ConsumerInfo in the message's list. For each consumer
 * the text is parsed again and wrapped in a wsnt:Notify when needed. It is then sent either
 * through a new WSRMAdaptor or through the shared producer, with an endpoint reference carrying
 * the consumer's reference properties. OUT_GOING_QUEUE must be set before run starts.
 */
package wsmg.processors;

import edu.melnerix.extreme.q.Queue;

import java.io.StringReader;
import java.net.URI;
import java.util.Iterator;

import org.apache.axis2.AxisFault;
import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import wsmg.NotificationProducer;
import wsmg.config.WSMGParameter;
import wsmg.util.WsmgUtil;
import wsmg.wsrm.WSRMAdaptor;

import xsul.MLogger;
import xsul.XmlConstants;
import xsul.ws_addressing.WsaEndpointReference;

/**
 * Takes the messages waiting in WSMGParameter.OUT_GOING_QUEUE and sends each to its consumers
 * with the NotificationProducer. A consumer that cannot be reached costs that one delivery only.
 */
public class DeliveryThread implements Runnable {

  private static final MLogger logger = MLogger.getLogger();
  private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;

  private final NotificationProducer producer = new NotificationProducer();
  /**
   * The field is volatile so that a stop call from another thread is seen by the loop without
   * locking.
   */
  private volatile boolean running = true;

  public void run() {
    Queue queue = WSMGParameter.OUT_GOING_QUEUE;
    while (running) {
      Object next;
      try {
        next = queue.blockingDequeue();
      } catch (RuntimeException e) {
        // A RuntimeException from the dequeue is treated as a closed queue only after stop has
        // cleared running; otherwise it ends the thread.
        if (!running) {
          return; // the queue was closed by the broker's shutdown
        }
        throw e;
      }
      // Objects of any other type that are taken from the queue are dropped without delivery.
      if (next instanceof OutGoingMessage) {
        deliver((OutGoingMessage) next);
      }
    }
  }

  /**
   * The thread ends after the message it is waiting for.
   */
  public void stop() {
    running = false;
  }

  private void deliver(OutGoingMessage message) {
    Iterator it = message.getConsumerInfoList().iterator();
    while (it.hasNext()) {
      ConsumerInfo consumer = (ConsumerInfo) it.next();
      try {
        // The text is parsed again for each consumer, so every delivery wraps and sends its own
        // element.
        XmlElement payload = builder.parseFragmentFromReader(new StringReader(message.getTextMessage()));
        // Example: a "wse" consumer with WS-RM off gets the bare payload, while the same consumer
        // with WS-RM on still gets a Notify.
        if ("wsnt".equals(consumer.getType()) || consumer.isWsrm()) {
          payload = WsmgUtil.createNotifyMessage(consumer.getTopic(), payload);
        }
        if (consumer.isWsrm()) {
          new WSRMAdaptor().send(payload, consumer.getConsumerAddress());
          // WS-RM deliveries skip the endpoint reference, so no reference properties are attached
          // to them.
          continue;
        }
        WsaEndpointReference consumerReference = new WsaEndpointReference(URI.create(consumer.getConsumerAddress()));
        if (consumer.getReferenceProperties() != null) {
          // The stored text is one element whose children are the properties, and each child is
          // added to the reference's ReferenceProperties.
          Iterator props = builder.parseFragmentFromReader(new StringReader(consumer.getReferenceProperties()))
              .requiredElementContent().iterator();
          while (props.hasNext()) {
            consumerReference.getReferenceProperties().addElement((XmlElement) props.next());
          }
        }
        producer.sendNotification(payload, consumer.getType(), consumerReference);
      } catch (RuntimeException | AxisFault e) {
        logger.warning("Delivery to " + consumer.getConsumerAddress() + " failed", e);
      }
    }
  }
}
