/*
 * Stand-in for the SDK maker's library and report server and for the game's update server: a
 * small HTTP server on 127.0.0.1 that serves one folder and answers from what the folder holds.
 *   POST /query   {"result":1,"libMd5":<MD5 of main.svd>,"libUrl":<its URL>,"pk2svdUrl":<pk2svd's URL>},
 *                 or {"result":0} when the folder has no main.svd
 *   POST /report  adds each of the posted "cheatings" as a line to the folder's file "reports"
 *   GET /update   the game library's update descriptor, {"md5":<MD5 of libEmperorUnique.so>,"url":<its URL>}
 *   GET /<name>   the folder's file <name>
 * Start: java -cp target/classes server.LibraryServer <port> <folder>
 */
package server;

import com.misarel.av.util.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryServer {

    private static final String GAME_LIBRARY = "libEmperorUnique.so";

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + args[0] + "/");
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder, "http://127.0.0.1:" + port + "/");
            } catch (RuntimeException e) {
                reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File folder, String base) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        File file = new File(folder, name);
        if ("POST".equals(exchange.getRequestMethod()) && name.equals("query")) {
            File lib = new File(folder, "main.svd");
            JSONObject answer = new JSONObject().put("result", lib.isFile() ? 1 : 0);
            if (lib.isFile()) {
                answer.put("libMd5", MD5.getFileMD5(lib))
                        .put("libUrl", base + "main.svd").put("pk2svdUrl", base + "pk2svd");
            }
            reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(exchange.getRequestMethod()) && name.equals("report")) {
            JSONArray cheatings = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("cheatings");
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i < cheatings.length(); i++) {
                lines.append(cheatings.get(i)).append('\n');
            }
            Files.writeString(new File(folder, "reports").toPath(), lines, StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
            reply(exchange, 200, "{\"result\":1}".getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(exchange.getRequestMethod()) && name.equals("update")) {
            File lib = new File(folder, GAME_LIBRARY);
            JSONObject answer = new JSONObject().put("md5", MD5.getFileMD5(lib)).put("url", base + GAME_LIBRARY);
            reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(exchange.getRequestMethod()) && file.isFile()
                && file.getParentFile().equals(folder)) {
            reply(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
