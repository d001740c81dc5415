/*
 * Stand-in for the game's online score server, which is not to be had: a small HTTP server on
 * 127.0.0.1 that keeps each game's submitted scores in memory and lists the best of them, in the
 * two calls the game makes. Start it with the port as its argument: java ScoreServer 8040
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    private final HttpServer server;
    /** For each game, its scores as {name, score}, best first. */
    private final Map<String, List<String[]>> scores = new HashMap<String, List<String[]>>();

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/wapsite/SubmitScore.asp", this::submit);
        server.createContext("/wapsite/ShowScore.asp", this::show);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ScoreServer server = new ScoreServer(Integer.parseInt(args[0]));
        System.out.println("Score server stand-in on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** GET /wapsite/SubmitScore.asp?game=G&name=N&score=S&series=40 keeps (N, S) for G. */
    private synchronized void submit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        int score = Integer.parseInt(query.get("score"));
        List<String[]> table = scores.computeIfAbsent(query.get("game"), game -> new ArrayList<String[]>());
        int at = 0;
        while (at < table.size() && Integer.parseInt(table.get(at)[1]) >= score) {
            at++;
        }
        table.add(at, new String[]{query.get("name"), String.valueOf(score)});
        answer(exchange, "");
    }

    /** GET /wapsite/ShowScore.asp?game=G&series=40&top=T lists up to T rows as name~~score~~, best first. */
    private synchronized void show(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        List<String[]> table = scores.getOrDefault(query.get("game"), new ArrayList<String[]>());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < Math.min(table.size(), Integer.parseInt(query.get("top"))); i++) {
            String[] row = table.get(i);
            rows.append(row[0]).append("~~").append(row[1]).append("~~");
        }
        answer(exchange, rows.toString());
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
