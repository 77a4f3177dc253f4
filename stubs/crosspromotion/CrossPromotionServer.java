// Small replacement for the cross-promotion server, which can't be had here: a static file server
// on 127.0.0.1 that answers GET and HEAD with the files under a folder. Its sample data lies in
// stubs/crosspromotion/www. The example and the tests start it.
package crosspromotion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public class CrossPromotionServer {

    public static final int PORT = 8765;
    public static final File ROOT = new File("stubs/crosspromotion/www");

    /** Serves ROOT on PORT; a port already bound means an earlier start in this JVM serves it. */
    public static void start() throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(ROOT, exchange.getRequestURI().getPath());
                String method = exchange.getRequestMethod();
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else if (!method.equals("GET") && !method.equals("HEAD")) {
                    exchange.sendResponseHeaders(405, -1);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/json");
                    exchange.sendResponseHeaders(200, method.equals("HEAD") ? -1 : body.length);
                    if (method.equals("GET"))
                        exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.setExecutor(null);
        server.start();
    }
}
