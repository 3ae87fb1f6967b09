package wsmg.jms;

import javax.jms.Message;

public interface JMSToWsntConverter {

	/**
	 * Converts JMS message to an XmlElement that represents Notify message of WS-Notification.
	 *
	 * @param message JMS Message to be converted.
	 * @return XmlElement that represents Notify message of WS-Notification.
	 */
	public abstract Object convertToWsnt(Message message) throws JMSAdapterException;
}
