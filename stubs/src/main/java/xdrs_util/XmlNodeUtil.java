// Stands in for xdrs_util.XmlNodeUtil (helpers of the directory service client): builds dir and leaf
// nodes, reads and writes XmlNode trees as XML through kxml2, and returns the HTTP client proxy.
// Node format: <dir name="N">sub-nodes</dir>, <leaf name="N"><html>text</html><metadata>items</metadata></leaf>.
package xdrs_util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.cert.X509Certificate;

import org.gjt.xpp.XmlNode;
import org.gjt.xpp.XmlPullParserException;
import org.globus.gsi.GlobusCredential;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import soaprmi.RemoteException;
import xdrs.XDirectoryService;

public class XmlNodeUtil {
    public static final String DIR = "dir", LEAF = "leaf", HTML = "html", METADATA = "metadata";

    public static XmlNode newDirNode(String name) {
        XmlNode n = new XmlNode(DIR);
        n.setAttribute("name", name);
        return n;
    }

    public static XmlNode newLeafNode(String name) {
        XmlNode n = new XmlNode(LEAF);
        n.setAttribute("name", name);
        return n;
    }

    public static String getNodeName(XmlNode node) {
        return node.getAttributeValue("name");
    }

    public static boolean isDirNode(XmlNode node) {
        return node.getNamespaceUri().isEmpty() && DIR.equals(node.getName());
    }

    public static boolean isLeafNode(XmlNode node) {
        return node.getNamespaceUri().isEmpty() && LEAF.equals(node.getName());
    }

    public static void setNodeHtml(XmlNode node, String html) {
        XmlNode h = node.getChild(HTML);
        if (h == null) node.getChildren().add(0, h = new XmlNode(HTML));
        h.getChildren().clear();
        h.getChildren().add(html);
    }

    /** parses one XML element and keeps it as a metadata item, replacing an item of the same name */
    public static void setNodeMetadataItemFromXmlString(XmlNode node, String xml)
            throws XmlPullParserException {
        XmlNode item = parse(xml);
        XmlNode m = node.getChild(METADATA);
        if (m == null) node.getChildren().add(m = new XmlNode(METADATA));
        m.getChildren().removeIf(o -> o instanceof XmlNode n && n.getName().equals(item.getName())
                && n.getNamespaceUri().equals(item.getNamespaceUri()));
        m.getChildren().add(item);
    }

    public static XmlNode parse(String xml) throws XmlPullParserException {
        try {
            XmlPullParser pp = new KXmlParser();
            pp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            pp.setInput(new StringReader(xml));
            pp.nextTag();
            return readElement(pp);
        } catch (org.xmlpull.v1.XmlPullParserException | IOException e) {
            throw new XmlPullParserException("could not parse XML: " + e.getMessage(), e);
        }
    }

    private static XmlNode readElement(XmlPullParser pp)
            throws org.xmlpull.v1.XmlPullParserException, IOException {
        XmlNode n = new XmlNode(pp.getNamespace(), pp.getPrefix(), pp.getName());
        for (int i = 0; i < pp.getAttributeCount(); i++) {
            n.getAttributes().add(new String[] {pp.getAttributeNamespace(i), pp.getAttributeName(i),
                pp.getAttributeValue(i)});
        }
        for (int ev = pp.next(); ev != XmlPullParser.END_TAG; ev = pp.next()) {
            if (ev == XmlPullParser.START_TAG) n.getChildren().add(readElement(pp));
            else if (ev == XmlPullParser.TEXT) n.getChildren().add(pp.getText());
            else if (ev == XmlPullParser.END_DOCUMENT) throw new IOException("unexpected end of XML");
        }
        return n;
    }

    public static String convertXmlTreeToString(XmlNode node) {
        try {
            StringWriter sw = new StringWriter();
            XmlSerializer ser = new KXmlSerializer();
            ser.setOutput(sw);
            write(ser, node);
            ser.flush();
            return sw.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(XmlSerializer ser, XmlNode n) throws IOException {
        String ns = n.getNamespaceUri();
        String prefix = n.getPrefix() == null ? "" : n.getPrefix();
        if (!ns.isEmpty() && !prefix.equals(ser.getPrefix(ns, false))) ser.setPrefix(prefix, ns);
        ser.startTag(ns, n.getName());
        for (String[] a : n.getAttributes()) ser.attribute(a[0], a[1], a[2]);
        for (Object o : n.getChildren()) {
            if (o instanceof XmlNode c) write(ser, c);
            else ser.text((String) o);
        }
        ser.endTag(ns, n.getName());
    }

    public static XDirectoryService getDirectoryServiceProxy(String location) throws RemoteException {
        return new DirectoryServiceProxy(location);
    }

    /** the stand-in speaks plain HTTP: the loaded credential and trusted certificates are not used */
    public static XDirectoryService getDirectoryServiceProxy(String location, GlobusCredential credential,
            X509Certificate[] trustedCerts) throws RemoteException {
        if (credential == null) throw new RemoteException("a credential is required");
        return new DirectoryServiceProxy(location);
    }
}
