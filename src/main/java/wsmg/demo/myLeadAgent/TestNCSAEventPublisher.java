/*
 * Command-line publisher that sends five INFORMATION LeadEvent messages half a second apart, then
 * one FINISHED_SUCCESS message, to a consumer through WseClientAPI. The consumer address and topic
 * come from the consumer and topic options, which default to localhost:12346 and TestTopic. The
 * producer is this host's IP address.
 */
package wsmg.demo.myLeadAgent;

import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.exolab.jms.util.CommandLine;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import wsmg.WseClientAPI;
import wsmg.demo.lead.LeadEvent;

import xsul.XmlConstants;

public class TestNCSAEventPublisher
{

	private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;

	public static void main(String[] args) throws URISyntaxException
	{
		LeadEvent leadEvent = new LeadEvent();
          
		CommandLine cmdline = new CommandLine(args);
		String consumer = cmdline.value ("consumer", "localhost:12346"); 
		String topic = cmdline.value ("topic", "TestTopic"); 

        InetAddress localAddress = null;
        try
        {
            localAddress = InetAddress.getLocalHost();
        }
        catch (UnknownHostException ex)
        {
            System.out.println("Error - unable to resolve localhost");
            // If the local host name cannot be resolved, the loopback address is used so a
            // producer address is still available.
            localAddress = InetAddress.getLoopbackAddress();
        }
        String producer = localAddress.getHostAddress();
        System.out.println("IP address: " + producer);

		WseClientAPI client = new WseClientAPI();

		String status ="INFORMATION";
		String message ="";
		String source = "decoder";

		TestNCSAEventPublisher publisher = new TestNCSAEventPublisher(); 
		for (int i=0;i<5;i++) {
			// For i = 0 this gives the link followed by "Decoder Done! No.0".
			message	= "<a href=\"http://test.com/\">text</a>" + "Decoder Done! No."+i;
			String notificationString = leadEvent.createMessage(status, message, source, topic);
			client.publish(consumer, producer, topic, notificationString);
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException ex1)
			{
				// An interrupted sleep is only printed, and the loop goes on with the next
				// message.
				ex1.printStackTrace();
			}
		}


		status ="FINISHED_SUCCESS";
		message = "done!<a href=\"http://test.com/\">text</a>";
		source = "decoder";		
		String notificationString = leadEvent.createMessage(status, message, source, topic);
		System.out.println("Finish Message="+notificationString);
		client.publish(consumer, producer, topic, notificationString);
	}
}
