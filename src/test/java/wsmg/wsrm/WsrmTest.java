package wsmg.wsrm;

import static org.junit.Assert.assertEquals;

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
		new WSRMAdaptor().send(WsmgUtil.createNotifyMessage("rmIn", XmlConstants.BUILDER.parseFragmentFromReader(new java.io.StringReader("<b>in</b>"))),
			"http://localhost:" + rmPort + "/axis2/services/wsrmbrocker/publish");
		assertEquals("<b>in</b>", clientHandler.next(30000));
		api.unSubscribe(broker, id);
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
