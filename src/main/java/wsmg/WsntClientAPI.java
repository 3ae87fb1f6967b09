/*
 * Builds WS-Notification request bodies and sends them through the invoker it inherits from
 * CommonClientProcessing. subscribe assembles a wsnt:Subscribe and turns the broker's
 * SubscriptionReference into text. publish wraps the payload in a wsnt:Notify built by WsmgUtil.
 * unSubscribe passes an empty wsnt:Unsubscribe to the inherited overload, which sends it.
 */
package wsmg;

import java.net.URI;

import org.xmlpull.v1.builder.XmlElement;

import wsmg.util.WsmgUtil;

/**
 * Broker client speaking WS-Notification.
 */
public class WsntClientAPI extends CommonClientProcessing implements WsmgClientAPI {

  /**
   * The Subscribe action is the WSNT namespace with /Subscribe appended, while the Notify action
   * is a separate fixed URI.
   */
  protected static final URI SUBSCRIBE_ACTION = URI.create(WsmgConstants.WSNT_NS.getNamespaceName() + "/Subscribe");
  protected static final URI NOTIFY_ACTION = URI.create("http://docs.oasis-open.org/wsn/Notify");

  /**
   * Returns the subscription's reference property serialized as XML, as unSubscribe takes it.
   */
  public String subscribe(String eventSourceLoc, String eventSinkEndpoint, String topicExp, String xpathExp,
          String eventSinkEndpointReferenceNS, String consumerReferenceInfo) {
    XmlElement subscribe = builder.newFragment(WsmgConstants.WSNT_NS, "Subscribe");
    addConsumerReference(subscribe.addElement(WsmgConstants.WSNT_NS, "ConsumerReference"), eventSinkEndpoint,
        eventSinkEndpointReferenceNS, consumerReferenceInfo);
    XmlElement topicEl = subscribe.addElement(WsmgConstants.WSNT_NS, "TopicExpression");
    topicEl.addAttribute("Dialect", WsmgConstants.TOPIC_EXPRESSION_SIMPLE_DIALECT);
    // A null topic becomes an empty TopicExpression, so the element is never left out of the
    // request.
    topicEl.addChild(topicExp == null ? "" : topicExp);
    // The Selector is sent only for a non-empty XPath, so null and "" both subscribe on the topic
    // alone.
    if (xpathExp != null && xpathExp.length() > 0) {
      XmlElement selector = subscribe.addElement(WsmgConstants.WSNT_NS, "Selector");
      selector.addAttribute("Dialect", WsmgConstants.XPATH_DIALECT);
      selector.addChild(xpathExp);
    }
    XmlElement response = createBrokerInvoker(eventSourceLoc, SUBSCRIBE_ACTION).invokeMessage(subscribe);
    // requiredElement fails when SubscriptionReference or ReferenceProperties is missing, so a
    // malformed answer ends in an exception rather than a null id.
    XmlElement referenceProperties = response.requiredElement(null, "SubscriptionReference")
        .requiredElement(null, "ReferenceProperties");
    // Only the first child of ReferenceProperties is kept, and an empty ReferenceProperties makes
    // next() throw NoSuchElementException.
    return builder.serializeToString(referenceProperties.requiredElementContent().iterator().next());
  }

  /**
   * Publishes the message as a wsnt:Notify holding one NotificationMessage.
   */
  public void publish(String brokerLoc, String producerLoc, String topic, String message) {
    // The text is turned into an element by the inherited toMessageElement before wrapping, so the
    // Notify carries it as content under wsnt:Message.
    createBrokerInvoker(brokerLoc, NOTIFY_ACTION).invokeMessage(
        WsmgUtil.createNotifyMessage(topic, toMessageElement(message)));
  }

  public void publish(String brokerLoc, String topic, String message) {
    publish(brokerLoc, null, topic, message);
  }

  public int unSubscribe(String brokerLoc, String subscriptionId) {
    return unSubscribe(brokerLoc, subscriptionId, builder.newFragment(WsmgConstants.WSNT_NS, "Unsubscribe"));
  }
}
