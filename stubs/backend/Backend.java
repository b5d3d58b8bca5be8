// Stand-in for the app's backend, which can't be had here: a small HTTP server in plain JDK.
//   GET /daily  the daily text: schedule.json %%% land shows %%% sea shows
//   GET /rides  the rides text: land rides QQQQQ sea rides QQQQQ extra QQQQQ the current time in ms
//   POST /...   appends "path body" to posts.log (feedback, first-run report)
// The shows and rides files hold one JSON object a line; the server joins the lines with ";".
// Run: java stubs/backend/Backend.java PORT DATA_FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class Backend {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path folder = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Files.write(folder.resolve("posts.log"), (path + " " + body + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                answer(exchange, 200, "ok");
            } else if (path.equals("/daily")) {
                answer(exchange, 200, read(folder, "schedule.json") + "%%%" + read(folder, "land_shows.txt")
                        + "%%%" + read(folder, "sea_shows.txt"));
            } else if (path.equals("/rides")) {
                answer(exchange, 200, read(folder, "land_rides.txt") + "QQQQQ" + read(folder, "sea_rides.txt")
                        + "QQQQQ" + read(folder, "extra.txt") + "QQQQQ" + System.currentTimeMillis());
            } else {
                answer(exchange, 404, "not found");
            }
        });
        server.start();
        System.out.println("backend on 127.0.0.1:" + port + ", data in " + folder);
    }

    /** A data file's lines joined with ";", or "" when the file is missing. */
    static String read(Path folder, String name) throws IOException {
        Path file = folder.resolve(name);
        if (!Files.exists(file)) {
            return "";
        }
        return String.join(";", Files.readAllLines(file, StandardCharsets.UTF_8)).trim();
    }

    static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
