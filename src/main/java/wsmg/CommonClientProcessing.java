package wsmg;

import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.builder.XmlBuilderException;
import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;
import org.xmlpull.v1.builder.XmlNamespace;

import wsmg.pull.MessagePuller;
import wsmg.stub.NotificationProducerStub;
import wsmg.util.WsmgUtil;
import wsmg.wsrm.axis2.DedicatedSimpleSandeshaServer;

import xsul.MLogger;
import xsul.XmlConstants;
import xsul.msg_box.MsgBoxClient;
import xsul.soap11_util.Soap11Util;
import xsul.util.XsulUtil;
import xsul.ws_addressing.WsAddressing;
import xsul.ws_addressing.WsaEndpointReference;
import xsul.ws_addressing.WsaInvoker;

/**
 * This is the base class for WS-Broker client classes.
 */
public abstract class CommonClientProcessing {

  /**
   * Logger and builder are shared by every client subclass.
   */
  protected static final MLogger logger = MLogger.getLogger();
  protected static final XmlInfosetBuilder builder = XmlConstants.BUILDER;

  /**
   * service and xc are static, so they are shared by all instances. Starting a second broker or
   * consumer replaces the reference, and shutdown then reaches only the most recent one.
   */
  protected static WSMGService service;
  protected static XmlConsumer xc;

  // Home Directory for the Sandesha2
  //todo:you have to change these values according to your env
  private static String SANDESHA2_HOME = "F:\\Sandesha2-0.9-src";
  private static String AXIS2_SERVER_PATH = SANDESHA2_HOME + "\\target\\repos\\server\\";

  // Simple Axis2-Sandesha Server
  protected static DedicatedSimpleSandeshaServer wsrmServer;
  
  /**
   * The "wsnt" prefix is bound to the WS-BaseNotification namespace for building notification
   * elements.
   */
  public final static XmlNamespace WSNT_NS = builder.newNamespace("wsnt",
      "http://www.ibm.com/xmlns/stdwip/web-services/WS-BaseNotification");

  /**
   * This is the MsgBoxClient. It provides the common functionality
   * of the MsgBox client to all the clients that extend CommonClientProcessing class.
   */
  protected MsgBoxClient msgBoxService = null;

  /**
   * Every client construction first checks the spec version through WsmgVersion.
   */
  public CommonClientProcessing() {
    WsmgVersion.requireVersionOrExit(WsmgVersion.getSpecVersion());
  }

  /**
   * Starts the local Broker Service
   * @param port Server port
   * @param carrier Name of the carrier type
   * @param carrierLocation The url of any usable carrier
   * @param reliable whether WS-ReliableMessaging is enabled
   * @param reliabilityPort the WS-ReliableMessaging port
   * @return 0 if success
   */
  public int startBrokerService(int port, String carrier, String carrierLocation, boolean reliable, int reliabilityPort) {
    WsmgConfig config = new WsmgConfig(carrier, carrierLocation);
    // The reliability settings are applied only when reliable is true. Otherwise reliabilityPort
    // is ignored.
    if(reliable) {
      config.setWsrmEnabled(true);
      config.setRmport(reliabilityPort);
    }
    config.setPort(port);
    config.setBrokerWebServiceStack(1);
    service = new WSMGService(config);
    service.start();
    // Always returns 0. A failure shows up only as an exception from the WSMGService constructor
    // or start.
    return 0;
  }

  /**
   * Shutsdown the local Broker Service
   */
  public void shutdownBrokerService() {
    // If the broker was never started in this JVM, this does nothing.
    if (service != null) {
      System.out.println("WS-Eventing/Notification Broker Service shutdown requested");
      service.shutdown();
    }
  }

  /**
   * Starts the local Consumer Service
   * @param port  the port which consumer is listening to
   * @param handler the handler of incoming notifications
   * @return  the listing port int value
   */
  public int startConsumerService(int port, NotificationHandler handler) {
    xc = new XmlConsumer(port, handler);
    xc.start();
    // Returns the port the consumer reports after start, not the port that was requested.
    return xc.getListenPort();
  }

  /**
   * Shutdowns the local consumer service
   */
  public void shutdownConsumerService() {
    if (xc != null) {
      System.out.println("Consumer Service shutdown requested");
      xc.shutdown();
    }
  }

  /**
   * equivalent to subscribe(eventSourceLoc, eventSinkLoc, topic, null, null, null);
   * @param eventSourceLoc The location of the broker service, URI
   * @param eventSinkLoc  The end point that we listen to notification
   * @param topic the topic
   * @return subscription ID
   */
  public String subscribe(String eventSourceLoc, String eventSinkLoc, String topic) {
    // Topic only: xpath filter and consumer reference info are all null.
    return subscribe(eventSourceLoc, eventSinkLoc, topic, null, null, null);
  }

  /**
   * equivalent to subscribe(eventSourceLocIn, eventSinkLocIn, topicExpression, xpathExpression, null, null);
   * @param eventSourceLocIn The location of the broker service, URI
   * @param eventSinkLocIn  The end point that we listen to notification
   * @param topicExpression the topic expression
   * @param xpathExpression xpath filter expression
   * @return subscription ID
   */
  public String subscribe(String eventSourceLocIn, String eventSinkLocIn, String topicExpression,
          String xpathExpression) {
    return subscribe(eventSourceLocIn, eventSinkLocIn, topicExpression, xpathExpression, null, null);
  }

  /**
   * Subscribing for notification for the given URL, topic and filter.
   * @param eventSourceLoc The location of the broker service, URI
   * @param eventSinkEndpoint  The end point that we listen to notification
   * @param topicExp the topic expression
   * @param xpathExp xpath filter expression
   * @param eventSinkEndpointReferenceNS Namespace for any reference properties of the consumer EPR
   * @param consumerReferenceInfo Information regarding consumer end referencing
   * @return subscription ID
   */
  public abstract String subscribe(String eventSourceLoc, String eventSinkEndpoint, String topicExp, String xpathExp,
          String eventSinkEndpointReferenceNS, String consumerReferenceInfo);

  /**
   * Subscribe for a topic and  consumer has a ref prop in a given namespace
   * @param eventSourceLoc The location of the broker service, URI
   * @param eventSinkLoc  The end point that we listen to notification
   * @param topic the topic
   * @param eventSinkEndpointReferenceNS  Namespace for any reference properties of the consumer EPR
   * @param consumerReferenceInfo  Information regarding consumer end referencing
   * @return subscription ID
   */
  public String subscribe(String eventSourceLoc, String eventSinkLoc, String topic, String eventSinkEndpointReferenceNS,
          String consumerReferenceInfo) {
    // The topic goes in as the topic expression with no xpath filter, so this equals the
    // six-argument form with xpathExp null.
    return subscribe(eventSourceLoc, eventSinkLoc, topic, null, eventSinkEndpointReferenceNS, consumerReferenceInfo);
  }

  /**
   * Request all the subscription entries from the server
   * @param subscriptionManagerLocIn  The location of the subscription manager
   * @return all subscriptions known to the server
   */
  public Vector getAllSubscription(String subscriptionManagerLocIn) {
    String eventSourceLoc = WsmgUtil.formatURLString(subscriptionManagerLocIn);
    // An empty response gives an empty Vector, never null.
    Vector allSubscriptions = new Vector();
    //Frame the EPR for the subscription manager with eventSourceLoc URI
    WsaEndpointReference eventSourceReference = null;
    try {
      eventSourceReference = new WsaEndpointReference(new URI(eventSourceLoc));
    } catch (URISyntaxException e) {
      // A malformed location is rethrown unchecked, so callers need no URISyntaxException
      // handling.
      throw new WsmgRuntimeException("Illegal subscriptionManager URI", e);
    }    
    new NotificationProducerStub(eventSourceReference);

    //todo: in future change NR extreme specific
    WsaInvoker invoker = new WsaInvoker();
    invoker.setTargetEPR(eventSourceReference);
    invoker.setSoapFragrance(Soap11Util.getInstance());
    invoker.setIndent("  ");
    // Keep-alive is off, so each request uses its own connection.
    invoker.setUseHttpKeepAlive(false);

    XmlElement message = builder.newFragment(WsmgConstants.WIDGET_NS, "getAllSubscriptions");

    // Action is the widget namespace plus "/getAllSubscriptions", matching the request element's
    // name.
    invoker.setDefaultAction(URI.create(message.getNamespace().getNamespaceName() + "/getAllSubscriptions"));    

    XmlElement responseMessage = invoker.invokeMessage(message);
    logger.fine("\n\n" + "RESPONSE=" + XsulUtil.safeXmlToString(responseMessage) + "\n\n\n");

    //todo: make this more generic
    // Copy all entries of subscriptions to the vector
    List subscriptionEntries = responseMessage.elements(WsmgConstants.WIDGET_NS, "Subscription");
    // Each entry must carry SubscriptionId, ConsumerAddress and Topic. ReferenceProperty is
    // optional.
    Iterator it = subscriptionEntries.iterator();
    while (it.hasNext()) {
      XmlElement subscriptionEl = (XmlElement) it.next();
      String subscriptionId = subscriptionEl.requiredElement(WsmgConstants.WIDGET_NS,
              "SubscriptionId").requiredTextContent();
      String eventSinkAddress = subscriptionEl.requiredElement(WsmgConstants.WIDGET_NS,
              "ConsumerAddress").requiredTextContent();
      XmlElement referencePropertyEl = subscriptionEl.element(WsmgConstants.WIDGET_NS, "ReferenceProperty");
      String referenceProperty = null;
      // A missing ReferenceProperty is stored as "" rather than null, so readers of
      // SubscriptionEntry need not null-check it.
      if (referencePropertyEl == null) {
        referenceProperty = "";
      } else {
        referenceProperty = referencePropertyEl.requiredTextContent();
      }
      String topic = subscriptionEl.requiredElement(WsmgConstants.WIDGET_NS, "Topic").requiredTextContent();

      SubscriptionEntry sub = new SubscriptionEntry();
      sub.setSubscriptionId(subscriptionId);
      sub.setConsumerAddress(eventSinkAddress);
      sub.setReferenceProperty(referenceProperty);
      sub.setTopic(topic);
      allSubscriptions.add(sub);
    }

    return allSubscriptions;
  }

  /**
   * This Unsubscribe for the given URL and subscription ID.
   * @param subscriptionManagerLoc  The broker URL subscription manager location
   * @param subId subscription ID
   * @param message Custom message container 
   * @return 0
   */
  public int unSubscribe(String subscriptionManagerLoc, String subId, XmlElement message) {
    subscriptionManagerLoc = WsmgUtil.formatURLString(subscriptionManagerLoc);
    //Frame the EPR for the subscription manager with subscriptionManagerLoc URI
    WsaEndpointReference subscriptionManagerReference = null;
    try {
      // Uses the 2004/08 WS-Addressing namespace for this EPR. getAllSubscription uses the
      // constructor's default instead.
      subscriptionManagerReference = new WsaEndpointReference(WsAddressing.NS_2004_08, new URI(subscriptionManagerLoc));
    } catch (URISyntaxException e) {
      throw new WsmgRuntimeException("Illegal SubscriptionManager URI", e);
    }
    // An id beginning with "<" is parsed as a complete XML reference property. Any other id is
    // wrapped, so "abc" becomes an Identifier element in the WSE namespace with text "abc".
    if (subId.startsWith("<")) {
      subscriptionManagerReference.getReferenceProperties().addElement(
              builder.parseFragmentFromReader(new StringReader(subId)));
    } else {
      subscriptionManagerReference.getReferenceProperties().addElement(WsmgConstants.WSE_NS, "Identifier").addChild(subId);
    }
    //todo: in future change NR extreme specific
    WsaInvoker invoker = new WsaInvoker();
    invoker.setMessageId(null);

    invoker.setTargetEPR(subscriptionManagerReference);
    // Action is built from the message itself: namespace N and local name Unsubscribe give
    // "N/Unsubscribe".
    invoker.setDefaultAction(URI.create(message.getNamespace().getNamespaceName() + "/" + message.getName()));
    invoker.invokeMessage(message);
    return 0; //todo: return different right number
  }

  /**
   * Create a message box at the given server location with the given name.
   * @param msgBoxServerLocIn This will create a message box at given server location.
   * @param compoundName the name passed to the message box creation
   * @return This returns the message box EPR
   */
  public WsaEndpointReference createPullMsgBox(String msgBoxServerLocIn, String compoundName) {
    URI messageBoxLocation = null;
    // URI.create throws an unchecked IllegalArgumentException on a malformed location. It is not
    // wrapped in WsmgRuntimeException.
    messageBoxLocation = URI.create(WsmgUtil.formatURLString(msgBoxServerLocIn));
    // This replaces any earlier client on this instance. startPullingEventsFromMsgBox later pulls
    // through this one.
    msgBoxService = new MsgBoxClient(messageBoxLocation);
    WsaEndpointReference msgBoxAddr = msgBoxService.createMsgBox(compoundName);
    System.out.println("msgBoxAddr=" + msgBoxAddr);
    return msgBoxAddr;
  }

  /**
   *  Creates a message box with default name.
   * @param msgBoxServerLocIn This will create a message box at given server location.
   * @return This returns the message box EPR
   */
  public WsaEndpointReference createPullMsgBox(String msgBoxServerLocIn) {
    // Passes null as the name.
    return createPullMsgBox(msgBoxServerLocIn, null);
  }


  /**
   *   This starts the pulling procedure and pulls messages from the message box. The pulled
   *  messages will be passed to the NotificationHandler.
   * @param msgBoxAddr Message Box Address.
   * @param handler The Notification Handler Implementation.
   * @param interval The interval for pulling the message box.
   * @return The Message Puller Object for the client to control the pulling process.
   */
  public MessagePuller startPullingEventsFromMsgBox(WsaEndpointReference msgBoxAddr,
                                                    NotificationHandler handler,
                                                    long interval) {
    XmlElement[] msg = null;
    // Needs createPullMsgBox to have run earlier on this same instance. Otherwise it fails with
    // WsmgRuntimeException.
    if (msgBoxService != null) {
      msg = msgBoxService.takeMessages(msgBoxAddr);
      for (int i = 0; i < msg.length; i++) {
        handler.handleNotification(XmlConstants.BUILDER.serializeToString(msg[i]));
      }
        MessagePuller messagePuller = new MessagePuller(msgBoxService, msgBoxAddr, handler, interval);

        // Initiate and start the Poller
        messagePuller.startPulling();
        return messagePuller;
    } else {
      throw new WsmgRuntimeException("Unable start pulling, the messagebox client was not initialized");
    }
  }

  /**
   * This starts the pulling procedure and pulls messages from the message box. With this overloaded method
   * a user can give the msg box location to connect with and start pulling without depending upon
   * the object which created the message box. The pulled messages will be passed to the NotificationHandler.
   * @param msgBoxLocation The URL string of the message box.
   * @param msgBoxAddr The addres of the message box created previously.
   * @param handler The handler object which will be notfied when ever there is a pull.
   * @param interval The interval for pulling.
   * @return The Message Puller Object for the client to control the pulling process.
   */
  public MessagePuller startPullingEventsFromAlreadyCreatedMsgBox(String msgBoxLocation,
                                                    WsaEndpointReference msgBoxAddr,
                                                    NotificationHandler handler,
                                                    long interval) {
    try {
      // This replaces msgBoxService on this instance, so a later startPullingEventsFromMsgBox also
      // uses this client.
      msgBoxService = new MsgBoxClient(new URI(WsmgUtil.formatURLString(msgBoxLocation)));
    } catch (URISyntaxException e) {
      throw new WsmgRuntimeException(e);
    }
    MessagePuller messagePuller = new MessagePuller(msgBoxService, msgBoxAddr, handler, interval);

    // Initiate and start the Poller
    messagePuller.startPulling();
    return messagePuller;

  }

  /**
   * This method stops the pulling from the message box.
   */
  public void stopPullingEventsFromMsgBox(MessagePuller msgPuller) {
    // Stops only the given puller. Other pullers and msgBoxService are left as they are.
    msgPuller.stopPulling();
  }

  /**
   * Makes an invoker aimed at the broker at the given location. Reference properties added to its
   * target EPR go out as SOAP headers.
   */
  protected WsaInvoker createBrokerInvoker(String brokerLoc, URI action) {
    WsaEndpointReference brokerReference = null;
    try {
      brokerReference = new WsaEndpointReference(WsAddressing.NS_2004_08, new URI(WsmgUtil.formatURLString(brokerLoc)));
    } catch (URISyntaxException e) {
      throw new WsmgRuntimeException("Illegal broker URI", e);
    }
    WsaInvoker invoker = new WsaInvoker();
    invoker.setTargetEPR(brokerReference);
    invoker.setSoapFragrance(Soap11Util.getInstance());
    invoker.setDefaultAction(action);
    return invoker;
  }

  /**
   * Writes the consumer EPR into the given element: wsa:Address and, where a namespace is given,
   * one reference property holding consumerReferenceInfo.
   */
  protected void addConsumerReference(XmlElement eprEl, String eventSinkLoc, String eventSinkEndpointReferenceNS,
          String consumerReferenceInfo) {
    eprEl.addElement(WsAddressing.NS_2004_08, "Address").addChild(WsmgUtil.formatURLString(eventSinkLoc));
    if (eventSinkEndpointReferenceNS != null) {
      eprEl.addElement(WsAddressing.NS_2004_08, "ReferenceProperties")
          .addElement(builder.newNamespace("ref", eventSinkEndpointReferenceNS), "ReferenceProperty")
          .addChild(consumerReferenceInfo);
    }
  }

  /**
   * The message parsed as XML; a message that is not XML travels as the text of one wrapper
   * element.
   */
  protected XmlElement toMessageElement(String message) {
    try {
      return builder.parseFragmentFromReader(new StringReader(message));
    } catch (XmlBuilderException e) {
      XmlElement wrapper = builder.newFragment(WsmgConstants.WIDGET_NS, "TextMessage");
      wrapper.addChild(message);
      return wrapper;
    }
  }
}
