package wsmg.wsrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import wsmg.ClientTest;
import wsmg.CollectingHandler;
import wsmg.WSMGService;
import wsmg.WseClientAPI;
import wsmg.WsmgConfig;
import wsmg.XmlConsumer;
import wsmg.util.WsmgUtil;
import wsmg.wsrm.axis2.DedicatedSimpleSandeshaServer;
import wsmg.wsrm.axis2.SandeshaConfiguration;
import xsul.XmlConstants;

/** The reliable-messaging parts through their Axis2 HTTP servers (tests run in target/, so ../mars is the repository's). */
public class WsrmTest {

	static WseClientAPI api = new WseClientAPI();
	static CollectingHandler clientHandler = new CollectingHandler();
	static DedicatedSimpleSandeshaServer client;
	static String broker;
	static int rmPort;

	@BeforeClass
	public static void startBrokerAndClientService() throws Exception {
		int port = ClientTest.freePort();
		rmPort = ClientTest.freePort();
		api.startBrokerService(port, null, null, true, rmPort);
		broker = "localhost:" + port;
		client = new DedicatedSimpleSandeshaServer(new SandeshaConfiguration(ClientTest.freePort(), clientHandler));
		client.start();
		client.deployClientService();
	}

	@AfterClass
	public static void stop() {
		client.shutDown();
		api.shutdownBrokerService();
	}

	@Test
	public void reliableBrokerDeliversToClientService() throws Exception {
		String id = api.subscribe(broker, client.getServerLocation(), "rmT");
		api.publish(broker, "rmT", "<a>rm</a>");
		assertEquals("<a>rm</a>", clientHandler.next(30000));
		api.unSubscribe(broker, id);
	}

	@Test
	public void rmPublicationReachesSubscriber() throws Exception {
		String id = api.subscribe(broker, client.getServerLocation(), "rmIn");
		rmPublish("rmIn", "<b>in</b>");
		assertEquals("<b>in</b>", clientHandler.next(30000));
		api.unSubscribe(broker, id);
	}

	@Test
	public void repeatedRmSendsKeepOneSenderThreadPerContext() throws Exception {
		String id = api.subscribe(broker, client.getServerLocation(), "rmRep");
		for (int i = 0; i < 3; i++) {
			rmPublish("rmRep", "<d>" + i + "</d>");
			assertEquals("<d>" + i + "</d>", clientHandler.next(30000));
		}
		api.unSubscribe(broker, id);
		// the broker's, the client service's, the stack-2 server's and the adaptor's contexts
		assertTrue(Thread.getAllStackTraces().keySet().stream()
			.filter(t -> t.getClass().getName().equals("org.apache.sandesha2.workers.Sender")).count() <= 4);
	}

	static void rmPublish(String topic, String xml) throws Exception {
		new WSRMAdaptor().send(WsmgUtil.createNotifyMessage(topic, XmlConstants.BUILDER.parseFragmentFromReader(new java.io.StringReader(xml))),
			"http://localhost:" + rmPort + "/axis2/services/wsrmbrocker/publish");
	}

	@Test
	public void axis2StackServesClientApi() throws Exception {
		WsmgConfig config = new WsmgConfig();
		config.setBrokerWebServiceStack(2);
		new WSMGService(config).start();
		CollectingHandler handler = new CollectingHandler();
		XmlConsumer consumer = CollectingHandler.startConsumer(handler);
		api.subscribe("localhost:2222/axis2/services/brocker/subscribe", "localhost:" + consumer.getListenPort(), "a2T");
		api.publish("localhost:2222/axis2/services/brocker/publish", "a2T", "<c>axis2</c>");
		assertEquals("<c>axis2</c>", handler.nextBody(10000));
	}
}
