/*
 * Command-line publisher that builds workflow notifications with generated XMLBeans types instead
 * of LeadEvent. It sends fifteen INFORMATION messages back to back, then one FINISHED_SUCCESS
 * message, through WseClientAPI. The consumer and topic come from the consumer and topic options,
 * which default to localhost:12345 and TestTopic, and the producer is this host's IP address. Each
 * message is logged before it is published.
 */
package wsmg.demo.myLeadAgent;

import edu.melnerix.extreme.lead.types.NotificationStatusType;
import edu.melnerix.extreme.lead.types.WorkflowNotificationDocument;

import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.exolab.jms.util.CommandLine;

import wsmg.WseClientAPI;

import xsul.MLogger;

public class TestXmlbeanPublisher
{

	private static final MLogger logger = MLogger.getLogger();

	public static void main(String[] args) throws URISyntaxException
	{
		CommandLine cmdline = new CommandLine(args);
		String consumer = cmdline.value ("consumer", "localhost:12345"); 
		String topic = cmdline.value ("topic", "TestTopic"); 

        InetAddress localAddress = null;
        try
        {
            localAddress = InetAddress.getLocalHost();
        }
        catch (UnknownHostException ex)
        {
            System.out.println("Error - unable to resolve localhost");
            // Falls back to the loopback address when the local host name cannot be resolved.
            localAddress = InetAddress.getLoopbackAddress();
        }
        String producer = localAddress.getHostAddress();
        System.out.println("IP address: " + producer);

		WseClientAPI client = new WseClientAPI();

		NotificationStatusType.Enum status = NotificationStatusType.INFORMATION;
		String message ="";
		String source = "decoder";

		// An instance is needed because createMessage is an instance method.
		TestXmlbeanPublisher publisher = new TestXmlbeanPublisher(); 
		// Unlike the LeadEvent publishers, this loop has no pause between sends.
		for (int i=0;i<15;i++) {
			message	= "<a href=\"http://test.com/\">text</a>" + "Decoder Done! No."+i;
			String notificationString = publisher.createMessage(status, message, source, topic);
			logger.info("Message="+notificationString);
			client.publish(consumer, producer, topic, notificationString);
		}
		String notificationString;

		status = NotificationStatusType.FINISHED_SUCCESS;
		message = "done!<a href=\"http://test.com/\">text</a>";
		source = "decoder";		
		notificationString = publisher.createMessage(status, message, source, topic);
		logger.info("Message="+notificationString);
		client.publish(consumer, producer, topic, notificationString);
	}

	/**
	 * Creates a new WorkflowNotificationDocument and fills in the status, message, source, topic
	 * and the current time as timestamp, then serializes it with xmlText. The resulting string is
	 * printed here and also logged by the caller.
	 */
	private String createMessage(NotificationStatusType.Enum status, String message, String source, String topic) {

		WorkflowNotificationDocument notifDoc = WorkflowNotificationDocument.Factory.newInstance();
		//set the status, message and source
		WorkflowNotificationDocument.WorkflowNotification notification = notifDoc.addNewWorkflowNotification();
		notification.setStatus(status);
		notification.setMessage(message);
		notification.setSource(source);

		//set the timestamp
		Calendar timestamp = new GregorianCalendar();
		timestamp.setTime(new Date());
		notification.setTimestamp(timestamp);

		//set the topic
		notification.setTopic(topic);

		//update the message string
		String notificationMessage = notifDoc.xmlText();
		System.out.println(notificationMessage);
		return notificationMessage;
	}

}
