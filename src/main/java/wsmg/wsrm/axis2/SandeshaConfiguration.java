package wsmg.wsrm.axis2;

/**
 * Settings of a DedicatedSimpleSandeshaServer: its port and the handler its message receivers hand
 * each message to (the WSMGService on the broker side, a NotificationHandler on the receiving side).
 */
public class SandeshaConfiguration {

	private final int port;
	private final Object handler;

	public SandeshaConfiguration(int port, Object handler) {
		this.port = port;
		this.handler = handler;
	}

	public int getPort() {
		return port;
	}

	public Object getHandler() {
		return handler;
	}
}
