package wsmg.demo;

import wsmg.WsntClientAPI;

/**
 * A testing class for WsntClientAPI to publish one message to a broker (or straight to a consumer)
 * in WS-Notification style; takes the arguments of TestWSE_Publisher.
 */
public class TestPublisher {

    public static void main(String[] args) {
        TestWSE_Publisher.publish(args, new WsntClientAPI());
    }
}
