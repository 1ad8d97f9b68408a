package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Starts every local stand-in server (each on a loopback port, each setting the system property
 * that points the app's base URL at it). Called first of all by the Robolectric application, StandInApplication.
 */
public class StandIns {

    public static void startAll() throws Exception {
        ChatGatewayServer.start();
        MailServer.start();
        ChatHttpServer.start();
        BiLogServer.start();
        TranslateServer.start();
    }

    /** A server on a loopback port that answers path with handler; sets property to its url. */
    static HttpServer serve(String path, HttpHandler handler, String property) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext(path, handler);
        server.start();
        System.setProperty(property, "http://127.0.0.1:" + server.getAddress().getPort() + path);
        return server;
    }

    /** Answers 200 with the bytes. */
    static void answer(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
