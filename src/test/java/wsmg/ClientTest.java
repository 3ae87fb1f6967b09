/*
 * Tests the client side without a broker. Publishes go straight to a consumer's port, and the demo
 * consumers, the LeadEvent message format and NotificationProducer are checked by what arrives or
 * what is printed. freePort supplies ports to these tests and to BrokerTest.
 */
package wsmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.xmlpull.v1.builder.XmlElement;

import wsmg.demo.TestWSE_Publisher;
import wsmg.demo.concurrent.StopableNotificationConsumer;
import wsmg.demo.lead.LeadEvent;
import wsmg.demo.myLeadAgent.EventCallback;
import wsmg.demo.myLeadAgent.MyLeadAgentNotificationConsumer;
import wsmg.demo.myLeadAgent.TestMyLeadEventCallBack;

import xsul.XmlConstants;
import xsul.ws_addressing.WsaEndpointReference;

public class ClientTest {

  public static int freePort() throws Exception {
    // Port 0 makes the system choose an unused port, which is read back and released before it is
    // returned.
    ServerSocket socket = new ServerSocket(0);
    int port = socket.getLocalPort();
    socket.close();
    return port;
  }

  @Test
  public void consumerGetsWhatIsPublishedToIt() throws Exception {
    CollectingHandler handler = new CollectingHandler();
    // Port 0 is passed in, and the port the service actually listens on comes back as the return
    // value.
    int port = new WseClientAPI().startConsumerService(0, handler);
    try {
      // The demo publisher's main is driven with its own flags, so it publishes directly to the
      // consumer.
      TestWSE_Publisher.main(new String[] {"-consumer", "localhost:" + port, "-topic", "T", "-message", "<a>hi</a>"});
      assertEquals("<a>hi</a>", handler.nextBody(5000));
      new WseClientAPI().publish("localhost:" + port, "T", "Thredd done.");
      // Plain text is accepted too, and the > and < in the check confirm it arrives as the text
      // content of an element.
      assertTrue(handler.nextBody(5000).contains(">Thredd done.<"));
    } finally {
      new WseClientAPI().shutdownConsumerService();
    }
  }

  /**
   * The timeout fails the test if waitAllMessages never returns after the two publishes.
   */
  @Test(timeout = 20000)
  public void stopableConsumerFinishesAfterTwoMessages() throws Exception {
    int port = freePort();
    StopableNotificationConsumer consumer = new StopableNotificationConsumer();
    consumer.startNotificationConsumer(port);
    new WseClientAPI().publish("localhost:" + port, "T", "<m>1</m>");
    new WseClientAPI().publish("localhost:" + port, "T", "<m>2</m>");
    consumer.waitAllMessages();
  }

  @Test
  public void leadEventRoundTrip() {
    // A message built by createMessage is parsed back by the other constructor, and every field
    // must survive, including the < in the message text.
    LeadEvent event = new LeadEvent(new LeadEvent().createMessage("FINISHED_SUCCESS", "done <b>", "decoder", "u/i/e"));
    assertEquals("FINISHED_SUCCESS", event.getStatus());
    assertEquals("done <b>", event.getMessage());
    assertEquals("decoder", event.getSource());
    assertEquals("u/i/e", event.getTopic());
  }

  @Test
  public void leadAgentDeliversEventsWithThreePartTopics() throws Exception {
    // Topics are collected from the callback thread into a blocking queue so the test can wait for
    // them with a timeout.
    final LinkedBlockingQueue topics = new LinkedBlockingQueue();
    MyLeadAgentNotificationConsumer agent = new MyLeadAgentNotificationConsumer();
    agent.setEventCallback(new EventCallback() {
      public void deliverEvent(String message, String topic) {
        topics.add(topic);
      }
    });
    int port = freePort();
    agent.startNotificationConsumer(port);
    new WseClientAPI().publish("localhost:" + port, "u/i/e",
        new LeadEvent().createMessage("INFORMATION", "m", "s", "u/i/e"));
    // poll returns null after 5 s, so nothing delivered fails this equality.
    assertEquals("u/i/e", topics.poll(5, TimeUnit.SECONDS));

    // Output is captured to check the callback's printed complaint, since the two-part topic a/b
    // is expected to be reported.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      new TestMyLeadEventCallBack().deliverEvent(new LeadEvent().createMessage("INFORMATION", "m", "s", "a/b"), "a/b");
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("Topic needs 3 parts"));
  }

  @Test
  public void producerDeliversAndSurvivesAClosedPort() throws Exception {
    CollectingHandler handler = new CollectingHandler();
    XmlConsumer consumer = CollectingHandler.startConsumer(handler);
    NotificationProducer producer = new NotificationProducer();
    XmlElement message = XmlConstants.BUILDER.newFragment(null, "note");
    // The message is sent straight to the consumer with type wse, without going through a broker.
    producer.sendNotification(message, "wse", new WsaEndpointReference(new URI("http://localhost:" + consumer.getListenPort() + "/")));
    assertNotNull(handler.next(5000));
    consumer.shutdown();
    // After shutdown the same message goes to an unused port, and the test passes as long as the
    // call returns without throwing.
    producer.sendNotification(message, "wse", new WsaEndpointReference(new URI("http://localhost:" + freePort() + "/")));
  }
}
