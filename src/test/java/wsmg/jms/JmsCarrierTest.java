package wsmg.jms;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.Test;
import org.xmlpull.v1.builder.XmlElement;

import wsmg.WseClientAPI;
import xsul.XmlConstants;

/**
 * The JMS carrier over an embedded ActiveMQ broker (as the Narada stand-in runs it): deliveries come
 * through JMSListener; an unsubscribe closes the JMS session. Needs the outgoing queue's database.
 */
public class JmsCarrierTest {

  /** A TextMessage that can travel inside an ObjectMessage. */
  static class SerialText extends ActiveMQTextMessage implements java.io.Serializable {}

  private final BlockingQueue<String> got = new LinkedBlockingQueue<>();
  private final WseClientAPI api = new WseClientAPI();

  private static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /** What NaradaBrokerStandIn runs: an embedded ActiveMQ broker on the port. */
  private static BrokerService jmsBroker(int port) throws Exception {
    BrokerService broker = new BrokerService();
    broker.setBrokerName("jms-carrier-test-" + port);
    broker.setPersistent(false);
    broker.setUseJmx(false);
    broker.addConnector("tcp://127.0.0.1:" + port);
    broker.start();
    return broker;
  }

  /** The JMS broker adds and drops a consumer a moment after the carrier's call: waits up to 10 s for the count. */
  private static void assertConsumers(int expected, BrokerService jms, String topic) throws Exception {
    int count = -1;
    for (int i = 0; i < 100 && count != expected; i++) {
      if (i > 0) Thread.sleep(100);
      count = jms.getDestination(new ActiveMQTopic(topic)).getConsumers().size();
    }
    assertEquals(expected, count);
  }

  /** Subscribe, publish, receive through JMS; unsubscribe closes the JMS session. */
  private void roundTrip(String broker, BrokerService jms, int consumerPort) throws Exception {
    String topic = "T" + consumerPort;
    String id = api.subscribe(broker, "localhost:" + consumerPort, topic);
    assertConsumers(1, jms, topic);
    api.publish(broker, topic, "<a>x</a>");
    String notification = got.poll(30, SECONDS);
    assertTrue("got " + notification, notification != null && notification.contains("<a>x</a>"));
    api.unSubscribe(broker, id);
    assertConsumers(0, jms, topic);
    api.publish(broker, topic, "<a>y</a>");
    assertNull(got.poll(3, SECONDS));
  }

  /** Then a publication the JMS broker can't take is reported; once it is back, publishing works again. */
  @Test
  public void naradaCarrier() throws Exception {
    int jmsPort = freePort(), port = freePort();
    BrokerService jms = jmsBroker(jmsPort);
    int consumerPort = api.startConsumerService(0, got::add);
    try {
      api.startBrokerService(port, "narada", "localhost:" + jmsPort, false, 0);
      roundTrip("localhost:" + port, jms, consumerPort);
      jms.stop();
      jms.waitUntilStopped();
      assertThrows(RuntimeException.class, () -> api.publish("localhost:" + port, "R", "<a>1</a>"));
      jms = jmsBroker(jmsPort);
      roundTrip("localhost:" + port, jms, consumerPort);
    } finally {
      api.shutdownBrokerService();
      api.shutdownConsumerService();
      jms.stop();
    }
  }

  /**
   * activeMQ dials the fixed tcp://mq.example:61616: the broker runs in a JVM of its own whose
   * hosts file points mq.example (and this machine's name) at 127.0.0.1.
   */
  @Test
  public void activeMQCarrier() throws Exception {
    BrokerService jms = jmsBroker(61616);
    File hosts = File.createTempFile("hosts", ".txt");
    Files.writeString(hosts.toPath(),
        "127.0.0.1 localhost mq.example " + InetAddress.getLocalHost().getHostName() + "\n");
    int port = freePort();
    int consumerPort = api.startConsumerService(0, got::add);
    Process broker = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Djdk.net.hosts.file=" + hosts, "-Dwsnt.carrier=activeMQ",
        "-Dwsmg.queue.table=wsmg_queue_jms_test", "-cp", System.getProperty("java.class.path"),
        "wsmg.Messenger", "-port", String.valueOf(port)).redirectErrorStream(true)
        .redirectOutput(new File("jms-activemq-broker.log")).start();
    try {
      waitForPort(port, broker);
      roundTrip("localhost:" + port, jms, consumerPort);
    } finally {
      broker.destroy(); broker.waitFor();
      api.shutdownConsumerService();
      jms.stop();
      hosts.delete();
    }
  }

  private static void waitForPort(int port, Process process) throws Exception {
    for (int i = 0; i < 300 && process.isAlive(); i++) {
      try (Socket s = new Socket("localhost", port)) {
        return;
      } catch (java.io.IOException e) {
        Thread.sleep(100);
      }
    }
    fail("broker did not open port " + port);
  }

  @Test
  public void converters() throws Exception {
    TopicConnection connection = new ActiveMQConnectionFactory(
        "vm://jms-converters?broker.persistent=false&broker.useJmx=false").createTopicConnection();
    try {
      TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
      TextMessage text = (TextMessage) new DefaultWsntToJMSConverter().convertToJMS("<a>x</a>", session);
      assertEquals("<a>x</a>", text.getText());
      JMSToWsntConverter converter = new DefaultJMSToWsntConverter();
      assertEquals("<a>x</a>", XmlConstants.BUILDER.serializeToString((XmlElement) converter.convertToWsnt(text)));
      SerialText inner = new SerialText();
      inner.setText("<b>y</b>"); // an ObjectMessage holding a TextMessage
      Object wsnt = converter.convertToWsnt(session.createObjectMessage(inner));
      assertEquals("<b>y</b>", XmlConstants.BUILDER.serializeToString((XmlElement) wsnt));
      assertThrows(JMSAdapterException.class, () -> converter.convertToWsnt(null));
    } finally {
      connection.close();
    }
  }
}
