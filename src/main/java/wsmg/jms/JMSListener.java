/*
 * JMS message listener tied to one subscription. Each message delivered to onMessage is timed, and
 * its text is recorded as the subscription's current notification. The text is then stored in the
 * subscription's outgoing queue for delivery to the consumer. Non-text messages are dropped.
 * Timing traces go to standard output only for listeners with an id below 5, and every handling
 * time is added to a counter.
 */
package wsmg.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.xmlpull.v1.builder.XmlInfosetBuilder;

import wsmg.OutGoingQueue;
import wsmg.SubscriptionState;
import wsmg.processors.OutGoingMessage;
import wsmg.util.Counter;

import xsul.MLogger;
import xsul.XmlConstants;

/**
 * This class listens to JMSTopics and actual message comes in to onMessage
 * method.
 */
public class JMSListener implements MessageListener {
	private static final MLogger logger = MLogger.getLogger();

	private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;

	JMSToWsntConverter converter;

	SubscriptionState subscribeState;
	private Counter listenerCounter = new Counter();
	boolean blocked = true;
	/**
	 * One OutGoingMessage per listener, built once with the subscriber's consumer info. Each
	 * notification only replaces its text before it is stored.
	 */
	private OutGoingMessage outGoingMessage = null;
	private String messageContent = null;
	long listenerId ;
	/**
	 * Incremented before each message is handled, so the first message is traced as listenerId_1.
	 */
	long messageId = 0;
	boolean showTrace = false;

	public JMSListener(SubscriptionState _subscribeRequest,
			JMSToWsntConverter _converter,long listenerId) {
		converter = _converter;
		subscribeState = _subscribeRequest;
		this.listenerId = listenerId;
		// Ids below 5 print timing traces; for example, id 4 traces and id 5 does not.
		if (listenerId <5) {
			showTrace = true;
		}
		outGoingMessage = new OutGoingMessage();
		outGoingMessage.addConsumerInfo(subscribeState.getConsumerInfo());

	}

	/**
	 * Returns 0 on every path, whether the message was queued or dropped.
	 */
	public int notifySubscriber(Message message) {
		
			if(message instanceof TextMessage) {

			TextMessage txtmsg = (TextMessage) message;
			try {
				messageContent = txtmsg.getText();
			} catch (JMSException e) {
				e.printStackTrace();
				return 0;
			}

		} else {
			System.out.println("Received message is not a TEXT message.");
			return 0;
		}
		logger.info("sending notification message to:"+subscribeState.getConsumerIPAddressStr());
		long startTime = System.currentTimeMillis();
		subscribeState.setCurNotif(messageContent);

		outGoingMessage.setTextMessage(messageContent);
		OutGoingQueue outGoingQueue = subscribeState.getOutGoingQueue();
		long storeStartTime =   System.currentTimeMillis();
		outGoingQueue.storeNotification(outGoingMessage,this.listenerId,this.messageId,showTrace);
		long storeEndTime = System.currentTimeMillis();
		if (showTrace) {
			System.out
				.println("**********" + listenerId + "_" + messageId + " Time to Store From Listener="
						+ (storeEndTime - storeStartTime));
		}

		return 0;
	}

	public void onMessage(Message jmsMessage) {

		try {
			logger.info("**********EndTime=" + System.currentTimeMillis());
			logger.info("********Got JMS message:" + jmsMessage.toString());
			messageId += 1;
			long startTime = System.currentTimeMillis();
			notifySubscriber(jmsMessage);
			long endTime = System.currentTimeMillis();
			if (showTrace) {
				System.out
					.println("**********" + listenerId + "_"  + messageId + " Time to handle=" + (endTime - startTime));
			}
			listenerCounter.addCounter(" " + (endTime - startTime));
		} catch (Exception e) {
			// Exceptions are caught and printed so that a failing message does not escape the JMS
			// listener callback.
			e.printStackTrace();
		}
	}

}
