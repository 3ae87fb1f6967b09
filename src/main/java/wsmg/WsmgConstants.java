/*
 * Holds the XML namespaces and dialect strings that the clients, the broker and the delivery code
 * use to build WS-Eventing and WS-Notification messages.
 */
package wsmg;

import org.xmlpull.v1.builder.XmlNamespace;

import xsul.XmlConstants;

/**
 * Namespaces of the messages the client API, the broker and the consumers exchange.
 */
public class WsmgConstants {

  public final static XmlNamespace WSE_NS = XmlConstants.BUILDER.newNamespace("wse",
      "http://schemas.xmlsoap.org/ws/2004/08/eventing");

  public final static XmlNamespace WSNT_NS = XmlConstants.BUILDER.newNamespace("wsnt",
      "http://www.ibm.com/xmlns/stdwip/web-services/WS-BaseNotification");

  public final static XmlNamespace WIDGET_NS = XmlConstants.BUILDER.newNamespace("widget",
      "http://www.extreme.melnerix.edu/wsmg/widget");

  /**
   * Set as the Dialect of a subscription's TopicExpression and of a Notify's Topic, so the topic
   * is read as a plain string.
   */
  public final static String TOPIC_EXPRESSION_SIMPLE_DIALECT =
      "http://www.ibm.com/xmlns/stdwip/web-services/WS-Topics/TopicExpression/simple";

  /**
   * Dialect of a wsnt Selector, which marks its text as an XPath expression.
   */
  public final static String XPATH_DIALECT = "http://www.w3.org/TR/1999/REC-xpath-19991116";
}
