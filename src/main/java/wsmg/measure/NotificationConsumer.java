/*
 * Runs a notification consumer that listens on a port and hands incoming notifications to a
 * TestEventNotificationHandler.
 */
package wsmg.measure;

import org.exolab.jms.util.CommandLine;

import wsmg.XmlConsumer;

public class NotificationConsumer {
	TestEventNotificationHandler handler = null;
	
	XmlConsumer xc = null;

	public NotificationConsumer() {
		handler = new TestEventNotificationHandler();
	}
	
	/**
	 * Creates the XmlConsumer on the given port and starts it; the handler made in the constructor
	 * receives every notification.
	 */
	public void startNotificationConsumer(int ListeningPort){
		xc = new XmlConsumer(ListeningPort, handler);
		xc.start();
	}
	
	public static void main(String[] args) {
		CommandLine cmdline = new CommandLine(args);
		int listenPort = Integer.parseInt(cmdline.value("port", "18888"));
		
		NotificationConsumer nc = new NotificationConsumer();
		nc.startNotificationConsumer(listenPort);
	}

}
