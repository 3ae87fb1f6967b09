// Stands in for ncsa.common.util.XmlUtils: writes an NCSAEvent as XML and indents XML text.
package ncsa.common.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import ncsa.common.NCSAException;
import ncsa.notification.types.NCSAEvent;

public class XmlUtils {

  /** The event as XML; no marshalling framework here, the event writes itself (its toString). */
  public static String marshalWithCastor(Object obj) throws NCSAException {
    if (!(obj instanceof NCSAEvent)) {
      throw new NCSAException("cannot marshal " + obj, null);
    }
    return obj.toString();
  }

  /** The same XML, indented, without an XML declaration. */
  public static String prettyPrint(String xml) throws NCSAException {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      StringWriter out = new StringWriter();
      t.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
      return out.toString().trim();
    } catch (Exception e) {
      throw new NCSAException("prettyPrint failed", e);
    }
  }
}
