/*
 * Bridges WS-Notification traffic and a JMS broker in both directions, choosing NaradaBrokering,
 * OpenJMS or ActiveMQ by carrier name. The constructor fixes the carrier through setCarrier. start
 * must then run before any subscribe or notify, because it builds the static topic connection
 * factory and the message cache that both of them use. handleSubscribe opens one connection and
 * session per subscription and attaches a JMSListener, which is given the subscription and a
 * JMSToWsntConverter; handleUnsubscribe later closes that session by id. handleNotify publishes
 * outgoing notifications through one connection, session and publisher that are built lazily, kept
 * between calls, and dropped after a failure so the next call connects again.
 */
package wsmg.jms;

import cgl.narada.jms.GesJmsInitializer;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.activemq.ActiveMQConnectionFactory;
import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import wsmg.SubscriptionState;
import wsmg.WsmgAdapter;
import wsmg.WsmgAdapterConnection;
import wsmg.WsmgRuntimeException;
import wsmg.processors.AdditionalMessageContent;
import wsmg.util.Counter;

import xsul.MLogger;
import xsul.XmlConstants;

/**
 * class <code>JMS_WsntAdapter</code>
 * 
 * 
 * This class bridges WS-Notification messages to a JMS message carrier.
 */

public class JMS_WsntAdapter extends WsmgAdapter implements ExceptionListener {

	/**
	 * Used by handleNotify to serialize XmlElement notifications to strings before they are
	 * converted to JMS.
	 */
	private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;

	/**
	 * JNDI environment for the OpenJMS lookup in start; it is static, so every adapter instance in
	 * the process shares and changes the same entries.
	 */
	private static Hashtable initContextParams = new Hashtable();

	/**
	 * Maps a subscription id to the JMS session opened for it, so handleUnsubscribe can close that
	 * session by id.
	 */
	private HashMap subId2Session = null;

	private Map  consumerMap = new HashMap();

	private Map  producerMap = new HashMap();

	/**
	 * Set by start and read by both handleSubscribe and handleNotify; being static, the last start
	 * call in the process decides the factory for all instances.
	 */
	private static TopicConnectionFactory jmsTopicConnectionFactory;

	private static InitialContext jndiContext;

    /**
     * Compared case-insensitively in most checks, so values such as NARADA and narada select the
     * same carrier.
     */
    private String messageCarrier;
	
	private final static MLogger logger = MLogger.getLogger();

	/**
	 * Only the openjms branch of start uses this as a JNDI lookup name; for the other carriers it
	 * is only logged.
	 */
	private String jmsTopicFactoryName = null;

    /**
     * When null or empty, handleSubscribe falls back to DefaultJMSToWsntConverter.
     */
    private String jmsToWsntConverterClassName = null;

    private WsmgAdapter wsntAdapter;

    /**
     * The publish-side connection, session and publisher are created on first use in handleNotify
     * and reused by later calls. All three are reset to null together after a publish error, so
     * the next call rebuilds them.
     */
    TopicConnection topicConnection = null;

	TopicSession topicSession = null;
	
	TopicPublisher jmsTopicPublisher = null;

    /**
     * Chosen on the first handleNotify call; converter class names passed on later calls are
     * ignored once this is set.
     */
    WsntToJMSConverter converter = null;

    /**
     * Incremented once for each message that was actually published.
     */
    private Counter publisherCounter = new Counter();

    /**
     * Handed to each new JMSListener and then incremented, so the listeners of one adapter get ids
     * 0, 1, 2 and so on.
     */
    private long listenerId = 0;


	public JMS_WsntAdapter(Map subscriptionDB, Map publisherRegistrationDB) {
        super( subscriptionDB, publisherRegistrationDB);
        subId2Session = new HashMap();
		// The carrier comes from the wsnt.carrier system property.
		setCarrier(System.getProperty("wsnt.carrier"));
	}


	public JMS_WsntAdapter(Map subscriptionDB, Map publisherRegistrationDB, String carrier) {
        super( subscriptionDB, publisherRegistrationDB);
        subId2Session = new HashMap();
		setCarrier(carrier);
	}	


	/**
	 * Only narada, openjms and activeMQ are accepted, case ignored. Any other value prints an
	 * error and ends the whole process with System.exit(1), and a null carrier throws.
	 */
	public void setCarrier(String carrier){
		messageCarrier = carrier;
		if(messageCarrier.equalsIgnoreCase("narada")) {
			jmsTopicFactoryName = "NaradaBrokering";
		} else if(messageCarrier.equalsIgnoreCase("openjms")) {
			// The factory name is used as a JNDI lookup name only for openjms.
			jmsTopicFactoryName = "JmsTopicConnectionFactory";
		} else if(messageCarrier.equalsIgnoreCase("activeMQ")) {
			jmsTopicFactoryName = "ActiveMQConnectionFactory";
		}else{
			System.out
					.println("ERROR: carrier specified :" + carrier+" is not supported. Please specify narada or openjms as underlying message carrier.");
			System.exit(1);
		}
	}

	/**
	 * Fills the shared JNDI environment with the OpenJMS initial context factory, the given
	 * provider URL and the URL package prefixes; start calls this just before creating the
	 * InitialContext.
	 */
	public void initOpenJMS(String providerUrl) {
		setInitialJndiProperty("java.naming.factory.initial",
				"org.exolab.jms.jndi.InitialContextFactory");
		setInitialJndiProperty("java.naming.provider.url", providerUrl);
		setInitialJndiProperty("java.naming.factory.url.pkgs",
				"org.jboss.naming:org.jnp.interfaces");
	}

	/**
	 * A null value removes the key instead of storing it, because a Hashtable throws
	 * NullPointerException on null values.
	 */
	public void setInitialJndiProperty(String key, String value) {
		if (value != null) {
			initContextParams.put(key, value);
		} else if (initContextParams.containsKey(key)) {
			initContextParams.remove(key);
		}
	}

	@Override
	public void start(String carrierLocation) {
		// Reset on every start; handleNotify stores the latest message string per topic here.
		currentMessageCache = new Hashtable();
		if (messageCarrier.equalsIgnoreCase("narada")) {
			String host = "localhost";
			int port = 3045;
			// The location is split on colons. For example, "hostA:4000" gives host hostA and port
			// 4000, "hostA" keeps port 3045, and tokens after the second are ignored. A
			// non-numeric port throws NumberFormatException, and a null location throws when the
			// tokenizer is built.
			StringTokenizer st = new StringTokenizer(carrierLocation, ":");
			if (st.countTokens()>=2) {
				host = st.nextToken();
				port = Integer.parseInt(st.nextToken());
			} else if(st.countTokens()==1) {
				host = st.nextToken();
			}
			GesJmsInitializer ini = new GesJmsInitializer(host, port, "niotcp");
			jmsTopicConnectionFactory = ini.lookup();
		} else if (messageCarrier.equalsIgnoreCase("openJMS")) {
			// A missing location falls back to a local RMI registry on port 1099.
			if (carrierLocation == null) {
				carrierLocation = "rmi://localhost:1099";
			}
			initOpenJMS(carrierLocation);
			try {
				// Any naming failure, including a factory name that is not bound, is rethrown as
				// an unchecked WsmgRuntimeException.
				jndiContext = new InitialContext(initContextParams);
				jmsTopicConnectionFactory = (TopicConnectionFactory) jndiContext
						.lookup(jmsTopicFactoryName);
			} catch (NamingException e) {
				throw new WsmgRuntimeException("startJMSAdapterError",e);
			}

		} else if (messageCarrier.equalsIgnoreCase("activeMQ")) {
			// ActiveMQ ignores carrierLocation and always connects to a fixed failover address,
			// retrying up to 10 times.
			jmsTopicConnectionFactory = new ActiveMQConnectionFactory(
					"failover:(tcp://mq.example:61616)?maximumRetries=10");
		}
		logger.finest("JMSAdapter started with jmsTopicFactoryName = "
				+ jmsTopicFactoryName);
	}


    /**
     * Create a jms listener and a JMS transport connection.
     * @param subscribeRequest - subscribe parameters
     * @param subscriptionId - id given to this subscription.
     * @return the adapter connection, or null if the subscription has no topic
     */
	@Override
	public WsmgAdapterConnection handleSubscribe(SubscriptionState subscribeRequest, String subscriptionId) {
        // The subscription must carry a non-empty local topic, which becomes the JMS topic name;
        // otherwise no connection is opened and null is returned.
        String topicExpression = subscribeRequest.getLocalTopic();
        if(topicExpression==null || topicExpression.length()==0) {
			System.out.println("ERROR:WsntAdapterConnection creation failed.");
			return null;
        } else {
            TopicConnection connection = null;
            try {
                // create jmsToWsntConverter
                JMSToWsntConverter jmsToWsntConverter = null;
                // A configured class is loaded by reflection and must have a public no-argument
                // constructor and implement JMSToWsntConverter. Failures land in the catch below.
                if(jmsToWsntConverterClassName!=null && jmsToWsntConverterClassName.length()>0) {
                    jmsToWsntConverter = (JMSToWsntConverter)Class.forName(jmsToWsntConverterClassName).newInstance();
                } else {
                    jmsToWsntConverter = new DefaultJMSToWsntConverter();
                }
                
                // create the JMS Consumer

                if (messageCarrier.equals("activeMQ")) {
                    connection = jmsTopicConnectionFactory
                            .createTopicConnection();
                    connection.setExceptionListener(this);
                } else {
                    connection = jmsTopicConnectionFactory
                            .createTopicConnection();
                }

                // Non-transacted with auto-acknowledge, so each message counts as received once
                // the listener returns.
                TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);

                Topic topic = session.createTopic(topicExpression);

                TopicSubscriber topicSubscriber = session.createSubscriber(topic);

                JMSListener listener = new JMSListener(subscribeRequest, jmsToWsntConverter, listenerId);

                listenerId ++;

                topicSubscriber.setMessageListener(listener);

                // The listener is attached before the connection starts, because JMS delivers
                // messages only after start.
                connection.start();

                JMS_WsntAdapterConnection wsntAdapterConnection = new JMS_WsntAdapterConnection(connection);
                // Only the session is kept here; the connection travels in the returned wrapper,
                // whose stop halts delivery without closing it.
                subId2Session.put(subscriptionId, session);
                return wsntAdapterConnection;
            } catch (Exception e) {
                close(connection);
                throw new WsmgRuntimeException("jmsToWsntListenerStartError",e);
            }

        }
    }

    @Override
    public int handleUnsubscribe(String subscriptionId) {
        // An unknown id does nothing; the method returns 0 in every case.
        Session session = (Session)subId2Session.get(subscriptionId);
        if (session != null) {
            try {
                session.close();
                // The entry is removed only after a successful close, so a session whose close
                // failed stays mapped.
                subId2Session.remove(subscriptionId);
            } catch (JMSException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void handleNotify(String topic, AdditionalMessageContent soapHeader, Object message, String wsntMessageConverterClassName) {
        // Only XmlElement, which is serialized, and String are accepted; any other type is printed
        // and dropped without an exception.
        String messageStr = null;
        if (message instanceof XmlElement) {
            XmlElement messageEl = (XmlElement)message;
            messageStr = builder.serializeToString(messageEl);
        } else if (message instanceof String) {
            messageStr = (String)message;
        } else {
            System.out
                    .println("ERROR: Invalid message type, must be be either XmlElement or String.");
            return;
        }

        try {
            if (converter == null) {
                // init WsntToJMSConverter
                if(wsntMessageConverterClassName!=null && wsntMessageConverterClassName.length()>0) {
                    converter = (WsntToJMSConverter)Class.forName(wsntMessageConverterClassName).newInstance();
                } else
                    converter = new DefaultWsntToJMSConverter();
            }

            logger.fine("Handling Notification: Topic:" + topic);
            
            // Cache the message
            currentMessageCache.put(topic, messageStr);
            
            // get jms topic connection
            if (topicConnection == null) {
                // Built only if absent, so one connection, session and publisher serve every
                // notify until an error clears them.
                topicConnection = jmsTopicConnectionFactory.createTopicConnection();
            }
    
            if (topicSession == null) {
                topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            }
    
            if (jmsTopicPublisher == null) {
                // The publisher has no fixed destination, so each publish call names its own
                // topic.
                jmsTopicPublisher = topicSession.createPublisher(null);
            }
    
            // get jms Topic
            Topic jmsTopic;
            if (messageCarrier.equalsIgnoreCase("NaradaBrokering")) {
                jmsTopic  = topicSession.createTopic(topic);
            } else {
                jmsTopic = topicSession.createTopic(topic);
            }
    
            Message jmsMessage = null;
            
            // The converter builds the message from the shared session; this must happen after the
            // session exists.
            jmsMessage = converter.convertToJMS(messageStr, topicSession);
    
            logger.finest("Publishing message" + jmsMessage.toString());
    
            jmsTopicPublisher.publish(jmsTopic, jmsMessage);

    		// Reached only after publish returned, so failed publishes are not counted.
    		publisherCounter.addCounter();
    		logger.info("**********startTime="+System.currentTimeMillis());
    		
            jmsMessage = null;
            jmsTopic = null;
        } catch (Exception e) {
            // The message may already be stored in the cache by then. The cached connection may
            // be broken, so it is dropped and the next publish connects again.
            e.printStackTrace();
            close(topicConnection);
            topicConnection = null;
            topicSession = null;
            jmsTopicPublisher = null;
            throw new WsmgRuntimeException("jmsPublishError", e);
        }
    }

	/** Closes a connection that may be null or broken; a failure to close is only printed. */
	private static void close(TopicConnection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void onException(JMSException ex) {
        System.out.println("JMS Exception occured.  Shutting down client.");
    }
}
