// Stands in for org.activemq.command.ActiveMQObjectMessage (the ActiveMQ 3.x name): the same
// message class of org.apache.activemq 5.x.
package org.activemq.command;

public class ActiveMQObjectMessage extends org.apache.activemq.command.ActiveMQObjectMessage {
}
