package wsmg.processors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A payload waiting in the outgoing queue and the consumers it goes to.
 */
public class OutGoingMessage implements Serializable {

  private final List consumerInfoList = new ArrayList();
  private String textMessage;

  public void addConsumerInfo(ConsumerInfo consumerInfo) {
    consumerInfoList.add(consumerInfo);
  }

  public List getConsumerInfoList() {
    return consumerInfoList;
  }

  public String getTextMessage() {
    return textMessage;
  }

  public void setTextMessage(String textMessage) {
    this.textMessage = textMessage;
  }
}
