package wsmg.measure;

import wsmg.NotificationHandler;
import wsmg.util.WsmgUtil;

public class TestEventNotificationHandler implements NotificationHandler {

	/**
	 * Prints the message's wsmgCounter and its delay in milliseconds since creation-timestamp.
	 */
	public void handleNotification(String notification) {
		Event event = new Event(WsmgUtil.getSoapBodyContent(notification));
		long delay = System.currentTimeMillis() - event.getTimeStampInMillisecond();
		System.out.println("wsmgCounter=" + event.getSeqID() + " delay=" + delay + " ms");
	}

}
