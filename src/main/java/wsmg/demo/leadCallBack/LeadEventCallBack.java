/*
 * Tracks a list of expected text fragments and tells its caller when every one has turned up in
 * delivered events. Fragments are registered with addExpectedMessage. Each deliverEvent marks at
 * most one matching entry as received and then checks the whole list. An event that matches
 * nothing is logged, and the fragments still missing are printed.
 */
package wsmg.demo.leadCallBack;

import java.util.Vector;

import xsul.MLogger;

public class LeadEventCallBack implements EventCallback {
    
    private static final MLogger logger = MLogger.getLogger();
    /**
     * Raw Vector of ExpectedMessageRegistrationEntry in registration order; that order decides
     * which entry a delivery marks.
     */
    private Vector expectedMessageList = new Vector();     
    
    /**
     * Returns true only when this event matched an entry and no entry is still unreceived.
     * Example: with "Decode done." and "Thredd done." registered, an event containing the first
     * returns false, and a later one containing the second returns true. An event that matches
     * nothing returns false even if all entries were already received.
     */
    public boolean deliverEvent(String eventString) {
        logger.finest("*****Delivered String:" + eventString);
        boolean found = markAsReceived(eventString);
        if (found) {
            // we need to figure out if we have got all 
            // the expected messages
            if (receivedAllMessages()) {
                return true;   
            }
        }   
        return false; 
    }
    
    public void addExpectedMessage(String messageConetent) {
        ExpectedMessageRegistrationEntry expectedMessage = new 
                 ExpectedMessageRegistrationEntry(messageConetent);
        expectedMessageList.add(expectedMessage);
    }
    
    
    private boolean markAsReceived(String messageContent) {
        ExpectedMessageRegistrationEntry expectedMessage = null;
        boolean found = false;
        
        for (int i = 0; i < expectedMessageList.size(); i++) {
            expectedMessage = (ExpectedMessageRegistrationEntry)
                                    expectedMessageList.get(i);
            // Substring test: the delivered text only needs to contain the fragment. Entries
            // already received are not skipped, so with two identical fragments the first always
            // matches and the second is never marked.
            if (messageContent.indexOf(expectedMessage.getMessageContent())
                                                      >= 0) {
                // the message contains the expected content
                expectedMessage.setReceived(true);
                found = true;
                break;    
            }     // end of found
        }  // end of for-loop
        if (!found) {
            logger.finest("Received message: " + messageContent  +
                         ". This is not expected.");
            showExpectedMessages();
        
            return false;     
        }
        return true;
    }
    
    /**
     * Stops at the first unreceived entry and logs it; an empty list yields true.
     */
    private boolean receivedAllMessages() {
        ExpectedMessageRegistrationEntry expectedMessage = null;
        boolean getAll = true;
        for (int i = 0; i < expectedMessageList.size(); i++) {
            expectedMessage = (ExpectedMessageRegistrationEntry)
                                    expectedMessageList.get(i);
            if (!expectedMessage.isReceived()) {
                getAll = false; 
                logger.finest("At least the following message " +
                "is not received:" +  expectedMessage.getMessageContent());
                break;  
            }
        }  // end of for-loop
        return getAll;
    }
    
    public void showExpectedMessages() {
       ExpectedMessageRegistrationEntry expectedMessage = null;
       for (int i = 0; i < expectedMessageList.size(); i++) {
            expectedMessage = (ExpectedMessageRegistrationEntry)
                                    expectedMessageList.get(i);
            if (!expectedMessage.isReceived()) {
                System.out.println("Expecting:" + expectedMessage.getMessageContent());
            }
        }
    }
    
}
