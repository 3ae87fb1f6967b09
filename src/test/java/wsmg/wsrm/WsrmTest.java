package wsmg.wsrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.namespace.QName;

import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.InOnlyAxisOperation;
import org.apache.axis2.description.InOutAxisOperation;
import org.apache.axis2.receivers.AbstractMessageReceiver;
import org.apache.axis2.transport.local.LocalTransportReceiver;
import org.apache.axis2.transport.local.LocalTransportSender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import wsmg.ClientTest;
import wsmg.CollectingHandler;
import wsmg.WseClientAPI;
import wsmg.XmlConsumer;
import wsmg.axis2.BrockerMessageReceiver;
import wsmg.wsrm.axis2.WSRMBrockerCallbackMessageReceiver;
import wsmg.wsrm.axis2.WSRMBrockerMessageReceiver;

/** The Axis2 receivers through Axis2's local transport (the served Sandesha2 mar does not load on
 * Axis2 1.1.1, SimpleHTTPServer needs an unserved HttpCore): mars/ without the sandesha2 module. */
public class WsrmTest {

	static class Api extends WseClientAPI { Object broker() { return service; } }

	static final String ENV = "<S:Envelope xmlns:S='http://schemas.xmlsoap.org/soap/envelope/' xmlns:wsa='http://schemas.xmlsoap.org/ws/2004/08/addressing'"
		+ " xmlns:wsnt='http://www.ibm.com/xmlns/stdwip/web-services/WS-BaseNotification' xmlns:wse='http://schemas.xmlsoap.org/ws/2004/08/eventing'>"
		+ "<S:Header><wsa:To>%s</wsa:To><wsa:Action>%s</wsa:Action>%s</S:Header><S:Body>%s</S:Body></S:Envelope>";
	static final String PUBLISH = "http://www.extreme.melnerix.edu/WseNotification";
	static Api api = new Api();
	static String broker;

	@BeforeClass
	public static void startBroker() throws Exception {
		int port = ClientTest.freePort();
		api.startBrokerService(port, null, null, false, 0);
		broker = "localhost:" + port;
	}

	@AfterClass
	public static void stopBroker() {
		api.shutdownBrokerService();
	}

	static AxisOperation op(AxisOperation op, AbstractMessageReceiver receiver) { op.setMessageReceiver(receiver); return op; }

	static ConfigurationContext context(String key, Object handler, String service, AxisOperation... ops) throws Exception {
		Path xml = Files.createTempFile("axis2", ".xml");
		Files.writeString(xml, Files.readString(Path.of("mars/axis2.xml")).replace("<module ref=\"sandesha2\"/>",
			"<transportSender name=\"local\" class=\"org.apache.axis2.transport.local.LocalTransportSender\"/>"));
		ConfigurationContext ctx = ConfigurationContextFactory.createConfigurationContextFromFileSystem("mars", xml.toString());
		ctx.setProperty(key, handler);
		AxisService s = new AxisService(service);
		for (AxisOperation op : ops) s.addOperation(op);
		ctx.getAxisConfiguration().addService(s);
		return LocalTransportReceiver.CONFIG_CONTEXT = ctx;
	}

	static void post(ConfigurationContext ctx, String to, String action, String header, String body) throws Exception {
		new LocalTransportReceiver(new LocalTransportSender()).processMessage(
			new ByteArrayInputStream(String.format(ENV, to, action, header, body).getBytes("UTF-8")), new EndpointReference(to));
	}

	@Test
	public void wsrmPublishReachesSubscriber() throws Exception {
		CollectingHandler handler = new CollectingHandler();
		XmlConsumer consumer = CollectingHandler.startConsumer(handler);
		String id = api.subscribe(broker, "localhost:" + consumer.getListenPort(), "rmT");
		ConfigurationContext ctx = context("INVOCATION_HANDLER_KEY_FOR_SANDESHA2", api.broker(), "wsrmbrocker",
			op(new InOnlyAxisOperation(new QName("publish")), new WSRMBrockerMessageReceiver()));
		post(ctx, "local://localhost/axis2/services/wsrmbrocker/publish", PUBLISH, "<wsnt:Topic>rmT</wsnt:Topic>", "<a>rm</a>");
		assertEquals("<a>rm</a>", handler.nextBody(5000));
		api.unSubscribe(broker, id);
	}

	@Test
	public void axis2BrokerServesSubscribeAndPublish() throws Exception {
		CollectingHandler handler = new CollectingHandler();
		XmlConsumer consumer = CollectingHandler.startConsumer(handler);
		ConfigurationContext ctx = context("BROKER_KEY_FOR_AXIS2", api.broker(), "brocker", op(new InOutAxisOperation(new QName("subscribe")),
			new BrockerMessageReceiver()), op(new InOutAxisOperation(new QName("publish")), new BrockerMessageReceiver()));
		ServiceClient client = new ServiceClient(ctx, null);
		client.getOptions().setTo(new EndpointReference("local://localhost/axis2/services/brocker/subscribe"));
		client.getOptions().setAction("http://schemas.xmlsoap.org/ws/2004/08/eventing/Subscribe");
		String answer = client.sendReceive(new StAXOMBuilder(new ByteArrayInputStream(("<wse:Subscribe xmlns:wse='http://schemas.xmlsoap.org/ws/2004/08/eventing' xmlns:wsa='http://schemas.xmlsoap.org/ws/2004/08/addressing'>"
			+ "<wse:Delivery><wse:NotifyTo><wsa:Address>http://localhost:" + consumer.getListenPort() + "/</wsa:Address></wse:NotifyTo></wse:Delivery>"
			+ "<wse:Filter Dialect='http://www.ibm.com/xmlns/stdwip/web-services/WS-Topics/TopicExpression/simple'>a2T</wse:Filter></wse:Subscribe>").getBytes())).getDocumentElement()).toString();
		assertTrue(answer, answer.contains("SubscribeResponse") && answer.contains("Identifier"));
		post(ctx, "local://localhost/axis2/services/brocker/publish", PUBLISH, "<wsnt:Topic>a2T</wsnt:Topic>", "<b>axis2</b>");
		assertEquals("<b>axis2</b>", handler.nextBody(5000));
	}

	@Test
	public void callbackReceiverHandsOnTheNotifyPayload() throws Exception {
		CollectingHandler handler = new CollectingHandler();
		ConfigurationContext ctx = context("INVOCATION_HANDLER_KEY_FOR_SANDESHA2", handler, "wsrmclient",
			op(new InOutAxisOperation(new QName("notify")), new WSRMBrockerCallbackMessageReceiver()));
		post(ctx, "local://localhost/axis2/services/wsrmclient/notify", "notify", "",
			"<wsnt:Notify><wsnt:NotificationMessage><wsnt:Topic>T</wsnt:Topic><wsnt:Message><m xmlns=''>hi</m></wsnt:Message></wsnt:NotificationMessage></wsnt:Notify>");
		assertEquals("<m>hi</m>", handler.next(5000));
	}
}
