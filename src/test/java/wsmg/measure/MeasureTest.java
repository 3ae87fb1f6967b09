package wsmg.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import wsmg.WseClientAPI;

/**
 * The measuring programs against an in-process broker; what the consumers print (one
 * "wsmgCounter=N delay=D ms" line per notification) is read from System.out.
 */
public class MeasureTest {

	static final PrintStream stdout = System.out;
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	static final WseClientAPI client = new WseClientAPI();
	static String broker;

	@BeforeClass
	public static void startBroker() throws IOException {
		int port = freePort(1);
		client.startBrokerService(port, null, null, false, 0);
		broker = "localhost:" + port;
		System.setOut(new PrintStream(out, true));
	}

	@AfterClass
	public static void stopBroker() {
		System.setOut(stdout);
		client.shutdownBrokerService();
	}

	@Before
	public void clearOutput() {
		out.reset();
	}

	/** A free port p whose next count-1 ports are free too. */
	static int freePort(int count) throws IOException {
		while (true) {
			int p;
			try (ServerSocket s = new ServerSocket(0)) {
				p = s.getLocalPort();
			}
			boolean free = true;
			for (int i = 1; i < count && free; i++) {
				try (ServerSocket s = new ServerSocket(p + i)) {
				} catch (IOException e) {
					free = false;
				}
			}
			if (free) return p;
		}
	}

	/** Waits (at most 30 s) until n notifications were printed; returns how many were. */
	static int received(int n) throws InterruptedException {
		for (int i = 0; i < 300 && count() < n; i++) Thread.sleep(100);
		Thread.sleep(300);
		return count();
	}

	static int count() {
		return out.toString().split("wsmgCounter=", -1).length - 1;
	}

	@Test
	public void eventPublisherToNotificationConsumer() throws Exception {
		NotificationConsumer nc = new NotificationConsumer();
		nc.startNotificationConsumer(0);
		try {
			client.subscribe(broker, "localhost:" + nc.xc.getListenPort(), "M1", null);
			EventPublisher.main(new String[] { "-consumer", broker, "-topic", "M1", "-total", "10",
					"-interval", "100", "-groupSize", "5" });
			assertEquals(out.toString(), 10, received(10));
			String s = out.toString();
			assertTrue(s, s.contains("sent 10 in ") && s.contains(" Publisher: "));
			for (int i = 1; i <= 10; i++) assertTrue(s, s.matches("(?s).*wsmgCounter=" + i + " delay=\\d+ ms.*"));
		} finally {
			nc.xc.shutdown();
		}
	}

	@Test
	public void eventTimestampIsWallClockTime() {
		long now = System.currentTimeMillis();
		long stamp = new Event(new Event().createMessage("<m/>", "1")).getTimeStampInMillisecond();
		assertTrue(stamp + " vs " + now, Math.abs(stamp - now) < 60000);
	}

	@Test
	public void stressTestSubscribesTwoConsumers() throws Exception {
		int port = freePort(2);
		StressTest.main(new String[] { "-broker", broker, "-consumerNum", "2", "-listenPort", "" + port,
				"-topic", "M2" });
		client.publish(broker, "M2", new Event().createMessage("<m/>", "1"));
		assertEquals(out.toString(), 2, received(2));
	}

	@Test
	public void stressTestPublisherToStressTestNotificationConsumer() throws Exception {
		String port = "" + freePort(1);
		StressTestNotificationConsumer.main(new String[] { "-broker", broker, "-listenPort", port, "-topic", "M3" });
		StressTestPublisher.main(new String[] { "-broker", broker, "-topic", "M3", "-threadNum", "2",
				"-total", "10", "-interval", "100", "-groupSize", "5" });
		assertEquals(out.toString(), 20, received(20));
	}
}
