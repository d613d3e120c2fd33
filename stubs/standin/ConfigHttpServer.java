// Stands in for the vendor's HTTP config server that ApolloConfig's fetcher falls back to.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Loopback HTTP server answering config pulls from the configs it holds per flag. */
public class ConfigHttpServer {
    /** Config data per flag. */
    public final Map<Short, String> configs = new ConcurrentHashMap<>();
    /** A body to answer on a path instead of the config (to make that path answer badly). */
    public final Map<String, String> badReplies = new ConcurrentHashMap<>();
    /** Every request as "path flag", in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public volatile JSONObject lastRequest;
    private final HttpServer server;

    public ConfigHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String reply;
        try {
            JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            lastRequest = req;
            short flag = Short.parseShort(req.getJSONObject("body").getString("configFlag"));
            calls.add(path + " " + flag);
            String data = configs.get(flag);
            reply = badReplies.containsKey(path) ? badReplies.get(path) : data == null ? "{\"code\":404}"
                    : new JSONObject().put("code", 200).put("data", new JSONObject().put("configData", data)).toString();
        } catch (Exception e) {
            reply = "{\"code\":400}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
