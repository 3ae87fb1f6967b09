// Stands in for cgl.narada.jms.GesJmsInitializer (NaradaBrokering's JMS bootstrap): the broker at
// host:port is an ActiveMQ broker (see NaradaBrokerStandIn), reached over tcp whatever transport is named.
package cgl.narada.jms;

import javax.jms.TopicConnectionFactory;

import org.apache.activemq.ActiveMQConnectionFactory;

public class GesJmsInitializer {
  private final String url;

  public GesJmsInitializer(String host, int port, String transport) {
    url = "tcp://" + host + ":" + port;
  }

  public TopicConnectionFactory lookup() {
    return new ActiveMQConnectionFactory(url);
  }
}
