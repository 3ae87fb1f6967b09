/*
 * Gets the demo XML message, parses it back while standard output is captured, and checks that the
 * printed text holds an element value and an attribute value.
 */
package wsmg.demo;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class XmlElementUsageDemoTest {

  @Test
  public void builtMessageParsesBackWithNamespacesAndAttributes() {
    String message = XmlElementUsageDemo.getADemoXmlMessage();
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      XmlElementUsageDemo.parseDemoXmlMessage(message);
    } finally {
      // Restored in finally, so a parse that throws does not leave later tests writing into the
      // buffer.
      System.setOut(out);
    }
    assertTrue(printed.toString(), printed.toString().contains("contentStringA=contentStringA"));
    assertTrue(printed.toString(), printed.toString().contains("myAttr=my attribute value"));
  }
}
