/*
 * Measures one notification round trip. It starts a consumer subscribed to a topic, publishes one
 * message to that topic, waits until the callback has seen it, and prints the elapsed
 * milliseconds.
 */
package wsmg.measure;

import java.net.URISyntaxException;

import org.exolab.jms.util.CommandLine;

import wsmg.WseClientAPI;
import wsmg.demo.leadCallBack.LeadEventCallBack;
import wsmg.demo.leadCallBack.StopableNotificationConsumer;

public class SimpleClient implements Runnable {

	public void run() {
		
	}
	
	public static void main(String[] args) throws URISyntaxException {
		/* here we start consumer */
		CommandLine cmdline = new CommandLine(args);
		String brokerUrl = cmdline.value("broker", "localhost:12346");
		String topic = cmdline.value("topic",
				"dn=alice/myInvestigation/experiment23");
		int listenPort = Integer.parseInt(cmdline.value("listenPort", "19999"));
		
		StopableNotificationConsumer nc = new StopableNotificationConsumer();
		// the test case call back method
		LeadEventCallBack myEventCallback = new LeadEventCallBack();
		nc.setEventCallback(myEventCallback);
		// No selector is passed here; the consumer listens on listenPort and subscribes itself to
		// the topic at the broker.
		nc.startNotificationConsumer(brokerUrl, topic, null, listenPort);
		
		// add all messages need to be expected
		myEventCallback.addExpectedMessage("Thredd done.");

		System.out.println("Doing other stuff");
		
		long start=0;
		try {
		    WseClientAPI client = new WseClientAPI();
		    // Timing starts just before the publish, so it covers the publish and the delivery.
		    start = System.currentTimeMillis();
		    client.publish(brokerUrl, topic, "Thredd done.");
		} catch (Exception ex) {
		    ex.printStackTrace();
		}

		// wait for the consumer get all the notifications
		nc.waitAllMessages();
				
		long stop = System.currentTimeMillis();
		long diff = stop-start;
		
		System.out.println("Start="+start+"    stop="+stop);
		System.out.println("Diff="+diff+"ms");
	}
}
