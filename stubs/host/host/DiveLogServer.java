/*
 * Stand-in for the dive log server that the app posts its logs to (http://divelog.example:9506), which
 * can't be had. It serves the two addresses the app calls on port 9506 of this machine; the app's host
 * name reaches it through stubs/hosts, given to the JVM as -Djdk.net.hosts.file. It keeps each posted
 * log and answers with an HTML page built from it:
 *   /divinglog/divinglog2.php  form field data: a JSON array of samples {depth, depthValue, ndl, time};
 *                              a row per sample (time, depth, NDL), the maximum depth and the duration
 *   /divinglog/textlog.php     form field data: lines "start,end,depth"; a row per dive line
 * Run on its own: mvn -q test-compile exec:java -Dexec.mainClass=host.DiveLogServer -Dexec.classpathScope=test
 */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiveLogServer {
    public static final int PORT = 9506;

    private final HttpServer server;
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());

    public DiveLogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/divinglog/divinglog2.php", exchange -> answer(exchange, samplesPage(posted(exchange))));
        server.createContext("/divinglog/textlog.php", exchange -> answer(exchange, textPage(posted(exchange))));
    }

    public static void main(String[] args) throws IOException {
        new DiveLogServer().start();
        System.out.println("Dive log server on port " + PORT);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every log posted so far, oldest first. */
    public List<String> logs() {
        return new ArrayList<>(logs);
    }

    private String posted(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String data = "";
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2 && URLDecoder.decode(pair[0], StandardCharsets.UTF_8).equals("data")) {
                data = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
            }
        }
        logs.add(data);
        return data;
    }

    private static void answer(HttpExchange exchange, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String samplesPage(String data) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        StringBuilder rows = new StringBuilder();
        double maxDepth = 0;
        long first = 0;
        long last = 0;
        int count = 0;
        if (!data.isEmpty()) {
            for (JsonElement element : JsonParser.parseString(data).getAsJsonArray()) {
                JsonObject sample = element.getAsJsonObject();
                String time = sample.get("time").getAsString();
                double depth = sample.get("depth").getAsDouble();
                maxDepth = Math.max(maxDepth, depth);
                try {
                    last = format.parse(time).getTime();
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
                if (count++ == 0) {
                    first = last;
                }
                rows.append(String.format("<tr><td>%s</td><td>%.2f</td><td>%.0f</td></tr>\n",
                        time, depth, sample.get("ndl").getAsDouble()));
            }
        }
        long seconds = (last - first) / 1000;
        return "<html><body><h1>Dive log</h1>\n"
                + String.format("<p>Maximum depth: %.2f m</p>\n<p>Duration: %d:%02d</p>\n", maxDepth, seconds / 60, seconds % 60)
                + "<table><tr><th>Time</th><th>Depth (m)</th><th>NDL (min)</th></tr>\n" + rows
                + "</table></body></html>";
    }

    static String textPage(String data) {
        StringBuilder rows = new StringBuilder();
        for (String line : data.split("\r?\n")) {
            String[] fields = line.split(",");
            if (fields.length == 3) {
                rows.append("<tr><td>").append(fields[0]).append("</td><td>").append(fields[1])
                        .append("</td><td>").append(fields[2]).append("</td></tr>\n");
            }
        }
        return "<html><body><h1>Dives</h1>\n<table><tr><th>Start</th><th>End</th><th>Maximum depth (m)</th></tr>\n"
                + rows + "</table></body></html>";
    }
}
