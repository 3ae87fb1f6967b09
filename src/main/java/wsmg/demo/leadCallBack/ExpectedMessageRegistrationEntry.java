/*
 * Holds one text fragment that an incoming event must contain, plus a flag that starts false and
 * is set through setReceived once a matching event arrives.
 */
package wsmg.demo.leadCallBack;

/**
 * Simple wrapper always to store the expected message.
 */
public class ExpectedMessageRegistrationEntry {
    
    private String messageContent;  // The message's content
    boolean received = false ;

    /**
     * Leaves messageContent null, so set it before matching; String.indexOf throws on a null
     * argument.
     */
    public ExpectedMessageRegistrationEntry() {
    }
    
    public ExpectedMessageRegistrationEntry(String messageContent) {
        this.messageContent = messageContent;
    }
    
    public String getMessageContent() {
        return messageContent;
    }
    
    public boolean isReceived() {
        return received;
    }
    
    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }
    
    public void setReceived(boolean received) {
        this.received = received;
    }
    
}
