// Stands in for the directory kept by the directory service (xdrs): an in-memory tree of dir and
// leaf nodes (see xdrs_util.XmlNodeUtil for the node format).
package xdrs_impl;

import java.util.ArrayList;
import java.util.List;

import org.gjt.xpp.XmlNode;

import soaprmi.RemoteException;
import xdrs.XDirectoryService;
import xdrs_util.XmlNodeUtil;

public class Directory implements XDirectoryService {
    private final XmlNode root = XmlNodeUtil.newDirNode("");

    public synchronized XmlNode[] getChildrenWithoutHtml(String path) throws RemoteException {
        List<XmlNode> out = new ArrayList<>();
        for (XmlNode child : subNodes(find(path, false))) {
            XmlNode c = child.copy();
            c.getChildren().removeIf(o -> o instanceof XmlNode n && (n.getName().equals(XmlNodeUtil.HTML)
                    || XmlNodeUtil.isDirNode(n) || XmlNodeUtil.isLeafNode(n)));
            out.add(c);
        }
        return out.toArray(new XmlNode[0]);
    }

    public synchronized void addNode(String path, XmlNode node) throws RemoteException {
        String name = node == null ? null : XmlNodeUtil.getNodeName(node);
        if (node == null || !(XmlNodeUtil.isDirNode(node) || XmlNodeUtil.isLeafNode(node))) {
            throw new RemoteException("only dir and leaf nodes can be added");
        }
        if (name == null || name.isEmpty() || name.contains("/")) {
            throw new RemoteException("bad node name '" + name + "'");
        }
        XmlNode dir = find(path, true);
        if (!XmlNodeUtil.isDirNode(dir)) throw new RemoteException("not a dir: " + path);
        node = node.copy();
        XmlNode old = child(dir, name);
        if (old == null) {
            dir.getChildren().add(node);
            return;
        }
        if (XmlNodeUtil.isDirNode(old) && XmlNodeUtil.isDirNode(node)) {
            for (XmlNode c : subNodes(old)) {
                if (child(node, XmlNodeUtil.getNodeName(c)) == null) node.getChildren().add(c);
            }
        }
        dir.getChildren().set(dir.getChildren().indexOf(old), node);
    }

    public synchronized void setPermissions(String path, String owner, String readGroup,
            String writeGroup, boolean recursive) throws RemoteException {
        setPermissions(find(path, false), owner, readGroup, writeGroup, recursive);
    }

    private void setPermissions(XmlNode n, String owner, String readGroup, String writeGroup, boolean recursive) {
        if (owner != null) n.setAttribute("owner", owner);
        if (readGroup != null) n.setAttribute("readGroup", readGroup);
        if (writeGroup != null) n.setAttribute("writeGroup", writeGroup);
        if (recursive) for (XmlNode c : subNodes(n)) setPermissions(c, owner, readGroup, writeGroup, true);
    }

    /** the whole tree, HTML included */
    public synchronized String dump() {
        return XmlNodeUtil.convertXmlTreeToString(root);
    }

    private XmlNode find(String path, boolean create) throws RemoteException {
        XmlNode n = root;
        for (String seg : (path == null ? "" : path).split("/")) {
            if (seg.isEmpty()) continue;
            if (!XmlNodeUtil.isDirNode(n)) throw new RemoteException("not a dir in path: " + path);
            XmlNode c = child(n, seg);
            if (c == null) {
                if (!create) throw new RemoteException("no node at path: " + path);
                n.getChildren().add(c = XmlNodeUtil.newDirNode(seg));
            }
            n = c;
        }
        return n;
    }

    private static List<XmlNode> subNodes(XmlNode n) {
        List<XmlNode> out = new ArrayList<>();
        for (XmlNode c : n.getChildElements()) {
            if (XmlNodeUtil.isDirNode(c) || XmlNodeUtil.isLeafNode(c)) out.add(c);
        }
        return out;
    }

    private static XmlNode child(XmlNode dir, String name) {
        for (XmlNode c : subNodes(dir)) if (name.equals(XmlNodeUtil.getNodeName(c))) return c;
        return null;
    }
}
