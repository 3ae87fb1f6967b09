// Stand-in for the messaging toolkit's HTTP SOAP server: serves SOAP 1.1 and 1.2 over HTTP on any
// path with the JDK's com.sun.net.httpserver and hands each envelope to a handler.
package xsul.http_server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.xmlpull.v1.builder.XmlElement;
import org.xmlpull.v1.builder.XmlInfosetBuilder;

import xsul.MLogger;
import xsul.XmlConstants;
import xsul.soap.SoapUtil;
import xsul.soap11_util.Soap11Util;
import xsul.soap12_util.Soap12Util;

public class SoapHttpServer {
    private static final MLogger logger = MLogger.getLogger();
    private static final XmlInfosetBuilder builder = XmlConstants.BUILDER;
    private static final SoapUtil[] SOAP_VERSIONS = {Soap11Util.getInstance(), Soap12Util.getInstance()};

    public interface Handler {
        /**
         * envelope: the parsed SOAP envelope root element (SOAP 1.1 or 1.2). Return the whole
         * response envelope, or null for an empty 202 answer. A thrown exception becomes a SOAP
         * fault (HTTP 500) in the request's SOAP version.
         */
        XmlElement service(XmlElement envelope) throws Exception;
    }

    private final int requestedPort;
    private final Handler handler;
    private HttpServer server;
    private ExecutorService executor;

    /** port 0 = any free port. */
    public SoapHttpServer(int port, Handler handler) {
        this.requestedPort = port;
        this.handler = handler;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(requestedPort), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "soap-http-" + requestedPort);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void shutdown() {
        if (server != null) {
            server.stop(1);
            executor.shutdownNow();
        }
    }

    /** The real port after start. */
    public int getPort() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    /** http://host-ip:port/ */
    public String getLocation() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostAddress();
        } catch (IOException e) {
            host = "127.0.0.1";
        }
        return "http://" + host + ":" + getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=utf-8", "only POST of SOAP messages is served");
                return;
            }
            String request;
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                in.transferTo(bos);
                request = bos.toString(StandardCharsets.UTF_8);
            }
            SoapUtil version = Soap11Util.getInstance();
            XmlElement envelope;
            try {
                envelope = builder.parseFragmentFromReader(new StringReader(request));
                version = SoapUtil.selectSoapFragrance(envelope, SOAP_VERSIONS);
            } catch (RuntimeException e) {
                reply(ex, 400, version, builder.serializeToString(
                        version.wrapBodyContent(version.generateSoapClientFault("not a SOAP envelope: " + e.getMessage(), e))));
                return;
            }
            XmlElement response;
            try {
                response = handler.service(envelope);
            } catch (Exception e) {
                logger.warning("SOAP service failed", e);
                String message = e.getMessage() == null ? e.toString() : e.getMessage();
                reply(ex, 500, version, builder.serializeToString(
                        version.wrapBodyContent(version.generateSoapServerFault(message, e))));
                return;
            }
            if (response == null) {
                ex.getResponseHeaders().set("Content-Length", "0");
                ex.sendResponseHeaders(202, -1);
                return;
            }
            reply(ex, isFault(response) ? 500 : 200, version, builder.serializeToString(response));
        } catch (IOException e) {
            logger.fine("could not answer a SOAP request: " + e);
        } catch (RuntimeException e) {
            logger.warning("could not answer a SOAP request", e);
            throw e;
        } finally {
            ex.close();
        }
    }

    private static boolean isFault(XmlElement envelope) {
        XmlElement body = envelope.element(envelope.getNamespace(), "Body");
        if (body == null) {
            return false;
        }
        for (Iterator<Object> it = body.children(); it.hasNext();) {
            Object c = it.next();
            if (c instanceof XmlElement) {
                XmlElement el = (XmlElement) c;
                return "Fault".equals(el.getName()) && envelope.getNamespaceName().equals(el.getNamespaceName());
            }
        }
        return false;
    }

    private static void reply(HttpExchange ex, int code, SoapUtil version, String xml) throws IOException {
        send(ex, code, version instanceof Soap12Util ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8", xml);
    }

    private static void send(HttpExchange ex, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
