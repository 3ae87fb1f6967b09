// Stand-in for the message-box client: creates boxes at a message-box service (MsgBoxServer) and
// takes what they hold, over SOAP.
package xsul.msg_box;

import java.net.URI;
import java.util.List;

import org.xmlpull.v1.builder.XmlElement;

import xsul.ws_addressing.WsaEndpointReference;
import xsul.ws_addressing.WsaInvoker;

public class MsgBoxClient {
    private final URI serviceLocation;

    public MsgBoxClient(URI serviceLocation) {
        this.serviceLocation = serviceLocation;
    }

    /** Creates a box (name may be null) and returns its address. */
    public WsaEndpointReference createMsgBox(String name) {
        XmlElement request = MsgBoxServer.BUILDER.newFragment(MsgBoxServer.NS, "createMsgBox");
        if (name != null) {
            request.addChild(name);
        }
        String address = invoke(new WsaEndpointReference(serviceLocation), request).requiredTextContent().trim();
        return new WsaEndpointReference(URI.create(address));
    }

    /** Returns and removes every envelope the box holds. */
    public XmlElement[] takeMessages(WsaEndpointReference msgBoxAddr) {
        XmlElement response = invoke(msgBoxAddr, MsgBoxServer.BUILDER.newFragment(MsgBoxServer.NS, "takeMessages"));
        List messages = response.requiredElementContent();
        return (XmlElement[]) messages.toArray(new XmlElement[messages.size()]);
    }

    private XmlElement invoke(WsaEndpointReference target, XmlElement request) {
        WsaInvoker invoker = new WsaInvoker();
        invoker.setTargetEPR(target);
        invoker.setDefaultAction(URI.create(MsgBoxServer.NS.getNamespaceName() + "/" + request.getName()));
        return invoker.invokeMessage(request);
    }
}
