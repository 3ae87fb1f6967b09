package wsmg.demo;

import org.exolab.jms.util.CommandLine;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import wsmg.NotificationHandler;
import wsmg.WseClientAPI;

import xsul.XmlConstants;
import xsul.ws_addressing.WsaEndpointReference;

/**
 * This class acts as a notification consumer to receive notification using "pull" method, it first connect to a "message box", 
 * which is a buffer stores all the notification messages, and periodically makes getMessage request to this buffer and retrieves 
 * all the messages stored in the buffer
 *
 */
public class TestPullNotificationConsumer {

    public static void main(String[] args) throws InterruptedException {
        XmlInfosetBuilder builder = XmlConstants.BUILDER;
        CommandLine cmdline = new CommandLine(args);
        String msgBoxServerLoc = cmdline.value("mbServer", "http://msgbox.example:13333/MsgBox");
        if (!msgBoxServerLoc.startsWith("http")){
            msgBoxServerLoc = "http://"+msgBoxServerLoc;
        }
        WseClientAPI client = new WseClientAPI();
        NotificationHandler handler = new DefaultNotificationHandler();
        WsaEndpointReference msgBoxAddr = client.createPullMsgBox(msgBoxServerLoc);
        
        // The endpoint reference must hold an Address child with text content.
        String msgBoxAddrString = msgBoxAddr.requiredElement(null, "Address").requiredTextContent();
        System.out.println("Created MsgBox: "+msgBoxAddrString);
        // Pulled messages are passed to the DefaultNotificationHandler created above.
        client.startPullingEventsFromMsgBox(msgBoxAddr, handler, 100L);

    }

}
