/*
 * Wraps an outgoing notification string, unchanged, in a new TextMessage created from the given
 * topic session.
 */
package wsmg.jms;

import javax.jms.Message;
import javax.jms.TextMessage;
import javax.jms.TopicSession;

import org.xmlpull.v1.builder.XmlInfosetBuilder;

import xsul.MLogger;
import xsul.XmlConstants;

public class DefaultWsntToJMSConverter implements WsntToJMSConverter {

	private static final MLogger logger = MLogger.getLogger();
	private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;
	
	
	
	public Message convertToJMS(String messageStr, TopicSession jmsTopicSession) throws JMSAdapterException	{
		try {
			TextMessage jmsMessage = jmsTopicSession.createTextMessage();
			jmsMessage.setText(messageStr);
			return jmsMessage;
		} catch (Exception e) {
			throw new JMSAdapterException("WsntJmsConvertError",e);
		}
	}
}
