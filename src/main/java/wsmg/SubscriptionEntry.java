/*
 * Holds four strings that describe one listed subscription, with plain getters and setters and no
 * logic; a new instance has every field null.
 */
package wsmg;

/**
 * One subscription as the broker lists it.
 */
public class SubscriptionEntry {

  /**
   * Each setter stores its argument as given, with nothing trimmed or validated.
   */
  private String subscriptionId;
  private String consumerAddress;
  private String referenceProperty;
  private String topic;

  public String getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(String subscriptionId) {
    this.subscriptionId = subscriptionId;
  }

  public String getConsumerAddress() {
    return consumerAddress;
  }

  public void setConsumerAddress(String consumerAddress) {
    this.consumerAddress = consumerAddress;
  }

  public String getReferenceProperty() {
    return referenceProperty;
  }

  public void setReferenceProperty(String referenceProperty) {
    this.referenceProperty = referenceProperty;
  }

  public String getTopic() {
    return topic;
  }

  public void setTopic(String topic) {
    this.topic = topic;
  }
}
