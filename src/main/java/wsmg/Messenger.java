/*
 * Startup order matters: the outgoing queue is stored in WSMGParameter's shared static field
 * before the delivery thread starts, so the thread sees it set. Only then are the startup time
 * recorded and the SOAP server started.
 */
package wsmg;

import edu.melnerix.extreme.q.QueueFactory;

import java.io.IOException;
import java.sql.SQLException;

import org.exolab.jms.util.CommandLine;

import wsmg.config.WSMGParameter;
import wsmg.measure.profile.RunTimeStatistics;
import wsmg.processors.DeliveryThread;

import xsul.processor.DynamicInfosetProcessorException;

/**
 * Starts the messenger: the outgoing queue, the delivery thread and the SOAP server.
 */
public class Messenger {

  public static void main(String[] args) {
    System.out.println("Starting messenger: version:" +
            WsmgVersion.getImplementationVersion() + " " +
            "After_StressTest_addedStat_f1");
    try {
      // If the queue can't be created, startup stops with an unchecked NotificationException, so
      // neither the thread nor the server starts.
      WSMGParameter.OUT_GOING_QUEUE = QueueFactory.createDistrebutedQueue();
    } catch (SQLException e) {
      throw new NotificationException("Unable to Create Extreme Queue", e);
    }

    DeliveryThread deliveryThread = new DeliveryThread();
    new Thread(deliveryThread).start();

    RunTimeStatistics.setStartUpTime();
    CommandLine cmdline = new CommandLine(args);
    // Without a port argument the server uses 12347; a non-numeric value throws
    // NumberFormatException.
    int port = Integer.parseInt(cmdline.value("port", "12347"));

    try {
      // Server start failures are only printed; the delivery thread started above is not stopped.
      new MessengerSOAPServer(port).start();
    } catch (DynamicInfosetProcessorException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
