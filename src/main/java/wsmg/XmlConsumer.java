/*
 * Runs a SOAP-over-HTTP endpoint for notifications. The constructor binds a SoapHttpServer to the
 * port with this object as its handler, and start opens it. Each envelope that arrives reaches
 * service, which passes the whole envelope as text to the NotificationHandler.
 */
package wsmg;

import java.io.IOException;

import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import xsul.MLogger;
import xsul.XmlConstants;
import xsul.http_server.SoapHttpServer;

/**
 * Consumer endpoint: serves SOAP over HTTP and hands each received envelope, serialized whole, to
 * the notification handler.
 */
public class XmlConsumer implements SoapHttpServer.Handler {

  private static final MLogger logger = MLogger.getLogger();
  private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;

  private final SoapHttpServer server;
  private final NotificationHandler handler;

  public XmlConsumer(int port, NotificationHandler handler) {
    this.handler = handler;
    server = new SoapHttpServer(port, this);
  }

  public void start() {
    try {
      server.start();
    } catch (IOException e) {
      // The checked IOException is wrapped so start needs no throws clause, and callers see a
      // WsmgRuntimeException.
      throw new WsmgRuntimeException("Unable to start the consumer service", e);
    }
    logger.config("Consumer listening at " + server.getLocation());
  }

  public void shutdown() {
    server.shutdown();
  }

  public int getListenPort() {
    return server.getPort();
  }

  public SoapHttpServer getServer() {
    return server;
  }

  /**
   * Runs once per incoming request, and the handler is called on the thread the server uses for
   * that request.
   */
  public XmlElement service(XmlElement envelope) {
    handler.handleNotification(builder.serializeToString(envelope));
    // No response element is given back for a notification.
    return null;
  }
}
