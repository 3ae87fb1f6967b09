/*
 * Each test starts a broker on a free port and subscribes a consumer whose callback expects a
 * message containing FINISHED_. It then publishes on that topic and waits on waitAllMessages. The
 * 60 second timeout fails the test if that wait never ends, and finally shuts the broker down
 * either way.
 */
package wsmg.demo.myLeadAgent;

import org.junit.Test;

import wsmg.ClientTest;
import wsmg.WseClientAPI;
import wsmg.WsntClientAPI;
import wsmg.demo.leadCallBack.LeadEventCallBack;
import wsmg.demo.leadCallBack.StopableNotificationConsumer;
import wsmg.demo.leadCallBack.WSN_StopableNotificationConsumer;

public class TestXmlbeanPublisherTest {

  @Test(timeout = 60000)
  public void finishedWorkflowNotificationStopsTheLeadConsumer() throws Exception {
    WseClientAPI client = new WseClientAPI();
    int port = ClientTest.freePort();
    client.startBrokerService(port, null, null, false, 0);
    try {
      StopableNotificationConsumer consumer = new StopableNotificationConsumer();
      LeadEventCallBack callback = new LeadEventCallBack();
      consumer.setEventCallback(callback);
      // The consumer takes its own free port, so it cannot clash with the broker's.
      consumer.startNotificationConsumer("localhost:" + port, "XT", null, ClientTest.freePort());
      callback.addExpectedMessage("FINISHED_");
      TestXmlbeanPublisher.main(new String[] {"-consumer", "localhost:" + port, "-topic", "XT"});
      consumer.waitAllMessages();
    } finally {
      client.shutdownBrokerService();
    }
  }

  @Test(timeout = 60000)
  public void secondWsnConsumerInOneProcessStopsToo() throws Exception {
    WseClientAPI client = new WseClientAPI();
    int port = ClientTest.freePort();
    client.startBrokerService(port, null, null, false, 0);
    try {
      // Two rounds in one process, each with a new consumer on a fresh port and a message numbered
      // by its round. The second round checks that a later consumer in the same process also
      // receives its message.
      for (int round = 0; round < 2; round++) {
        WSN_StopableNotificationConsumer consumer = new WSN_StopableNotificationConsumer();
        LeadEventCallBack callback = new LeadEventCallBack();
        consumer.setEventCallback(callback);
        callback.addExpectedMessage("FINISHED_");
        consumer.startNotificationConsumer("localhost:" + port, "WT", ClientTest.freePort());
        new WsntClientAPI().publish("localhost:" + port, "WT", "<e>FINISHED_" + round + "</e>");
        consumer.waitAllMessages();
      }
    } finally {
      client.shutdownBrokerService();
    }
  }
}
