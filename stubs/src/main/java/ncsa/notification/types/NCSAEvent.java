// Stands in for ncsa.notification.types.NCSAEvent: a LEAD event (properties and a message), whose
// toString is its XML: root NCSAEvent with creation-timestamp in milliseconds, one properties
// element (name, value) per property, then message.
package ncsa.notification.types;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlSerializer;

public class NCSAEvent {
  private final long creationTimestamp = System.currentTimeMillis();
  private final List properties = new ArrayList();
  private String message;

  public void setMessage(String message) {
    this.message = message;
  }

  public void addProperty(String name, String value) {
    properties.add(new String[] {name, value});
  }

  public String toString() {
    try {
      StringWriter w = new StringWriter();
      XmlSerializer s = new KXmlSerializer();
      s.setOutput(w);
      s.startTag(null, "NCSAEvent");
      s.attribute(null, "creation-timestamp", Long.toString(creationTimestamp));
      for (Iterator i = properties.iterator(); i.hasNext();) {
        String[] p = (String[]) i.next();
        s.startTag(null, "properties");
        s.startTag(null, "name").text(p[0] == null ? "" : p[0]).endTag(null, "name");
        s.startTag(null, "value").text(p[1] == null ? "" : p[1]).endTag(null, "value");
        s.endTag(null, "properties");
      }
      if (message != null) {
        s.startTag(null, "message").text(message).endTag(null, "message");
      }
      s.endTag(null, "NCSAEvent");
      s.flush();
      return w.toString();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
