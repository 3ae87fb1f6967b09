package wsmg.demo.myLeadAgent;

import org.junit.Test;

import wsmg.ClientTest;
import wsmg.WseClientAPI;
import wsmg.demo.leadCallBack.LeadEventCallBack;
import wsmg.demo.leadCallBack.StopableNotificationConsumer;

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
      consumer.startNotificationConsumer("localhost:" + port, "XT", null, ClientTest.freePort());
      callback.addExpectedMessage("FINISHED_");
      TestXmlbeanPublisher.main(new String[] {"-consumer", "localhost:" + port, "-topic", "XT"});
      consumer.waitAllMessages();
    } finally {
      client.shutdownBrokerService();
    }
  }
}
