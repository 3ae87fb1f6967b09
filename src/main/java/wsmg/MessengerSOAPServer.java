package wsmg;

import java.io.IOException;

import org.xmlpull.v1.builder.XmlElement;

import xsul.http_server.SoapHttpServer;
import xsul.soap.SoapUtil;
import xsul.soap11_util.Soap11Util;
import xsul.soap12_util.Soap12Util;

/**
 * The broker's SOAP endpoint: serves a WSMGService on a port, on any path. A SOAP fault thrown by
 * the broker goes back to the sender as a SOAP fault.
 */
public class MessengerSOAPServer implements SoapHttpServer.Handler {

  private static final SoapUtil[] soapFragrances = {Soap11Util.getInstance(), Soap12Util.getInstance()};

  private final int port;
  private WSMGService broker;
  private SoapHttpServer server;

  /**
   * start() creates a broker that serves on this port.
   */
  public MessengerSOAPServer(int port) {
    this.port = port;
  }

  MessengerSOAPServer(int port, WSMGService broker) {
    this.port = port;
    this.broker = broker;
  }

  public void start() throws IOException {
    if (broker == null) {
      WsmgConfig config = new WsmgConfig();
      config.setPort(port);
      broker = new WSMGService(config);
      // the broker opens its endpoint through a MessengerSOAPServer of its own
      broker.start();
      return;
    }
    server = new SoapHttpServer(port, this);
    server.start();
    System.out.println("WS-Eventing/Notification Broker started at " + server.getLocation());
  }

  public void shutdown() {
    server.shutdown();
  }

  public XmlElement service(XmlElement envelope) throws Exception {
    SoapUtil soapFragrance = SoapUtil.selectSoapFragrance(envelope, soapFragrances);
    ProcessingContext ctx = new ProcessingContext();
    ctx.setEnvelope(envelope);
    ctx.setSoapBody(soapFragrance.requiredBodyContent(envelope));
    broker.processHeaders(ctx);
    broker.executeSoapEnvelope(ctx);
    if (ctx.getRespMessage() == null) {
      return null;
    }
    return soapFragrance.wrapBodyContent(ctx.getRespMessage()).getDocumentElement();
  }
}
