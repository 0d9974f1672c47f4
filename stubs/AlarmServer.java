/*
 * Stand-in for the alarm server, which passes the alarms on to other machines and is not rebuilt
 * here. JDK only (com.sun.net.httpserver), on 127.0.0.1.
 *   java stubs/AlarmServer.java <port> <frames file>
 * GET /getframelist answers the frames file as it is. POST /sendframe prints the payload, keeps it
 * in received, and answers 200; a payload whose code no item of the frames file holds gets 404 and
 * a short message.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlarmServer {

    private static final Pattern FRAME_CODE = Pattern.compile("\"(?:start|end|silence)alarmcode\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern SENT_CODE = Pattern.compile("\"items\"\\s*:\\s*\\[\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final Set<String> codes = new HashSet<>();
    /** Every payload POSTed to /sendframe, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    /** Starts serving at once; port 0 takes a free one. */
    public AlarmServer(int port, String frames) throws IOException {
        Matcher matcher = FRAME_CODE.matcher(frames);
        while (matcher.find()) {
            codes.add(matcher.group(1));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getframelist", exchange -> answer(exchange, 200, frames));
        server.createContext("/sendframe", this::sendFrame);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void sendFrame(HttpExchange exchange) throws IOException {
        String payload = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("sendframe " + payload);
        received.add(payload);
        Matcher matcher = SENT_CODE.matcher(payload);
        String code = matcher.find() ? matcher.group(1) : "";
        if (codes.contains(code)) {
            answer(exchange, 200, "OK");
        } else {
            answer(exchange, 404, "Unknown alarm code: " + code);
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        AlarmServer server = new AlarmServer(Integer.parseInt(args[0]),
                new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("Alarm server stand-in on 127.0.0.1:" + server.getPort());
    }
}
