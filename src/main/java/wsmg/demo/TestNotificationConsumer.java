package wsmg.demo;

import java.io.IOException;

import org.exolab.jms.util.CommandLine;

import wsmg.NotificationHandler;
import wsmg.WseClientAPI;

import xsul.processor.DynamicInfosetProcessorException;

/**
 * A testing class for WSE client API to start listening for notification
 * messages
 */
public class TestNotificationConsumer {

    /**
     * Starts a Wse client API to listen on port specified from command line or
     * default to 19999
     * 
     * @param args
     * @throws DynamicInfosetProcessorException
     * @throws IOException
     */
    public static void main(String[] args) throws DynamicInfosetProcessorException, IOException {
        CommandLine cmdline = new CommandLine(args);
        // A non-numeric "port" value throws NumberFormatException here, before any service starts.
        int port = Integer.parseInt(cmdline.value("port", "19999"));
        WseClientAPI client = new WseClientAPI();
        NotificationHandler handler = new DefaultNotificationHandler();
        // The port returned by startConsumerService is printed, not the requested one, so the
        // output shows where the service reports it listens.
        int listenPort = client.startConsumerService(port, handler);
        System.out.println("Listen Port=" + listenPort);
    }

}
