/*
 * Stand-in for the statistics server that the app's sync (Utils.syncData) posts to, which can't
 * be had here. It listens on this machine at the sync_url setting's port and path, stores each
 * POSTed body as one line appended to the file named on its command line (and prints it), and
 * answers 200; an empty body gets 400, another method 405.
 *
 * Start: java stubs/statsserver/StatisticsServer.java received.jsonl [port]
 */
package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public final class StatisticsServer {

    /**
     * The port and path of the sync_url setting.
     */
    public static final int PORT = 8085;
    public static final String PATH = "/statistics";

    private StatisticsServer() {
    }

    /**
     * Starts the server on the loopback address; each stored body becomes one line of file.
     */
    public static HttpServer start(int port, final Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status;
                if (!"POST".equals(exchange.getRequestMethod())) {
                    status = 405;
                }
                else {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                    if (body.isEmpty()) {
                        status = 400;
                    }
                    else {
                        // One export a line
                        String line = body.replace('\n', ' ') + "\n";
                        synchronized (StatisticsServer.class) {
                            Files.write(file, line.getBytes(StandardCharsets.UTF_8),
                                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                        }
                        System.out.print(line);
                        status = 200;
                    }
                }
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/statsserver/StatisticsServer.java FILE [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        start(port, Paths.get(args[0]));
        System.out.println("Statistics stand-in on http://localhost:" + port + PATH + ", storing to " + args[0]);
    }
}
