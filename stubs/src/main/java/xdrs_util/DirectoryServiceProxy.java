// Stands in for the client proxy of the directory service (xdrs.XDirectoryService over the wire):
// each call is an HTTP POST of <call method="M"><arg>..</arg>..</call> to the service location;
// the answer is <result>..</result> (the listed nodes) or, with status 500, <fault>message</fault>.
package xdrs_util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.gjt.xpp.XmlNode;
import org.gjt.xpp.XmlPullParserException;

import soaprmi.RemoteException;
import xdrs.XDirectoryService;

class DirectoryServiceProxy implements XDirectoryService {
    private final URL url;

    DirectoryServiceProxy(String location) throws RemoteException {
        try {
            url = URI.create(location).toURL();
        } catch (IllegalArgumentException | IOException e) {
            throw new RemoteException("bad directory service location " + location, e);
        }
    }

    public XmlNode[] getChildrenWithoutHtml(String path) throws RemoteException {
        List<XmlNode> nodes = call("getChildrenWithoutHtml", path).getChildElements();
        return nodes.toArray(new XmlNode[0]);
    }

    public void addNode(String path, XmlNode node) throws RemoteException {
        call("addNode", path, node);
    }

    public void setPermissions(String path, String owner, String readGroup, String writeGroup,
            boolean recursive) throws RemoteException {
        call("setPermissions", path, owner, readGroup, writeGroup, recursive);
    }

    private XmlNode call(String method, Object... args) throws RemoteException {
        XmlNode call = new XmlNode("call");
        call.setAttribute("method", method);
        for (Object a : args) {
            XmlNode arg = new XmlNode("arg");
            if (a == null) arg.setAttribute("null", "true");
            else arg.getChildren().add(a instanceof XmlNode ? a : String.valueOf(a));
            call.getChildren().add(arg);
        }
        try {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(60000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(XmlNodeUtil.convertXmlTreeToString(call).getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            String body;
            try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            XmlNode answer;
            try {
                answer = XmlNodeUtil.parse(body);
            } catch (XmlPullParserException e) {
                throw new RemoteException(method + " at " + url + " failed: HTTP " + status + " " + body);
            }
            if ("fault".equals(answer.getName())) throw new RemoteException(answer.getText());
            return answer;
        } catch (IOException e) {
            throw new RemoteException("could not call " + method + " at " + url + ": " + e, e);
        }
    }
}
