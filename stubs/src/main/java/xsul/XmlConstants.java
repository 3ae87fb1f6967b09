// Stand-in for the messaging toolkit's shared constants: the one XML infoset builder.
package xsul;

import org.xmlpull.v1.builder.XmlInfosetBuilder;

public class XmlConstants {
    public static final XmlInfosetBuilder BUILDER = XmlInfosetBuilder.newInstance();
}
