// Stands in for xdrs.XDirectoryService (the directory service interface): a tree of named dir and
// leaf nodes addressed by '/'-separated paths ("" is the root).
package xdrs;

import org.gjt.xpp.XmlNode;

import soaprmi.RemoteException;

public interface XDirectoryService {
    /** the nodes directly under path, without their HTML and without their own sub-nodes */
    XmlNode[] getChildrenWithoutHtml(String path) throws RemoteException;

    /** stores node under path (creating missing dirs); replaces a node of the same name */
    void addNode(String path, XmlNode node) throws RemoteException;

    /** records owner and groups on the node at path (and its sub-nodes if recursive); not enforced */
    void setPermissions(String path, String owner, String readGroup, String writeGroup, boolean recursive)
            throws RemoteException;
}
