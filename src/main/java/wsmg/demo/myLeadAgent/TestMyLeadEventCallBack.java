/*
 * Callback that splits the topic into uid, investigation and experiment names, then parses the
 * message as a LeadEvent and logs every part.
 */
package wsmg.demo.myLeadAgent;

import java.util.StringTokenizer;

import wsmg.demo.lead.LeadEvent;

import xsul.MLogger;

public class TestMyLeadEventCallBack implements EventCallback {

	/**
	 * Not part of EventCallback, and every call throws.
	 */
	public boolean deliverEvent(String eventString) {
		throw new IllegalStateException("not implemented");
	}
	
	private static final MLogger logger = MLogger.getLogger();
	

	public void deliverEvent(String message, String topic) {
		logger.finest("Saving message to myLeadService:");
		logger.finest("message="+message);
		logger.finest("topic="+topic);
		//parsing topic
		
		StringTokenizer tokenizer = new StringTokenizer(topic, "/");
		// StringTokenizer skips empty parts and tokens past the third are ignored, so
		// "u1//inv/exp/x" gives uid u1, investigation inv and experiment exp. Fewer than three
		// parts print a notice and return.
		if (tokenizer.countTokens() <3) {
			System.out.println("Unable to deliver the message to MyLeadAgent. Topic needs 3 parts seperated by /");
			return;
		}
		String uid = tokenizer.nextToken();
		String investigationName = tokenizer.nextToken();
		String ExperimentName = tokenizer.nextToken();
		
		logger.finest("uid="+uid);
		logger.finest("investigation Name="+investigationName);
		logger.finest("ExperimentName="+ExperimentName);
	
		// The message is parsed again here, so the topic inside it can differ from the one passed
		// in.
		LeadEvent leadEvent = new LeadEvent(message );
		String status = leadEvent.getStatus();
		String messageStr = leadEvent.getMessage();
		String source = leadEvent.getSource();
		String timeStamp = leadEvent.getTimeStamp();
		String topicInMessage = leadEvent.getTopic();
		logger.finest("status="+status);
		logger.finest("message="+messageStr);
		logger.finest("source="+source);
		logger.finest("timeStamp="+timeStamp);
		logger.finest("topic="+topicInMessage);
	}


}
