/*
 * Prints each incoming notification in full and then its SOAP body content, under a header
 * carrying a per-instance message count.
 */
package wsmg.demo;

import wsmg.NotificationHandler;
import wsmg.util.WsmgUtil;

import xsul.MLogger;

public class DefaultNotificationHandler implements NotificationHandler {
    private static final MLogger logger = MLogger.getLogger();
    private int messageCounter = 0;

    public DefaultNotificationHandler() {
    }

    public void handleNotification(String message) {
        System.out.println("\n*******Default handler Received message #" + messageCounter + "********");
        System.out.println(message);
        String messageContentAsXml = WsmgUtil.getSoapBodyContent(message);
        System.out.println("###Message Content###");
        System.out.println(messageContentAsXml);
        // Incremented only after printing, so the first message is shown as #0.
        messageCounter++;
    }
}
