// Stand-in for the XML infoset builder API: a document holding one root element.
package org.xmlpull.v1.builder;

public class XmlDocument {
    private final XmlElement documentElement;

    public XmlDocument(XmlElement documentElement) {
        this.documentElement = documentElement;
    }

    public XmlElement getDocumentElement() {
        return documentElement;
    }

    public String toString() {
        return documentElement.toString();
    }
}
