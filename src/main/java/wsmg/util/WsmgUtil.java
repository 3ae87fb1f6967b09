package wsmg.util;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import wsmg.WsmgConstants;
import wsmg.WsmgRuntimeException;

import xsul.XmlConstants;
import xsul.soap.SoapUtil;
import xsul.soap11_util.Soap11Util;
import xsul.soap12_util.Soap12Util;

/**
 * Helpers shared by the client API, the consumers and the broker.
 */
public class WsmgUtil {

  private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;
  private static final SoapUtil[] soapFragrances = {Soap11Util.getInstance(), Soap12Util.getInstance()};

  /**
   * Puts http:// before a bare host:port.
   */
  public static String formatURLString(String url) {
    if (url == null || url.indexOf("://") >= 0) {
      return url;
    }
    return "http://" + url;
  }

  /**
   * Returns the first child element of the SOAP 1.1 or 1.2 Body as XML text, or null when the
   * body is empty.
   */
  public static String getSoapBodyContent(String soapMessage) {
    XmlElement envelope = builder.parseFragmentFromReader(new StringReader(soapMessage));
    XmlElement content = SoapUtil.selectSoapFragrance(envelope, soapFragrances).requiredBodyContent(envelope);
    return content == null ? null : builder.serializeToString(content);
  }

  public static String getHostIP() {
    try {
      return InetAddress.getLocalHost().getHostAddress();
    } catch (UnknownHostException e) {
      throw new WsmgRuntimeException("Unable to find the host address", e);
    }
  }

  /**
   * The wsnt:Notify that carries the message on the topic.
   */
  public static XmlElement createNotifyMessage(String topic, XmlElement message) {
    XmlElement notify = builder.newFragment(WsmgConstants.WSNT_NS, "Notify");
    XmlElement notificationMessage = notify.addElement(WsmgConstants.WSNT_NS, "NotificationMessage");
    XmlElement topicEl = notificationMessage.addElement(WsmgConstants.WSNT_NS, "Topic");
    topicEl.addAttribute("dialect", WsmgConstants.TOPIC_EXPRESSION_SIMPLE_DIALECT);
    topicEl.addChild(topic == null ? "" : topic);
    notificationMessage.addElement(WsmgConstants.WSNT_NS, "Message").addChild(message);
    return notify;
  }
}
