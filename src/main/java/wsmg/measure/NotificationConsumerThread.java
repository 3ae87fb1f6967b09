/*
 * Runs a NotificationConsumer on a given port inside a thread by calling its main with a -port
 * option.
 */
package wsmg.measure;

public class NotificationConsumerThread implements Runnable {
	int listenPort = 0;

	public NotificationConsumerThread() {
	}
	
	/**
	 * The no-argument constructor leaves the port at 0.
	 */
	public NotificationConsumerThread(int listenPort) {
		this.listenPort = listenPort;
	}
	

	public void run() {
		NotificationConsumer.main(new String[] { "-port", String.valueOf(listenPort) });
	}

}
