package wsmg;

import java.util.Map;

import wsmg.processors.AdditionalMessageContent;

/**
 * Carries subscriptions and publications over a message carrier instead of matching them in
 * process.
 */
public abstract class WsmgAdapter {

  protected Map subscriptionDB;
  protected Map publisherRegistrationDB;
  /**
   * The last message published on each topic.
   */
  protected Map currentMessageCache;

  public WsmgAdapter(Map subscriptionDB, Map publisherRegistrationDB) {
    this.subscriptionDB = subscriptionDB;
    this.publisherRegistrationDB = publisherRegistrationDB;
  }

  public abstract void start(String carrierLocation);

  public abstract WsmgAdapterConnection handleSubscribe(SubscriptionState subscribeRequest, String subscriptionId);

  public abstract int handleUnsubscribe(String subscriptionId);

  public abstract void handleNotify(String topic, AdditionalMessageContent soapHeader, Object message,
          String converterClassName);
}
