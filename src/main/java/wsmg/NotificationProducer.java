/*
 * Sends one XML notification to a consumer endpoint over SOAP 1.1 with WS-Addressing, using a
 * single invoker configured in the constructor. Because that invoker is shared and its message id,
 * action and target are reset on every send, sendNotification is synchronized so concurrent
 * callers can't overwrite each other's settings mid-call. Invocation failures are printed rather
 * than thrown, so callers never see a failed delivery.
 */
package wsmg;

import java.net.SocketTimeoutException;
import java.net.URI;

import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import xsul.MLogger;
import xsul.XmlConstants;
import xsul.invoker.DynamicInfosetInvokerException;
import xsul.soap11_util.Soap11Util;
import xsul.ws_addressing.WsaEndpointReference;
import xsul.ws_addressing.WsaInvoker;

public class NotificationProducer {

    private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;
    private static final MLogger logger = MLogger.getLogger();
    private final WsaInvoker invoker = new WsaInvoker();
    // Actions chosen by notification type.

    protected static final URI WSN_NOTIFY_URI = URI.create("http://docs.oasis-open.org/wsn/Notify");
    protected static final URI EXTREME_NOTIF_URI = URI.create("http://www.extreme.melnerix.edu/WseNotification");

    public NotificationProducer() {
        invoker.setSoapFragrance(Soap11Util.getInstance());
        invoker.setIndent(null);
        invoker.setUseHttpKeepAlive(false);
    }

    public synchronized void sendNotification(XmlElement message,
                                 String type,
                                 WsaEndpointReference consumeReference
    ) {
        invoker.setMessageId(null);
        // Type "wsnt" selects the WS-Notification Notify action; any other value, null included,
        // selects the other action.
        URI wsaActionUri = "wsnt".equals(type)?WSN_NOTIFY_URI:EXTREME_NOTIF_URI;
        invoker.setDefaultAction(wsaActionUri);
        invoker.setTargetEPR(consumeReference);
        if (logger.isFinestEnabled()) {
            logger.finest("Message Namespace" + message.getNamespace().getNamespaceName());
            logger.finest("SENDING NOTIFCATION " + builder.serializeToString(message) + " to " + builder.serializeToString(consumeReference));
        }
        // The timeout is set before every send, and the start time is taken so a failure can
        // report how long the call ran.
        invoker.setTimeout(0);

        long start = System.currentTimeMillis();
        try {
            invoker.invokeMessage(message);
        } catch (DynamicInfosetInvokerException e) {
            if(e.getCause() instanceof SocketTimeoutException){
                System.out.println("****Timed out");
            }
            long end = System.currentTimeMillis();
            e.printStackTrace();
            System.out.println("Time out=" + (end-start));
        }
    }


}
