package wsmg;

/**
 * What every broker client offers, whatever the WS spec it speaks.
 */
public interface WsmgClientAPI {

  public String subscribe(String eventSourceLocIn, String eventSinkLocIn, String topicExpression,
          String xpathExpression);

  public void publish(String brokerLoc, String topic, String message);
}
