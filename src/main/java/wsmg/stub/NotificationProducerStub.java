package wsmg.stub;

import xsul.ws_addressing.WsaEndpointReference;

/**
 * Client-side handle of a notification producer (the broker) at the given endpoint.
 */
public class NotificationProducerStub {

  private final WsaEndpointReference producerReference;

  public NotificationProducerStub(WsaEndpointReference producerReference) {
    this.producerReference = producerReference;
  }
}
