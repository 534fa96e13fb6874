// Stand-in for the rewards server (not the real one), on loopback: keeps each key's points and spins.
// get.php answers a key's Amount and spin; sping.php credits the points sealed in an encrypted id.
// It serves TLS with the build's certificate for rewards.example (the tests' trust store). The app's URLs
// name that host: start() points the JVM's https proxy at a relay that tunnels each CONNECT to this server.
package example.rewards;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RewardsServer implements HttpHandler {
    private static final byte[] KEY = "7d1f0b94ce2a6853".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "a40c93e5f2b67d18".getBytes(StandardCharsets.UTF_8);
    private static final int ID_LETTERS = 18;
    private static ServerSocket proxy;
    private static volatile InetSocketAddress running;
    /** key -> {points, spins} */
    private final Map<String, long[]> users = new HashMap<>();

    public static synchronized HttpServer start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/app/include/", new RewardsServer());
        server.start();
        running = server.getAddress();
        if (proxy == null) {
            proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(RewardsServer::relay);
            System.setProperty("https.proxyHost", proxy.getInetAddress().getHostAddress());
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        }
        return server;
    }

    /** Answers each CONNECT, then joins the tunnel to the running server; with none running, hangs up. */
    private static void relay() {
        try {
            while (true) {
                Socket app = proxy.accept();
                try {
                    InputStream in = app.getInputStream();
                    int last = 0;
                    for (int b; last != 0x0d0a0d0a && (b = in.read()) >= 0; ) {
                        last = last << 8 | b;
                    }
                    Socket server = new Socket(running.getAddress(), running.getPort());
                    app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    daemon(() -> pipe(app, server));
                    daemon(() -> pipe(server, app));
                } catch (IOException e) {
                    app.close();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // one side closed: the tunnel ends
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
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
