// Stands in for the NaradaBrokering broker: an embedded ActiveMQ broker (non-persistent, no JMX)
// listening on tcp://0.0.0.0:port, which GesJmsInitializer connects to. Usage: [-port 3045]
package cgl.narada.jms;

import org.apache.activemq.broker.BrokerService;
import org.exolab.jms.util.CommandLine;

public class NaradaBrokerStandIn {

  public static void main(String[] args) throws Exception {
    CommandLine cmdline = new CommandLine(args);
    int port = Integer.parseInt(cmdline.value("port", "3045"));
    BrokerService broker = new BrokerService();
    broker.setBrokerName("narada-" + port);
    broker.setPersistent(false);
    broker.setUseJmx(false);
    broker.addConnector("tcp://0.0.0.0:" + port);
    broker.start();
    System.out.println("Narada stand-in (ActiveMQ) broker listening on tcp://0.0.0.0:" + port);
    broker.waitUntilStopped();
  }
}
