// Stand-in for the app's backend: a small HTTP server answering the app's form POSTs to /chat/NAME.php and
// /vchat/NAME.php with JSON computed from in-memory state, and serving the images it hands out.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ChatServer {
    /** One endpoint: computes the answer object from the request. Runs while holding the store's lock. */
    public interface Handler { Map<String, Object> handle(Req r) throws Exception; }

    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });

    private ChatServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        StartApi.register(this);
        TalkApi.register(this);
        MoreApi.register(this);
        ChatApi.register(this);
        PointsApi.register(this);
        ProfileApi.register(this);
    }

    public static ChatServer start(int port) {
        try {
            ChatServer s = new ChatServer(port);
            s.http.start();
            s.store.base = s.baseUrl();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Registers an endpoint by its NAME (the part before .php), served under /chat/ and /vchat/, and
     * returns the handler it replaces (null if none).
     */
    public Handler on(String name, Handler h) { return routes.put(name, h); }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.replaceFirst("^/v?chat/", "").replaceFirst("\\.php$", "");
            if (path.matches("/v?chat/[A-Za-z0-9_]+\\.php") && (routes.containsKey(name) || name.startsWith("web_g5"))) {
                Req r = new Req(name, store);
                r.parseUrlEncoded(ex.getRequestURI().getRawQuery());
                byte[] body = Req.readAll(ex.getRequestBody());
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.toLowerCase().startsWith("multipart/")) r.parseMultipart(body, ct);
                else r.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
                if (name.startsWith("web_g5")) {
                    String html;
                    synchronized (store) { html = StartApi.page(store, r); }
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, Object> answer;
                synchronized (store) { answer = routes.get(name).handle(r); }
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            } else if (ex.getRequestMethod().equals("GET") && path.matches("(?i).*\\.(png|jpe?g|gif|webp)")) {
                byte[] data;
                synchronized (store) {
                    data = store.files.get(path);
                    if (data == null) store.files.put(path, data = Images.placeholder(path));
                }
                send(ex, 200, Images.isPng(data) ? "image/png" : Images.contentType(path), data);
            } else {
                send(ex, 404, "application/json; charset=utf-8", Json.write(Json.obj("success", 0, "message", "No such page: " + path)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    public static void main(String[] args) throws InterruptedException {
        ChatServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + s.baseUrl());
        Thread.currentThread().join();
    }
}
