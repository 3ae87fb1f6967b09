/*
 * Builds the WS-Eventing requests that WSMGService.executeSoapEnvelope understands and sends them
 * through invokers from createBrokerInvoker. subscribe sends Subscribe with Delivery/NotifyTo and
 * up to two Filters, then returns the Identifier from the reply. publish sends the message as the
 * body under the WseNotification action, and unSubscribe sends an empty Unsubscribe.
 */
package wsmg;

import java.net.URI;

import org.xmlpull.v1.builder.XmlElement;

import xsul.ws_addressing.WsaInvoker;

/**
 * Broker client speaking WS-Eventing.
 */
public class WseClientAPI extends CommonClientProcessing implements WsmgClientAPI {

  protected static final URI SUBSCRIBE_ACTION = URI.create("http://schemas.xmlsoap.org/ws/2004/08/eventing/Subscribe");
  /**
   * Must equal the broker's WSE_PUBLISH_ACTION. The broker takes a body as a publication only when
   * the Action header holds this value.
   */
  protected static final URI PUBLISH_ACTION = URI.create("http://www.extreme.melnerix.edu/WseNotification");

  public String subscribe(String eventSourceLoc, String eventSinkEndpoint, String topicExp, String xpathExp,
          String eventSinkEndpointReferenceNS, String consumerReferenceInfo) {
    XmlElement subscribe = builder.newFragment(WsmgConstants.WSE_NS, "Subscribe");
    XmlElement notifyTo = subscribe.addElement(WsmgConstants.WSE_NS, "Delivery").addElement(WsmgConstants.WSE_NS, "NotifyTo");
    addConsumerReference(notifyTo, eventSinkEndpoint, eventSinkEndpointReferenceNS, consumerReferenceInfo);
    // The broker takes the XPath dialect as the XPath and any other dialect as the topic, so these
    // two calls fill one field each.
    addFilter(subscribe, WsmgConstants.TOPIC_EXPRESSION_SIMPLE_DIALECT, topicExp);
    addFilter(subscribe, WsmgConstants.XPATH_DIALECT, xpathExp);
    XmlElement response = createBrokerInvoker(eventSourceLoc, SUBSCRIBE_ACTION).invokeMessage(subscribe);
    // Follows the path the broker's addSubscriptionReference writes: SubscriptionManager, then
    // ReferenceProperties, then Identifier.
    return response.requiredElement(null, "SubscriptionManager").requiredElement(null, "ReferenceProperties")
        .requiredElement(WsmgConstants.WSE_NS, "Identifier").requiredTextContent();
  }

  private void addFilter(XmlElement subscribe, String dialect, String expression) {
    // A null or empty expression adds no Filter, and the broker would turn an empty one into null
    // anyway.
    if (expression != null && expression.length() > 0) {
      XmlElement filter = subscribe.addElement(WsmgConstants.WSE_NS, "Filter");
      filter.addAttribute("Dialect", dialect);
      filter.addChild(expression);
    }
  }

  /**
   * Subscriptions never expire, so this asks for the same as subscribe.
   */
  public String subscribe_NeverExpire(String eventSourceLoc, String eventSinkLoc, String topic, String xpath) {
    return subscribe(eventSourceLoc, eventSinkLoc, topic, xpath);
  }

  /**
   * Publishes the message on the topic; the topic travels as the wsnt:Topic SOAP header.
   */
  public void publish(String brokerLoc, String producerLoc, String topic, String message) {
    WsaInvoker invoker = createBrokerInvoker(brokerLoc, PUBLISH_ACTION);
    // With no topic, no header is added. The broker then matches only subscriptions without a
    // topic, since those take every topic.
    if (topic != null) {
      XmlElement topicEl = invoker.getTargetEPR().getReferenceProperties().addElement(WsmgConstants.WSNT_NS, "Topic");
      topicEl.addAttribute("Dialect", WsmgConstants.TOPIC_EXPRESSION_SIMPLE_DIALECT);
      topicEl.addChild(topic);
    }
    invoker.invokeMessage(toMessageElement(message));
  }

  public void publish(String brokerLoc, String topic, String message) {
    publish(brokerLoc, null, topic, message);
  }

  public int unSubscribe(String brokerLoc, String subscriptionId) {
    // The broker reads the id only from the Identifier header, so this body carries nothing.
    return unSubscribe(brokerLoc, subscriptionId, builder.newFragment(WsmgConstants.WSE_NS, "Unsubscribe"));
  }
}
