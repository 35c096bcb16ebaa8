package stubs.city;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the public city lookup at QLMobile.cityUrl, which no run here may reach: a small
 * HTTP server on 127.0.0.1 answering GET /cityjson with the caller's address and the city it is
 * given, in the lookup's script-line form: var returnCitySN = {"cip": ..., "cid": ..., "cname": ...};
 */
public class CityServer {
    public static final int DEFAULT_PORT = 18083;

    private final HttpServer server;

    public CityServer(int port, String cityId, String cityName) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cityjson", exchange -> {
            byte[] answer = ("var returnCitySN = {\"cip\": \"" + exchange.getRemoteAddress().getAddress().getHostAddress()
                    + "\", \"cid\": \"" + cityId + "\", \"cname\": \"" + cityName + "\"};")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
