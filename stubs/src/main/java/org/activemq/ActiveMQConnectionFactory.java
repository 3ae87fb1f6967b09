// Stands in for org.activemq.ActiveMQConnectionFactory (the ActiveMQ 3.x name): the same factory
// of org.apache.activemq 5.x. The 3.x failover option maximumRetries is 5.x's maxReconnectAttempts.
package org.activemq;

public class ActiveMQConnectionFactory extends org.apache.activemq.ActiveMQConnectionFactory {
  public ActiveMQConnectionFactory(String brokerURL) {
    super(brokerURL.replace("maximumRetries=", "maxReconnectAttempts="));
  }
}
