// Stand-in for the rewards server (not the real one), on loopback: keeps each key's points and spins.
// get.php answers a key's Amount and spin; sping.php credits the points sealed in an encrypted id.
// The app's URLs name the host rewards.example: start() points it here through the JVM's HTTP proxy setting.
package example.rewards;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RewardsServer implements HttpHandler {
    private static final byte[] KEY = "7d1f0b94ce2a6853".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "a40c93e5f2b67d18".getBytes(StandardCharsets.UTF_8);
    private static final int ID_LETTERS = 18;
    /** key -> {points, spins} */
    private final Map<String, long[]> users = new HashMap<>();

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/include/", new RewardsServer());
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String key = form.get("key");
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (key == null || key.isEmpty()) {
            answer = "{\"error\": \"no key\"}";
        } else if (path.endsWith("/get.php")) {
            long[] user = this.users.computeIfAbsent(key, k -> new long[2]);
            answer = "{\"Amount\": \"" + user[0] + "\", \"spin\": \"" + user[1] + "\"}";
        } else if (path.endsWith("/sping.php")) {
            Long points = points(form.get("id"));
            if (points == null) {
                answer = "{\"status\": \"Error: id not valid\"}";
            } else {
                this.users.computeIfAbsent(key, k -> new long[2])[0] += points;
                answer = "{\"status\": \"" + points + " Point Added\"}";
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The points after the random letters of a hex AES/CBC id, or null when the id can't be read. */
    private static Long points(String id) {
        try {
            byte[] data = new byte[id.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            String text = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
            return Long.valueOf(text.substring(ID_LETTERS));
        } catch (Exception e) {
            return null;
        }
    }
}
