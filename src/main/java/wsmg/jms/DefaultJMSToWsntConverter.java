/*
 * Turns an incoming JMS message into a parsed XML fragment. The text of a TextMessage, or of a
 * TextMessage carried inside an ObjectMessage, is parsed with the shared XmlConstants builder.
 */
package wsmg.jms;

import java.io.Serializable;
import java.io.StringReader;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.activemq.command.ActiveMQObjectMessage;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import xsul.MLogger;
import xsul.XmlConstants;

public class DefaultJMSToWsntConverter implements JMSToWsntConverter {
	private static final MLogger logger = MLogger.getLogger();
	private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;

	public Object convertToWsnt(Message jmsMessage) throws JMSAdapterException {

		try {
			// A null message is rejected up front instead of passing through the type checks.
			if (jmsMessage == null) {
				throw new JMSAdapterException("JMSAdapterException null message");
			}
			String xmlElementAsString = null;
				if (jmsMessage instanceof TextMessage) {
				logger.info("Message from JMS:"+jmsMessage);
				xmlElementAsString = ((TextMessage) jmsMessage).getText();
			}
			// a serialized TextMessage may arrive wrapped in an ObjectMessage
			if (jmsMessage instanceof ObjectMessage) {
				Serializable serializable = ((ObjectMessage) jmsMessage).getObject();
				// An ObjectMessage whose payload is not a TextMessage is logged and skipped by
				// returning null.
				if (!(serializable instanceof TextMessage)) {
					logger.info("serializable.toString() = "
							+ serializable.toString());
					return null;
				}

				xmlElementAsString = ((TextMessage) serializable).getText();
			}
			if (jmsMessage instanceof ActiveMQObjectMessage && xmlElementAsString == null) {
				return null;
			}
			// Any other message type, or a TextMessage with null text, ends here with an exception
			// that names the message class.
			if (xmlElementAsString == null) {
				throw new JMSAdapterException(
				"JMSAdapterException "+jmsMessage.getClass()+" '"+jmsMessage+"'");
			}
			return builder.parseFragmentFromReader(new StringReader(
						xmlElementAsString));
		} catch (JMSException e) {
			// JMS read failures are rethrown as JMSAdapterException with the original cause.
			throw new JMSAdapterException("jmsStringError", e);
		}
	}

}
