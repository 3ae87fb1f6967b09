package wsmg.processors;

import java.io.Serializable;

/**
 * What the broker knows of a publication beside its body: its WS-Addressing action and message id.
 */
public class AdditionalMessageContent implements Serializable {

  private final String action;
  private final String messageId;

  public AdditionalMessageContent(String action, String messageId) {
    this.action = action;
    this.messageId = messageId;
  }
}
