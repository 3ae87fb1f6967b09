package wsmg;

import wsmg.processors.ConsumerInfo;

/**
 * One subscription the broker keeps: its consumer, topic and XPath filter.
 */
public class SubscriptionState {

  private static final OutGoingQueue outGoingQueue = new OutGoingQueue();

  private final String subscriptionId;
  private final ConsumerInfo consumerInfo;
  private final String xpath;
  private final String consumerReferenceProperty;
  private String curNotif;

  public SubscriptionState(String subscriptionId, ConsumerInfo consumerInfo, String xpath,
          String consumerReferenceProperty) {
    this.subscriptionId = subscriptionId;
    this.consumerInfo = consumerInfo;
    this.xpath = xpath;
    this.consumerReferenceProperty = consumerReferenceProperty;
  }

  public String getSubscriptionId() {
    return subscriptionId;
  }

  /**
   * The subscribed topic, or null when the subscription takes every topic.
   */
  public String getLocalTopic() {
    return consumerInfo.getTopic();
  }

  public String getXpath() {
    return xpath;
  }

  public String getConsumerReferenceProperty() {
    return consumerReferenceProperty;
  }

  public ConsumerInfo getConsumerInfo() {
    return consumerInfo;
  }

  public String getConsumerIPAddressStr() {
    return consumerInfo.getConsumerAddress();
  }

  /**
   * The last notification sent to this subscription.
   */
  public void setCurNotif(String curNotif) {
    this.curNotif = curNotif;
  }

  public OutGoingQueue getOutGoingQueue() {
    return outGoingQueue;
  }
}
