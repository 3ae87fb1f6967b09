package wsmg.jms;

import javax.jms.Message;
import javax.jms.TopicSession;

/**
 * The interface that define function to convert a Wsmg notification message into
 * a JMS message.
 *
 */

public interface WsntToJMSConverter {

    /**
     * Convert a serialized notification message to a JMS message
     * This function must create JMS message object from given parameters and
     * return it.
     *
     * @param message -- the serialized notification message
     * @param jmsSession -- the jms session to be used to create JMS message
     * @return the created JMS message
     * @throws wsmg.jms.JMSAdapterException
     */
    public Message convertToJMS(String message, TopicSession jmsSession) throws JMSAdapterException;
}
