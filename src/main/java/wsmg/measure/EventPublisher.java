/*
 * Publishes a fixed test notification to a broker in groups at a paced rate and reports the
 * overall send rate. Options give the broker address, topic, total count, interval in ms and group
 * size. Each message gets a sequence number and timestamp from Event. A counter shared with a
 * TimerThread is incremented once per message.
 */
package wsmg.measure;

import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.exolab.jms.util.CommandLine;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import wsmg.WseClientAPI;
import wsmg.util.Counter;
import wsmg.util.TimerThread;

import xsul.XmlConstants;

public class EventPublisher {

	private final static XmlInfosetBuilder builder = XmlConstants.BUILDER;

	public static void main(String[] args) throws URISyntaxException,
			InterruptedException {

		Event testEvent = new Event();
		
		long timeA = 0;
		long currentTime = 0;
		long timeC = 0;

		long counterA = 0;
		long counterB = 0;
		
		long lastTimeStamp = 0;

		
		Counter counter = new Counter();
		// The counter is shared with this thread, which runs alongside the publishing loop.
		TimerThread timerThread = new TimerThread(counter, " Publisher");

		new Thread(timerThread).start();

		CommandLine cmdline = new CommandLine(args);
		String consumer = cmdline.value("consumer", "localhost:12346");
		String topic = cmdline.value("topic", "TestTopic");
		int total = Integer.parseInt(cmdline.value("total", "100"));
		long interval = Long.parseLong(cmdline.value("interval", "500"));
		int groupSize = Integer.parseInt(cmdline.value("groupSize", "5"));

		// get the local host address
		InetAddress localAddress = null;
		try {
			localAddress = InetAddress.getLocalHost();
		} catch (UnknownHostException ex) {
			System.out.println("Error - unable to resolve localhost");
			// Falls back to the loopback address when the local host name cannot be resolved, so
			// the producer string is always set.
			localAddress = InetAddress.getLoopbackAddress();
		}
		String producer = localAddress.getHostAddress();

		System.out.println("publisher IP address: " + producer);

		WseClientAPI client = new WseClientAPI();

		String messageContent = "";

		EventPublisher ep = new EventPublisher();

		int i = 0;
		int j = 0;

		/* create topic notification message element */
		String gt4Message = "<ns4:ResourcePropertyValueChangeNotification xmlns:ns4=\"http://XXXdocs.oasis-open.org/wsrf/2004/06/wsrf-WS-ResourceProperties-1.2-draft-01.xsd\" "
				+ "xsi:type=\"ns3:ResourcePropertyValueChangeNotificationElementType\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:ns3=\"http://wsrf.globus.org/core/notification\">"
				+ "                 "
				+ "<ns4:NewValue>                   "
				+ "<ns5:message xmlns:ns5=\"http://tutorial.globus.org/auction\">1111111</ns5:message>                  "
				+ "</ns4:NewValue>               "
				+ "</ns4:ResourcePropertyValueChangeNotification>";

		messageContent = gt4Message;

		currentTime = System.currentTimeMillis();
		// Rounds to the start of a whole second between 1 and 2 s ahead. For example, 12,345,678
		// ms becomes 12,347,000, a sleep of 1,322 ms.
		long launchTime = (currentTime + 2 * 1000) / 1000 * 1000;
		long sleepTime = launchTime - currentTime;
		System.out.println("launchTime=" + launchTime + " SleepTime="
				+ sleepTime);
		Thread.sleep(sleepTime);

		long startTime = System.currentTimeMillis();
		int group =0;
		// i is checked only between groups, so each pass sends groupSize messages before testing
		// the total again.
		while (i < total) {
			for (j = 0; j < groupSize; j++) {

				currentTime = System.currentTimeMillis();
				if (currentTime - timeA > 1000) {
					timeA = currentTime;
					counterA = i;
				}
			
				i++;
				
			counter.addCounter();

				// Messages are numbered from 1, because i is incremented before use.
				String message = testEvent.createMessage(
				messageContent, i + "");
				
				client.publish(consumer, producer, topic, message);
				long publishTime = System.currentTimeMillis() - currentTime;
				lastTimeStamp = currentTime;
				
			}

			group++;
			
			// An interval of 0 sends all groups back to back with no sleep.
			if(interval==0){
				//do not sleep, no interval
			}else{
			currentTime = System.currentTimeMillis();
			// Launch times advance by interval, so pacing follows a schedule rather than the time
			// each group took. After the third group the schedule restarts on a whole second 2 to
			// 3 s ahead.
			if(group != 3){			    
			  launchTime += interval;
			} else {
				launchTime = ((currentTime + 3000) / 1000) * 1000;
			}
			sleepTime = launchTime - currentTime;

			// When the schedule has fallen behind, it restarts from now instead of sending the
			// missed groups in a burst.
			if (sleepTime <= 0) {
				launchTime = currentTime;
			} else {
				Thread.sleep(sleepTime);
				}
			}	
		}
  
		long endTime = System.currentTimeMillis();
		long diff = endTime - startTime;
		// For example, 100 messages in 2000 ms print a rate of 50 msg/sec.
		System.out.println("sent " + total + " in " + diff + " ms. rate="
				+ total / (diff / 1000.0) + "msg/sec");
	}

}
