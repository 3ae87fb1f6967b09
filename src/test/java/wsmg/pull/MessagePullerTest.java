package wsmg.pull;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xmlpull.v1.builder.XmlElement;
import wsmg.WseClientAPI;
import wsmg.WsmgRuntimeException;
import wsmg.demo.DefaultNotificationHandler;
import wsmg.util.WsmgUtil;
import xsul.XmlConstants;
import xsul.msg_box.MsgBoxClient;
import xsul.msg_box.MsgBoxServer;
import xsul.ws_addressing.WsaEndpointReference;

/** Message box service and broker in process; pulling through the client API and MessagePuller. */
public class MessagePullerTest {
    private static final WseClientAPI broker = new WseClientAPI();
    private static String boxLoc, brokerLoc;

    /** Goes through DefaultNotificationHandler and keeps each message's body content. */
    static class Recorder extends DefaultNotificationHandler {
        final List<String> bodies = new CopyOnWriteArrayList<>();
        public void handleNotification(String message) {
            super.handleNotification(message);
            bodies.add(WsmgUtil.getSoapBodyContent(message));
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        int boxPort = freePort(), brokerPort = freePort();
        MsgBoxServer.main(new String[] {"-port", String.valueOf(boxPort)});
        broker.startBrokerService(brokerPort, null, null, false, 0);
        boxLoc = "localhost:" + boxPort + "/MsgBox";
        brokerLoc = "localhost:" + brokerPort;
    }

    @AfterClass
    public static void stop() { broker.shutdownBrokerService(); }

    @Test
    public void publishedMessagesComeOutOfCreatedBox() throws Exception {
        WseClientAPI client = new WseClientAPI();
        WsaEndpointReference box = client.createPullMsgBox(boxLoc);
        Recorder handler = new Recorder();
        MessagePuller puller = client.startPullingEventsFromMsgBox(box, handler, 100L);
        subscribeAndPublish(box, "pullT1", "<a>1</a>", "<a>2</a>");
        waitFor(() -> handler.bodies.size() >= 2);
        client.stopPullingEventsFromMsgBox(puller);
        assertEquals(List.of("<a>1</a>", "<a>2</a>"), handler.bodies);
    }

    @Test
    public void messagesAlreadyInBoxReachHandler() throws Exception {
        WseClientAPI client = new WseClientAPI();
        WsaEndpointReference box = client.createPullMsgBox(boxLoc);
        broker.publish(box.getAddress().toString(), "pullT4", "<d>1</d>");
        Recorder handler = new Recorder();
        MessagePuller puller = client.startPullingEventsFromMsgBox(box, handler, 50L);
        waitFor(() -> handler.bodies.size() >= 1);
        client.stopPullingEventsFromMsgBox(puller);
        assertEquals(1, handler.bodies.size());
    }

    @Test
    public void pullsFromBoxCreatedByAnotherClient() throws Exception {
        WsaEndpointReference box = new WseClientAPI().createPullMsgBox(boxLoc, "pull test/2");
        Recorder handler = new Recorder();
        WseClientAPI other = new WseClientAPI();
        MessagePuller puller = other.startPullingEventsFromAlreadyCreatedMsgBox(boxLoc, box, handler, 50L);
        subscribeAndPublish(box, "pullT2", "<b>1</b>");
        waitFor(() -> handler.bodies.size() >= 1);
        other.stopPullingEventsFromMsgBox(puller);
        assertEquals(List.of("<b>1</b>"), handler.bodies);
    }

    @Test
    public void stoppedPullerLeavesMessagesInBox() throws Exception {
        WseClientAPI client = new WseClientAPI();
        WsaEndpointReference box = client.createPullMsgBox(boxLoc);
        Recorder handler = new Recorder();
        MessagePuller puller = client.startPullingEventsFromMsgBox(box, handler, 50L);
        subscribeAndPublish(box, "pullT3", "<c>1</c>");
        waitFor(() -> handler.bodies.size() >= 1);
        client.stopPullingEventsFromMsgBox(puller);
        broker.publish(brokerLoc, "pullT3", "<c>2</c>");
        MsgBoxClient mb = new MsgBoxClient(URI.create("http://" + boxLoc));
        XmlElement[][] left = new XmlElement[1][];
        waitFor(() -> (left[0] = mb.takeMessages(box)).length > 0);
        assertEquals(1, left[0].length);
        assertEquals("<c>2</c>", WsmgUtil.getSoapBodyContent(XmlConstants.BUILDER.serializeToString(left[0][0])));
        assertEquals(List.of("<c>1</c>"), handler.bodies);
    }

    @Test
    public void pullingWithoutCreatedBoxThrows() {
        WsaEndpointReference box = new WsaEndpointReference(URI.create("http://" + boxLoc + "/none"));
        try {
            new WseClientAPI().startPullingEventsFromMsgBox(box, new Recorder(), 50L);
            fail("expected WsmgRuntimeException");
        } catch (WsmgRuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("messagebox client was not initialized"));
        }
    }

    private static void subscribeAndPublish(WsaEndpointReference box, String topic, String... messages) {
        broker.subscribe(brokerLoc, box.getAddress().toString(), topic);
        for (String m : messages) broker.publish(brokerLoc, topic, m);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
