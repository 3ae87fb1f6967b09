/*
 * Integration tests against one broker, which is started on a free port before all tests and shut
 * down after them. Consumers backed by CollectingHandler subscribe through the WS-Eventing or the
 * WS-Notification client, messages are published, and the tests check which bodies arrive where.
 * Each test unsubscribes what it subscribed, so later tests see no stray deliveries. The last test
 * uses two distributed queues on one table instead of the broker.
 */
package wsmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import edu.melnerix.extreme.q.Queue;
import edu.melnerix.extreme.q.QueueFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import wsmg.demo.TestWSE_Subscriber;

import xsul.invoker.DynamicInfosetInvokerException;

public class BrokerTest {

  static String broker;
  static WseClientAPI wse = new WseClientAPI();
  static WsntClientAPI wsnt = new WsntClientAPI();

  @BeforeClass
  public static void startBroker() throws Exception {
    int port = ClientTest.freePort();
    // The broker started through the WS-Eventing client also serves the wsnt subscriptions below.
    wse.startBrokerService(port, null, null, false, 0);
    // The location is a bare host:port, which the clients accept as it is.
    broker = "localhost:" + port;
  }

  @AfterClass
  public static void stopBroker() {
    wse.shutdownBrokerService();
  }

  static String consumerLoc(XmlConsumer consumer) {
    return "localhost:" + consumer.getListenPort();
  }

  @Test
  public void topicSubscribersGetTheirTopicOnly() throws Exception {
    CollectingHandler onT = new CollectingHandler();
    CollectingHandler onAll = new CollectingHandler();
    XmlConsumer c1 = CollectingHandler.startConsumer(onT);
    XmlConsumer c2 = CollectingHandler.startConsumer(onAll);
    String id1 = wse.subscribe(broker, consumerLoc(c1), "topicA");
    // A null topic subscribes c2 to every topic, so c2 gets topicB as well as topicA.
    String id2 = wse.subscribe(broker, consumerLoc(c2), null);
    wse.publish(broker, "topicB", "<b>1</b>");
    // c2 must receive topicB before topicA is published, so by the time c1 is checked, topicB has
    // already gone out without reaching c1.
    assertEquals("<b>1</b>", onAll.nextBody(5000));
    wse.publish(broker, "topicA", "<a>2</a>");
    assertEquals("<a>2</a>", onT.nextBody(5000));
    assertEquals("<a>2</a>", onAll.nextBody(5000));
    // Within 500 ms c1 gets nothing beyond its topicA message, including the earlier topicB
    // message.
    assertNull(onT.next(500));
    wse.unSubscribe(broker, id1);
    wse.unSubscribe(broker, id2);
  }

  @Test
  public void xpathMustSelectSomethingInThePayload() throws Exception {
    CollectingHandler handler = new CollectingHandler();
    XmlConsumer consumer = CollectingHandler.startConsumer(handler);
    // The XPath selects only orders whose qty attribute is greater than 5.
    String id = wse.subscribe(broker, consumerLoc(consumer), "X", "/order[@qty>5]");
    wse.publish(broker, "X", "<order qty='2'/>");
    // qty 2 fails the selector and qty 9 passes, so only the second publish is expected to arrive.
    wse.publish(broker, "X", "<order qty='9'/>");
    // contains is used because the serialized body writes the attribute with double quotes, not
    // the single quotes sent.
    assertTrue(handler.nextBody(5000).contains("qty=\"9\""));
    assertNull(handler.next(500));
    wse.unSubscribe(broker, id);
  }

  @Test
  public void wsntSubscriberGetsNotifyWithItsReferenceProperty() throws Exception {
    CollectingHandler handler = new CollectingHandler();
    XmlConsumer consumer = CollectingHandler.startConsumer(handler);
    // "urn:ref" and "4711" are passed as the consumer reference's namespace and content.
    String id = wsnt.subscribe(broker, consumerLoc(consumer), "N", "urn:ref", "4711");
    wsnt.publish(broker, "N", "<n>1</n>");
    String envelope = handler.next(5000);
    // The whole envelope is matched: 4711 after a Header, then the Notify, topic N inside
    // wsnt:Topic, and then the payload; (?s) lets . cross line breaks.
    assertTrue(envelope, envelope.matches("(?s).*Header>.*4711.*Notify.*<wsnt:Topic[^>]*>N<.*<n>1</n>.*"));
    wsnt.unSubscribe(broker, id);
  }

  @Test
  public void listAndUnsubscribe() throws Exception {
    CollectingHandler handler = new CollectingHandler();
    XmlConsumer consumer = CollectingHandler.startConsumer(handler);
    String id = wse.subscribe(broker, consumerLoc(consumer), "L", null, "urn:ref", "r1");
    SubscriptionEntry entry = find(wse.getAllSubscription(broker), id);
    assertEquals("http://" + consumerLoc(consumer), entry.getConsumerAddress());
    assertEquals("r1", entry.getReferenceProperty());
    assertEquals("L", entry.getTopic());
    wse.unSubscribe(broker, id);
    // After unsubscribing, the entry is gone and a publish on L reaches no one.
    assertNull(find(wse.getAllSubscription(broker), id));
    wse.publish(broker, "L", "<l/>");
    assertNull(handler.next(500));
    try {
      // A second unsubscribe of the same id must come back as an invoker exception.
      wse.unSubscribe(broker, id);
      fail("unknown subscription must be refused");
    } catch (DynamicInfosetInvokerException expected) {
    }
  }

  /**
   * Linear search by subscription id that returns null when no entry matches.
   */
  static SubscriptionEntry find(Vector entries, String id) {
    for (int i = 0; i < entries.size(); i++) {
      if (((SubscriptionEntry) entries.get(i)).getSubscriptionId().equals(id)) {
        return (SubscriptionEntry) entries.get(i);
      }
    }
    return null;
  }

  @Test
  public void malformedBrokerLocationIsReported() {
    // System.out is swapped to capture what the demo prints, and it is restored in finally even if
    // main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      // The space in the host makes the location an invalid URI, and the demo is expected to print
      // that error rather than throw.
      TestWSE_Subscriber.main(new String[] {"-producer", "local host:1"});
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("Caught URI Exception"));
  }

  @Test
  public void distributedQueueHandsEachRowToOneTaker() throws Exception {
    // Both queues are created while wsmg.queue.table is set, and the test relies on them sharing
    // that table. The property is cleared before anything else runs.
    System.setProperty("wsmg.queue.table", "handover_test");
    final Queue q1 = QueueFactory.createDistrebutedQueue();
    final Queue q2 = QueueFactory.createDistrebutedQueue();
    System.clearProperty("wsmg.queue.table");
    // The queue is flushed first so that rows left from an earlier run do not count toward the 40.
    q1.flush();
    for (int i = 0; i < 40; i++) {
      // 40 rows and two takers of 20 each, so together the takers must drain the table.
      q1.enqueue("m" + i, "test");
    }
    final Set taken = new HashSet();
    Thread[] takers = new Thread[2];
    for (int t = 0; t < 2; t++) {
      final Queue q = t == 0 ? q1 : q2;
      takers[t] = new Thread() {
        public void run() {
          for (int i = 0; i < 20; i++) {
            Object o = q.blockingDequeue();
            synchronized (taken) {
              // Set.add returns false for an item already taken, so a row handed to both takers
              // fails this assertion.
              assertTrue(taken.add(o));
            }
          }
        }
      };
      takers[t].start();
    }
    // Each join is bounded at 20 s, so a taker waiting on an empty queue cannot hang the test.
    takers[0].join(20000);
    takers[1].join(20000);
    // 40 distinct items means every row was taken once, and size 0 confirms nothing was left
    // behind.
    assertEquals(40, taken.size());
    assertEquals(0, q1.size());
    q1.cleanup();
    q2.cleanup();
  }
}
