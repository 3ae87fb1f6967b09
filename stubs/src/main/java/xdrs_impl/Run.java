// Stands in for xdrs_impl.Run (starts the directory service): serves an in-memory xdrs_impl.Directory
// over HTTP (JDK com.sun.net.httpserver) on this machine. POST: the calls of
// xdrs_util.DirectoryServiceProxy; GET: the whole tree as XML. Usage: [--port N] [--unsecure].
// Security is not rebuilt: without --unsecure it serves plain HTTP too.
package xdrs_impl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.gjt.xpp.XmlNode;

import xdrs_util.XmlNodeUtil;

public class Run {
    public static final int DEFAULT_PORT = 1847;
    private static volatile HttpServer server;

    public static void main(String[] args) throws Exception {
        // called from code (an in-process directory): the server threads must not keep the JVM alive
        boolean inProcess = StackWalker.getInstance(StackWalker.Option.SHOW_REFLECT_FRAMES)
                .walk(s -> s.skip(1).findFirst())
                .map(f -> !f.getClassName().matches("(java|jdk|sun)\\..*")).orElse(false);
        int port = inProcess ? 0 : DEFAULT_PORT;
        boolean secure = true;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--unsecure")) secure = false;
            else throw new IllegalArgumentException("usage: xdrs_impl.Run [--port N] [--unsecure]");
        }
        Directory directory = new Directory();
        HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
        s.createContext("/", ex -> handle(ex, directory));
        if (inProcess) {
            Thread t = new Thread(s::start); // the dispatcher thread inherits daemon from its creator
            t.setDaemon(true);
            t.start();
            t.join();
        } else {
            s.start();
        }
        server = s;
        System.err.println("XDRS directory listening on http://localhost:" + getServerPort()
                + (secure ? " (note: security is not enforced by this directory)" : ""));
    }

    public static int getServerPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    private static void handle(HttpExchange ex, Directory directory) throws IOException {
        int status = 200;
        String out;
        try {
            if (ex.getRequestMethod().equals("GET")) {
                out = directory.dump();
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                out = XmlNodeUtil.convertXmlTreeToString(call(directory, XmlNodeUtil.parse(body)));
            }
        } catch (Exception e) {
            status = 500;
            XmlNode fault = new XmlNode("fault");
            fault.getChildren().add(String.valueOf(e.getMessage()));
            out = XmlNodeUtil.convertXmlTreeToString(fault);
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private static XmlNode call(Directory d, XmlNode call) throws Exception {
        String method = call.getAttributeValue("method");
        List<XmlNode> args = call.getChildElements();
        XmlNode result = new XmlNode("result");
        if ("getChildrenWithoutHtml".equals(method)) {
            for (XmlNode n : d.getChildrenWithoutHtml(text(args, 0))) result.getChildren().add(n);
        } else if ("addNode".equals(method)) {
            List<XmlNode> node = args.get(1).getChildElements();
            d.addNode(text(args, 0), node.isEmpty() ? null : node.get(0));
        } else if ("setPermissions".equals(method)) {
            d.setPermissions(text(args, 0), text(args, 1), text(args, 2), text(args, 3),
                    Boolean.parseBoolean(text(args, 4)));
        } else {
            throw new IllegalArgumentException("unknown method " + method);
        }
        return result;
    }

    private static String text(List<XmlNode> args, int i) {
        return args.get(i).getAttributeValue("null") != null ? null : args.get(i).getText();
    }
}
