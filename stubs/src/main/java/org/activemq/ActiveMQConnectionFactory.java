// Stands in for org.activemq.ActiveMQConnectionFactory (the ActiveMQ 3.x name): the same factory
// of org.apache.activemq 5.x.
package org.activemq;

public class ActiveMQConnectionFactory extends org.apache.activemq.ActiveMQConnectionFactory {
  public ActiveMQConnectionFactory(String brokerURL) {
    super(brokerURL);
  }
}
