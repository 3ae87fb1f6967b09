package wsmg;

/**
 * This includes the custom element literals for producing any custom messages.
 */
public interface ElementLiteralConstants {
  /**
   * Local name of the subscription policy element used when building custom messages.
   */
  public static final String SUBSCRIPTION_POLICY = "SubscriptionPolicy";
}
