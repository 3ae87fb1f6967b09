package wsmg.jms;

import javax.jms.Connection;
import javax.jms.JMSException;

import wsmg.WsmgAdapterConnection;

public class JMS_WsntAdapterConnection implements WsmgAdapterConnection {

    Connection topicConnection;

    /**
     * Wraps the JMS connection of a subscription so it can be stopped later.
     */
    public JMS_WsntAdapterConnection(Connection topicConnection) {
        this.topicConnection = topicConnection;
    }

    /**
     * stop() only pauses delivery and the connection stays open. Errors are printed, and the
     * result is always 0.
     */
    public int stop() {
        try {
            topicConnection.stop();
        } catch (JMSException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
