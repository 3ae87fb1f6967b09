/*
 * Takes raw SOAP notification messages, pulls out the body content and parses it as a LeadEvent.
 * Each parsed field is logged at the finest level. When the event carries a topic, the body
 * content and topic go to the callback set beforehand; messages without a topic are only logged.
 */
package wsmg.demo.myLeadAgent;

import org.xmlpull.v1.builder.XmlInfosetBuilder;
import org.xmlpull.v1.builder.XmlNamespace;

import wsmg.NotificationHandler;
import wsmg.demo.lead.LeadEvent;
import wsmg.util.WsmgUtil;

import xsul.MLogger;
import xsul.XmlConstants;

public class MyLeadAgentNotificationHandler implements NotificationHandler {
	private static final MLogger logger = MLogger.getLogger();
	private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;
	public static final XmlNamespace LEAD_NS = builder.newNamespace("lead", "http://lead.extreme.melnerix.edu/namespaces/2004/10/lead");
	/**
	 * Must be set through setEventCallback before any message with a topic arrives, because
	 * handleNotification calls it without a null check.
	 */
	private EventCallback cb =null;
	public void setEventCallback(EventCallback cb)	{
		this.cb = cb;
	}

	/**
		 * Handles lead notifications by examining the notificaiotn xml messages
	 */

	public synchronized void handleNotification(String soapMessage) {
		String messageContent = null;

		logger.finest("*******lead message handler Received message********");
		logger.finest(soapMessage);
		
	    messageContent = 
	    	WsmgUtil.getSoapBodyContent(soapMessage);
			//get<WorkflowNotification> 
		LeadEvent leadEvent = new LeadEvent(messageContent );
		String status = leadEvent.getStatus();
		String message = leadEvent.getMessage();
		String source = leadEvent.getSource();
		String timeStamp = leadEvent.getTimeStamp();
		String topic = leadEvent.getTopic();
		logger.finest("status="+status);
		logger.finest("message="+message);
		logger.finest("source="+source);
		logger.finest("timeStamp="+timeStamp);
		logger.finest("topic="+topic);

		// A null topic marks a message that is not a LEAD message. The callback gets the unparsed
		// body content, not the extracted fields.
		if (topic!=null) {
			cb.deliverEvent(messageContent,topic);
		} else {
			logger.finest("######Received an mal-formated message (not LEAD message)");
		}
	}




}
