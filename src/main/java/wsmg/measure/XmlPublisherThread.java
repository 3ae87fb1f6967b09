package wsmg.measure;

/**
 * Publishes as EventPublisher does: total messages in groups of groupSize, interval ms apart
 * (EventPublisher's defaults where not given).
 */
public class XmlPublisherThread implements Runnable {
	String[] args;

	public XmlPublisherThread(String brokerUrl, String topic) {
		args = new String[] { "-consumer", brokerUrl, "-topic", topic };
	}

	public XmlPublisherThread(String brokerUrl, String topic, int total, long interval, int groupSize) {
		args = new String[] { "-consumer", brokerUrl, "-topic", topic, "-total", String.valueOf(total),
				"-interval", String.valueOf(interval), "-groupSize", String.valueOf(groupSize) };
	}

	public void run() {
		try {
			EventPublisher.main(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
