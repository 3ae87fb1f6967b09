/*
 * Carries one request between MessengerSOAPServer.service and WSMGService. service sets the
 * envelope and body, processHeaders fills the four header fields, and executeSoapEnvelope reads
 * them and sets the response. A fresh context is made for each request, and nothing here checks or
 * copies the values it holds.
 */
package wsmg;

import org.xmlpull.v1.builder.XmlElement;

/**
 * One request on its way through the broker: the envelope, its body, what processHeaders found in
 * the headers, and the response.
 */
public class ProcessingContext {

  private XmlElement envelope;
  private XmlElement soapBody;
  /**
   * Left null for publications. In that case service returns null instead of a wrapped body.
   */
  private XmlElement respMessage;
  /**
   * Each header field stays null when the Header or that element is absent.
   */
  private String action;
  private String messageId;
  private String topic;
  private String subscriptionId;

  public XmlElement getEnvelope() {
    return envelope;
  }

  public void setEnvelope(XmlElement envelope) {
    this.envelope = envelope;
  }

  public XmlElement getSoapBody() {
    return soapBody;
  }

  public void setSoapBody(XmlElement soapBody) {
    this.soapBody = soapBody;
  }

  public XmlElement getRespMessage() {
    return respMessage;
  }

  public void setRespMessage(XmlElement respMessage) {
    this.respMessage = respMessage;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getMessageId() {
    return messageId;
  }

  public void setMessageId(String messageId) {
    this.messageId = messageId;
  }

  public String getTopic() {
    return topic;
  }

  public void setTopic(String topic) {
    this.topic = topic;
  }

  public String getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(String subscriptionId) {
    this.subscriptionId = subscriptionId;
  }
}
