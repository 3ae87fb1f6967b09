/*
 * Runs one broker. start builds the process-wide outgoing queue and the delivery thread if none
 * exists yet, then the optional carrier adapter and the configured endpoint. Each request then
 * passes through processHeaders and executeSoapEnvelope with one ProcessingContext. Subscribe and
 * Unsubscribe change subscriptionDB, and each publication is matched against it; every match is
 * stored in the queue the delivery thread drains. processHeaders must run first, since Unsubscribe
 * and header-based publishing read what it stored.
 */
package wsmg;

import edu.melnerix.extreme.q.QueueFactory;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import wsmg.config.WSMGParameter;
import wsmg.jms.JMS_WsntAdapter;
import wsmg.processors.AdditionalMessageContent;
import wsmg.processors.ConsumerInfo;
import wsmg.processors.DeliveryThread;
import wsmg.processors.OutGoingMessage;
import wsmg.util.WsmgUtil;
import wsmg.wsrm.axis2.DedicatedSimpleAxis2Server;
import wsmg.wsrm.axis2.DedicatedSimpleSandeshaServer;
import wsmg.wsrm.axis2.SandeshaConfiguration;

import xsul.MLogger;
import xsul.XmlConstants;
import xsul.util.FastUUIDGen;
import xsul.ws_addressing.WsAddressing;

/**
 * The broker: keeps the subscriptions, matches each publication and stores one OutGoingMessage
 * per matching subscription into the outgoing queue. With a JMS carrier configured, subscriptions
 * that have a topic are carried by the JMS adapter instead.
 */
public class WSMGService {

  private static final MLogger logger = MLogger.getLogger();
  private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;
  private static final String WSE_PUBLISH_ACTION = "http://www.extreme.melnerix.edu/WseNotification";

  private final WsmgConfig config;
  /**
   * Keyed by the generated subscription id, "uuid:" plus a fresh UUID. Every access here holds the
   * instance lock, and the same map object is handed to the JMS adapter.
   */
  private final Map subscriptionDB = new HashMap();
  /**
   * Only handed on to the adapter's constructor here.
   */
  private final Map publisherRegistrationDB = new HashMap();
  /**
   * Null unless a carrier is configured. While it is set, subscriptions with a topic are left to
   * it, and publish skips them.
   */
  private WsmgAdapter adapter;
  private MessengerSOAPServer soapServer;
  /**
   * Set only by the start call that creates the queue, so only that broker's shutdown tears the
   * queue down.
   */
  private DeliveryThread deliveryThread;
  private DedicatedSimpleSandeshaServer rmServer;

  public WSMGService(WsmgConfig config) {
    this.config = config;
  }

  public void start() {
    // The queue is static and shared by every broker in the process. The first start creates it
    // and one delivery thread, and later ones reuse both. It exists before any endpoint opens,
    // because publish stores into it.
    if (WSMGParameter.OUT_GOING_QUEUE == null) {
      try {
        WSMGParameter.OUT_GOING_QUEUE = QueueFactory.createQueue();
      } catch (SQLException e) {
        throw new NotificationException("Unable to Create Extreme Queue", e);
      }
      deliveryThread = new DeliveryThread();
      new Thread(deliveryThread).start();
    }
    // With no carrier given to WsmgConfig, this value comes from the wsnt.carrier system property.
    if (config.getCarrier() != null) {
      adapter = new JMS_WsntAdapter(subscriptionDB, publisherRegistrationDB, config.getCarrier());
      adapter.start(config.getCarrierLocation());
    }
    // Stack 3 matches neither branch, so no endpoint is opened here.
    if (config.getBrokerWebServiceStack() == 1) {
      soapServer = new MessengerSOAPServer(config.getPort(), this);
      try {
        soapServer.start();
      } catch (IOException e) {
        throw new WsmgRuntimeException("Unable to start the broker service on port " + config.getPort(), e);
      }
    } else if (config.getBrokerWebServiceStack() == 2) {
      new DedicatedSimpleAxis2Server(this).start();
    }
    // Runs regardless of the stack. Reliable messaging gets its own server on rmport, and
    // subscribe marks each new ConsumerInfo with the same flag.
    if (config.isWsrmEnabled()) {
      rmServer = new DedicatedSimpleSandeshaServer(new SandeshaConfiguration(config.getRmport(), this));
      rmServer.start();
      rmServer.deployServersideServices();
    }
  }

  public void shutdown() {
    // Each part is null when start skipped it, hence the checks.
    if (soapServer != null) {
      soapServer.shutdown();
    }
    if (rmServer != null) {
      rmServer.shutDown();
    }
    // Only the broker that created the queue stops the delivery thread, cleans up the queue and
    // clears the static field, so a later start builds a fresh one. A broker that reused the queue
    // leaves it running.
    if (deliveryThread != null) {
      deliveryThread.stop();
      WSMGParameter.OUT_GOING_QUEUE.cleanup();
      WSMGParameter.OUT_GOING_QUEUE = null;
    }
  }

  /**
   * Reads the action, the message id, the topic and the subscription id from the SOAP headers.
   */
  public void processHeaders(ProcessingContext ctx) {
    XmlElement header = ctx.getEnvelope().element(null, "Header");
    // Without a Header, every header field of the context stays null. Unsubscribe then faults, and
    // the WseNotification branch is never taken.
    if (header == null) {
      return;
    }
    // Each value is trimmed text, and a missing element yields null, so later checks compare
    // against null and not an empty string.
    ctx.setAction(textOf(header.element(null, "Action")));
    ctx.setMessageId(textOf(header.element(null, "MessageID")));
    ctx.setTopic(textOf(header.element(WsmgConstants.WSNT_NS, "Topic")));
    ctx.setSubscriptionId(textOf(header.element(WsmgConstants.WSE_NS, "Identifier")));
  }

  private static String textOf(XmlElement el) {
    // requiredTextContent is called only on a present element. Whitespace is trimmed, so " weather
    // " and "weather" name the same topic.
    return el == null ? null : el.requiredTextContent().trim();
  }

  /**
   * Serves Subscribe, Unsubscribe, publications and the subscription list; the answer goes into
   * the context's response message.
   */
  public void executeSoapEnvelope(ProcessingContext ctx) throws SoapFault {
    XmlElement body = ctx.getSoapBody();
    // A request without a body is rejected as the client's fault before any dispatch.
    if (body == null) {
      throw new SoapClientFault("The request has no body", null);
    }
    // A body without a namespace is compared as "", so the namespace checks never see null.
    String ns = body.getNamespace() == null ? "" : body.getNamespace().getNamespaceName();
    String name = body.getName();
    boolean wse = WsmgConstants.WSE_NS.getNamespaceName().equals(ns);
    boolean wsnt = WsmgConstants.WSNT_NS.getNamespaceName().equals(ns);
    // Branches are tried in order: known operations by body namespace and name first. Only after
    // those comes the WseNotification action, where the whole body is the payload.
    if (wse && "Subscribe".equals(name)) {
      XmlElement notifyTo = body.requiredElement(WsmgConstants.WSE_NS, "Delivery").requiredElement(WsmgConstants.WSE_NS, "NotifyTo");
      String topic = null;
      String xpath = null;
      Iterator filters = body.elements(WsmgConstants.WSE_NS, "Filter").iterator();
      while (filters.hasNext()) {
        XmlElement filter = (XmlElement) filters.next();
        // A Filter in the XPath dialect sets the xpath, and any other dialect, or none, sets the
        // topic. With two filters of one kind, the later one wins.
        if (WsmgConstants.XPATH_DIALECT.equals(filter.getAttributeValue(null, "Dialect"))) {
          xpath = filter.requiredTextContent().trim();
        } else {
          topic = filter.requiredTextContent().trim();
        }
      }
      // The type is "wse" here and "wsnt" in the next branch; it is stored in the ConsumerInfo.
      String id = subscribe(notifyTo, "wse", topic, xpath);
      XmlElement response = builder.newFragment(WsmgConstants.WSE_NS, "SubscribeResponse");
      addSubscriptionReference(response.addElement(WsmgConstants.WSE_NS, "SubscriptionManager"), id);
      ctx.setRespMessage(response);
    } else if (wsnt && "Subscribe".equals(name)) {
      // Selector and TopicExpression are both optional. A missing TopicExpression leaves the topic
      // null, so the subscription takes every topic.
      XmlElement selector = body.element(WsmgConstants.WSNT_NS, "Selector");
      String id = subscribe(body.requiredElement(WsmgConstants.WSNT_NS, "ConsumerReference"), "wsnt",
          textOf(body.element(WsmgConstants.WSNT_NS, "TopicExpression")), textOf(selector));
      XmlElement response = builder.newFragment(WsmgConstants.WSNT_NS, "SubscribeResponse");
      addSubscriptionReference(response.addElement(WsmgConstants.WSNT_NS, "SubscriptionReference"), id);
      ctx.setRespMessage(response);
    } else if ((wse || wsnt) && "Unsubscribe".equals(name)) {
      // The id comes from the Identifier header, not from the body. With no such header it is
      // null, and unsubscribe faults.
      unsubscribe(ctx.getSubscriptionId());
      // The response reuses the request body's namespace, so a WSE request gets a WSE answer and a
      // WSNT request a WSNT answer.
      ctx.setRespMessage(builder.newFragment(body.getNamespace(), "UnsubscribeResponse"));
    } else if (wsnt && "Notify".equals(name)) {
      Iterator messages = body.elements(WsmgConstants.WSNT_NS, "NotificationMessage").iterator();
      while (messages.hasNext()) {
        XmlElement notificationMessage = (XmlElement) messages.next();
        // Only the first child element of each Message is published, under that
        // NotificationMessage's own Topic. No response message is set.
        Iterator payload = notificationMessage.requiredElement(WsmgConstants.WSNT_NS, "Message")
            .requiredElementContent().iterator();
        publish(textOf(notificationMessage.element(WsmgConstants.WSNT_NS, "Topic")), (XmlElement) payload.next(), ctx);
      }
    } else if (WsmgConstants.WIDGET_NS.getNamespaceName().equals(ns) && "getAllSubscriptions".equals(name)) {
      // Lists every stored subscription, including those the adapter carries.
      ctx.setRespMessage(listSubscriptions());
    } else if (WSE_PUBLISH_ACTION.equals(ctx.getAction())) {
      // The topic is the wsnt:Topic header that processHeaders read, and the body element itself
      // is the published payload.
      publish(ctx.getTopic(), body, ctx);
    } else {
      throw new SoapClientFault("Unsupported request {" + ns + "}" + name, null);
    }
  }

  private synchronized String subscribe(XmlElement consumerReference, String type, String topic, String xpath) {
    // Empty strings become null, so an empty filter means every topic and no XPath.
    if (topic != null && topic.length() == 0) {
      topic = null;
    }
    if (xpath != null && xpath.length() == 0) {
      xpath = null;
    }
    String address = consumerReference.requiredElement(null, "Address").requiredTextContent().trim();
    XmlElement referenceProperties = consumerReference.element(null, "ReferenceProperties");
    // The whole ReferenceProperties element is serialized into ConsumerInfo. Only the first
    // child's text is kept separately, for listing.
    List properties = referenceProperties == null ? null : referenceProperties.requiredElementContent();
    String referenceProperty = null;
    if (properties != null && !properties.isEmpty()) {
      referenceProperty = ((XmlElement) properties.get(0)).requiredTextContent();
    }
    String id = "uuid:" + FastUUIDGen.nextUUID();
    ConsumerInfo consumerInfo = new ConsumerInfo(address,
        referenceProperties == null ? null : builder.serializeToString(referenceProperties), type, topic);
    // Each subscription records whether reliable messaging was enabled when it was made.
    consumerInfo.setWsrm(config.isWsrmEnabled());
    SubscriptionState subscription = new SubscriptionState(id, consumerInfo, xpath, referenceProperty);
    // The adapter hears of the subscription before it is stored. If handleSubscribe throws, the
    // map stays unchanged.
    if (adapter != null && topic != null) {
      adapter.handleSubscribe(subscription, id);
    }
    // Stored under the instance lock, which the matching in publish and listSubscriptions share.
    subscriptionDB.put(id, subscription);
    logger.info("Subscribed " + id + " for " + address + " topic=" + topic + " xpath=" + xpath);
    return id;
  }

  private void addSubscriptionReference(XmlElement eprEl, String id) {
    URI location = config.getServiceLocation();
    eprEl.addElement(WsAddressing.NS_2004_08, "Address").addChild(
        location != null ? location.toString() : "http://" + WsmgUtil.getHostIP() + ":" + config.getPort() + "/");
    eprEl.addElement(WsAddressing.NS_2004_08, "ReferenceProperties").addElement(WsmgConstants.WSE_NS, "Identifier")
        .addChild(id);
  }

  private synchronized void unsubscribe(String id) throws SoapFault {
    // Removal comes first. An unknown or null id removes nothing and faults.
    SubscriptionState subscription = (SubscriptionState) subscriptionDB.remove(id);
    if (subscription == null) {
      throw new SoapClientFault("Unknown subscription " + id, null);
    }
    // subscribe handed only subscriptions with a topic to the adapter, so only those are withdrawn
    // from it.
    if (adapter != null && subscription.getLocalTopic() != null) {
      adapter.handleUnsubscribe(id);
    }
    logger.info("Unsubscribed " + id);
  }

  private synchronized XmlElement listSubscriptions() {
    XmlElement response = builder.newFragment(WsmgConstants.WIDGET_NS, "getAllSubscriptionsResponse");
    Iterator it = subscriptionDB.values().iterator();
    while (it.hasNext()) {
      SubscriptionState subscription = (SubscriptionState) it.next();
      XmlElement entry = response.addElement(WsmgConstants.WIDGET_NS, "Subscription");
      entry.addElement(WsmgConstants.WIDGET_NS, "SubscriptionId").addChild(subscription.getSubscriptionId());
      entry.addElement(WsmgConstants.WIDGET_NS, "ConsumerAddress").addChild(subscription.getConsumerIPAddressStr());
      if (subscription.getConsumerReferenceProperty() != null) {
        entry.addElement(WsmgConstants.WIDGET_NS, "ReferenceProperty").addChild(subscription.getConsumerReferenceProperty());
      }
      String topic = subscription.getLocalTopic();
      // A subscription without a topic is listed with an empty Topic element, and a missing
      // reference property leaves out that element.
      entry.addElement(WsmgConstants.WIDGET_NS, "Topic").addChild(topic == null ? "" : topic);
    }
    return response;
  }

  /**
   * Hands the publication to the carrier, if any, and stores one OutGoingMessage for each
   * subscription matched in process: one with a topic gets the messages on exactly that topic, one
   * without gets all, and an XPath must select something in the payload.
   */
  private void publish(String topic, XmlElement payload, ProcessingContext ctx) {
    if (topic != null && topic.length() == 0) {
      topic = null;
    }
    // Serialized once and reused for the carrier, every XPath test and every stored message.
    String payloadStr = builder.serializeToString(payload);
    // The carrier gets only publications that have a topic; topicless ones are matched only here.
    if (adapter != null && topic != null) {
      adapter.handleNotify(topic, new AdditionalMessageContent(ctx.getAction(), ctx.getMessageId()), payloadStr, null);
    }
    List matches = new ArrayList();
    // Matching holds the lock while it iterates the HashMap. Enqueuing happens after the lock is
    // released, so database inserts do not hold up subscribe or unsubscribe.
    synchronized (this) {
      Iterator it = subscriptionDB.values().iterator();
      while (it.hasNext()) {
        SubscriptionState subscription = (SubscriptionState) it.next();
        String subTopic = subscription.getLocalTopic();
        // Example for topic "weather" with no adapter: a subscription on "weather" goes on to the
        // XPath test, one on "news" is skipped, and one with no topic goes on. With an adapter,
        // every subscription that has a topic is skipped here.
        if (subTopic != null && (adapter != null || !subTopic.equals(topic))) {
          continue;
        }
        // A missing XPath passes. Otherwise the XPath must select at least one node in the
        // serialized payload.
        if (subscription.getXpath() == null || selects(subscription.getXpath(), payloadStr)) {
          matches.add(subscription);
        }
      }
    }
    for (int i = 0; i < matches.size(); i++) {
      SubscriptionState subscription = (SubscriptionState) matches.get(i);
      // Each matching subscription gets a fresh message holding its consumer and the payload text.
      OutGoingMessage message = new OutGoingMessage();
      message.addConsumerInfo(subscription.getConsumerInfo());
      message.setTextMessage(payloadStr);
      subscription.setCurNotif(payloadStr);
      // Listener and message id are both 0, so every message is stored with track id "0_0" and no
      // trace output.
      subscription.getOutGoingQueue().storeNotification(message, 0, 0, false);
    }
  }

  private static boolean selects(String xpath, String payload) {
    try {
      // A new XPath object is built on each call, and the payload string is parsed anew.
      NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath,
          new InputSource(new StringReader(payload)), XPathConstants.NODESET);
      return nodes.getLength() > 0;
    } catch (XPathExpressionException e) {
      logger.warning("Unable to evaluate XPath " + xpath, e);
      return false;
    }
  }
}
