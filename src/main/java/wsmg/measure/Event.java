/*
 * Builds and reads timestamped test notifications. createMessage parses a template once, then
 * stamps each copy with a counter and the current time. The String constructor parses such a
 * message back and reads the stamp and counter.
 */
package wsmg.measure;

import java.io.StringReader;
import java.util.Date;

import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import xsul.XmlConstants;

public class Event {

    private final static XmlInfosetBuilder builder = XmlConstants.BUILDER;
    
	/**
	 * Template for createMessage; once set, later message arguments are ignored.
	 */
	private XmlElement messageEl=null;
	
    private long creationTimestamp=0;
    
    /**
     * Empty when the no-argument constructor is used.
     */
    String seqID = "";

	public Event() {
		
	}
	
	public Event(String message) {
			messageEl = builder.parseFragmentFromReader(new StringReader(message));
			// Requires a numeric creation-timestamp attribute; a missing or non-numeric value
			// throws NumberFormatException.
			creationTimestamp = Long.parseLong(messageEl.getAttributeValue(null, "creation-timestamp"));
			seqID = messageEl.getAttributeValue(null, "wsmgCounter");
	}
	
	public String getTimeStamp() {
		Date date = new Date(creationTimestamp);
		return date.toString();
	}
	
	public long getTimeStampInMillisecond() {
		return creationTimestamp;
	}
	
	public Date getTimeStampInDate(){
		return new Date(creationTimestamp);
	}
	
	public String createMessage(String message, String counter) {
		if (messageEl == null) {
			messageEl = builder.parseFragmentFromReader(new StringReader(
					message));
		}

		XmlElement newMessageEl = null;

		// clone so the cached template element is left unchanged
		try {
			newMessageEl = (XmlElement) messageEl.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// For example, counter "7" yields wsmgCounter="7" plus creation-timestamp set to the
		// current milliseconds, which the String constructor reads back.
		newMessageEl.addAttribute("wsmgCounter", counter);
		newMessageEl.addAttribute("creation-timestamp", String.valueOf(System.currentTimeMillis()));
		
		return builder.serializeToString(newMessageEl);
	}
	
	public String getSeqID(){
		return seqID;
	}
}
