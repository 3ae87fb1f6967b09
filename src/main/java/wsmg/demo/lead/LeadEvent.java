package wsmg.demo.lead;

import java.io.StringReader;
import java.util.Date;
import java.util.Iterator;

import ncsa.common.NCSAException;
import ncsa.common.util.XmlUtils;
import ncsa.notification.types.NCSAEvent;

import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import xsul.XmlConstants;

/**
 * This is a simplified class to handle LEAD specific notification message
 * 
 */
public class LeadEvent {
    private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;

    /**
     * Holds the fields of an NCSAEvent message. They stay null, and the timestamp stays 0, until a
     * message is parsed or the setters or createMessage fill them.
     */
    private XmlElement messageEl = null;
    private String status = null;
    private String source = null;
    private String topic = null;
    private String message = null;
    private long creationTimestamp = 0;
    private String correlationId;

    /**
     * Constructs an empty LeadEvent message.
     */
    public LeadEvent() {
    }

    /**
     * Parses the XML message to get NCSAEvent properties including status,
     * source, topic, and message content as well as creationtimestamp
     * 
     * @param message
     *            A String for a notification message, should contain a lead
     *            element, namely "NCSAEvent".
     */
    public LeadEvent(String message) {
        messageEl = builder.parseFragmentFromReader(new StringReader(message));
        // The root name must equal "NCSAEvent" exactly. Any other root leaves every field unset
        // and raises no error.
        if (messageEl.getName().compareTo("NCSAEvent") == 0) {
            Iterator i = messageEl.elements(null, "properties").iterator();
            while (i.hasNext()) {
                XmlElement prop = (XmlElement) i.next();
                // Every properties entry must have a name child. A value child is read only for
                // the four names matched below.
                String name = prop.requiredElement(null, "name")
                        .requiredTextContent();
                // Names are matched ignoring case. If a name appears more than once, the last
                // entry's value wins. Unknown names are skipped.
                if (name.compareToIgnoreCase("Status") == 0) {
                    status = prop.requiredElement(null, "value")
                            .requiredTextContent();
                } else {
                    if (name.compareToIgnoreCase("Source") == 0) {
                        source = prop.requiredElement(null, "value")
                                .requiredTextContent();
                    } else {
                        if (name.compareToIgnoreCase("Topic") == 0) {
                            topic = prop.requiredElement(null, "value")
                                    .requiredTextContent();
                        } else if (name.compareToIgnoreCase("CorrelationId") == 0) {
                            correlationId = prop.requiredElement(null, "value")
                                    .requiredTextContent();
                        }
                    }
                }
            }
            // The message element is optional. Without it, message stays null.
            if (messageEl.element(null, "message") != null) {
                this.message = messageEl.element(null, "message")
                        .requiredTextContent();
            }
            String timeStamp = messageEl.getAttributeValue(null,
                    "creation-timestamp");
            if (timeStamp != null) {
                // The attribute must be decimal milliseconds, or parseLong throws
                // NumberFormatException. Without it, creationTimestamp stays 0, the epoch.
                creationTimestamp = Long.parseLong(timeStamp);
            }
        } 
    }

    /**
     * Gets the content of the message
     * 
     * @return A String in the <message> tag
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets the source of this message
     * 
     * @return the value of the Source property
     */
    public String getSource() {
        return source;
    }

    /**
     * Gets the String representation of lead CorrelationId
     * 
     * @return the value of the CorrelationId property
     */
    public String getCorrelationId() {
        return correlationId;
    }

    /**
     * Gets the status code of this message
     * 
     * @return the value of the Status property
     */
    public String getStatus() {
        return status;
    }

    /**
     * Gets the time at which this message was sent
     * 
     * @return A String representation of the time stamp of the message
     */
    public String getTimeStamp() {
        // Date.toString() formats in the JVM's default time zone.
        java.util.Date date = new java.util.Date(creationTimestamp);
        return date.toString();
    }

    /**
     * Gets the long value of time in millisecond.
     * 
     * @return the creation time stamp in milliseconds
     */
    public long getTimeStampInMillisecond() {
        return this.creationTimestamp;
    }

    /**
     * Gets the time in java.util.Date format.
     * 
     * @return the creation time stamp as a Date
     */
    public Date getTimeStampInDate() {
        // A new Date on each call, so changing it does not touch creationTimestamp.
        return new java.util.Date(creationTimestamp);
    }

    /**
     * Gets the topic of the LeadEvent
     * 
     * @return the value of the Topic property
     */
    public String getTopic() {
        return topic;
    }

    /**
     * Create a lead notification message in the
     * ncsa.notification.types.NCSAEvent format
     * 
     * @param status
     *            A String of status code
     * @param message
     *            A String of message in string
     * @param source
     *            A String of the source of this message
     * @param topic
     *            A String of the topic
     * 
     * @return A lead notification message in xml format
     */
    public String createMessage(String status, String message, String source,
            String topic) {
        // Passes an empty correlationId, so the correlationId property is still written, with an
        // empty value.
        return createMessage(status, message, source,
                topic, "");
    }

    /**
     * Create a lead notification message in the
     * ncsa.notification.types.NCSAEvent format
     * 
     * @param status
     *            A String of status code
     * @param message
     *            A String of message in string
     * @param source
     *            A String of the source of this message
     * @param topic
     *            A String of the topic
     * @param correlationId
     *            A String of correlationId
     * 
     * @return A lead notification message in xml format
     */
    public String createMessage(String status, String message, String source,
            String topic, String correlationId) {
        // Fills this object's status, message, source and topic. correlationId and
        // creationTimestamp are not updated.
        this.status = status;
        this.message = message;
        this.source = source;
        this.topic = topic;
        NCSAEvent event = new NCSAEvent();
        event.setMessage(message);
        event.addProperty("Status", status);
        // "source" and "correlationId" differ in case from the names the parsing constructor looks
        // for. It compares ignoring case, so they are still read back.
        event.addProperty("source", source);
        event.addProperty("Topic", topic);
        event.addProperty("correlationId", correlationId);
        String notificationMessage = null;
        try {
            notificationMessage = XmlUtils.prettyPrint(XmlUtils
                    .marshalWithCastor(event));
        } catch (NCSAException ex) {
            // On a marshalling failure the stack trace is printed and null is returned.
            ex.printStackTrace();
        }
        return notificationMessage;
    }

    /**
     * Sets the message content of the message
     * 
     * @param message
     *            A String
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets the source of this message
     * 
     * @param source
     *            A String
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Sets the status code of this message
     * 
     * @param status
     *            A String
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Sets the topic of the message
     * 
     * @param topic
     *            A String of a topic
     */
    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Sets the correlationId of the message
     * 
     * @param correlationId
     *            A String of a correlationId
     */
    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

}
