// Stand-in for the message-box service: keeps every SOAP envelope posted to a box's address
// (http://host:port/MsgBox/<box id>) until the box's owner takes them.
package xsul.msg_box;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.exolab.jms.util.CommandLine;
import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;
import org.xmlpull.v1.builder.XmlNamespace;

import xsul.XmlConstants;
import xsul.XsulException;
import xsul.http_server.SoapHttpServer;
import xsul.soap.SoapUtil;
import xsul.soap11_util.Soap11Util;
import xsul.soap12_util.Soap12Util;
import xsul.util.FastUUIDGen;

public class MsgBoxServer implements SoapHttpServer.Handler {
    static final XmlInfosetBuilder BUILDER = XmlConstants.BUILDER;
    static final XmlNamespace NS = BUILDER.newNamespace("mb", "urn:msgbox");
    private static final SoapUtil[] SOAP_VERSIONS = {Soap11Util.getInstance(), Soap12Util.getInstance()};

    private final Map boxes = new HashMap();
    private final SoapHttpServer server;

    public MsgBoxServer(int port) {
        server = new SoapHttpServer(port, this);
    }

    public static void main(String[] args) throws Exception {
        CommandLine cmdline = new CommandLine(args);
        MsgBoxServer msgBox = new MsgBoxServer(Integer.parseInt(cmdline.value("port", "13333")));
        msgBox.server.start();
        System.out.println("Message box service started at " + msgBox.server.getLocation() + "MsgBox");
    }

    public synchronized XmlElement service(XmlElement envelope) {
        SoapUtil soap = SoapUtil.selectSoapFragrance(envelope, SOAP_VERSIONS);
        XmlElement body = soap.requiredBodyContent(envelope);
        XmlElement to = envelope.requiredElement(null, "Header").element(null, "To");
        String path = to == null ? "" : URI.create(to.requiredTextContent().trim()).getRawPath();
        String boxId = path.substring(path.lastIndexOf('/') + 1);
        XmlElement response;
        if (NS.getNamespaceName().equals(body.getNamespaceName()) && "createMsgBox".equals(body.getName())) {
            String name = body.requiredTextContent().trim();
            boxId = (name.length() > 0 ? URLEncoder.encode(name, StandardCharsets.UTF_8) + "-" : "") + FastUUIDGen.nextUUID();
            boxes.put(boxId, new ArrayList());
            response = BUILDER.newFragment(NS, "createMsgBoxResponse");
            response.addChild(server.getLocation() + "MsgBox/" + boxId);
        } else {
            List box = (List) boxes.get(boxId);
            if (box == null) {
                throw new XsulException("No message box at " + path);
            }
            if (!NS.getNamespaceName().equals(body.getNamespaceName()) || !"takeMessages".equals(body.getName())) {
                box.add(envelope);
                return null;
            }
            response = BUILDER.newFragment(NS, "takeMessagesResponse");
            for (int i = 0; i < box.size(); i++) {
                response.addElement((XmlElement) box.get(i));
            }
            box.clear();
        }
        return soap.wrapBodyContent(response).getDocumentElement();
    }
}
