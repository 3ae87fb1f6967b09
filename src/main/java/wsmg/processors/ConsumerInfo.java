package wsmg.processors;

import java.io.Serializable;

/**
 * Where and how one delivery goes: the consumer's address, its reference properties (serialized
 * wsa:ReferenceProperties, or null), the subscription type ("wsnt" gets a wsnt:Notify, any other
 * the payload) and the subscribed topic.
 */
public class ConsumerInfo implements Serializable {

  private final String consumerAddress;
  private final String referenceProperties;
  private final String type;
  private final String topic;
  private boolean wsrm;

  public ConsumerInfo(String consumerAddress, String referenceProperties, String type, String topic) {
    this.consumerAddress = consumerAddress;
    this.referenceProperties = referenceProperties;
    this.type = type;
    this.topic = topic;
  }

  public String getConsumerAddress() {
    return consumerAddress;
  }

  public String getReferenceProperties() {
    return referenceProperties;
  }

  public String getType() {
    return type;
  }

  public String getTopic() {
    return topic;
  }

  /** True when the broker has WS-RM on: the delivery goes out through WSRMAdaptor as a wsnt:Notify. */
  public boolean isWsrm() {
    return wsrm;
  }

  public void setWsrm(boolean wsrm) {
    this.wsrm = wsrm;
  }
}
