// Stand-in for the maker's web service (sign-in, device check, remote commands, platform, zone,
// log upload, friends, versions): a plain HTTP server on 127.0.0.1 that answers the endpoints of
// com.lib.customtools.WebApi with the replies a run sets, and keeps every request it received.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replies are queued per key "endpoint" or "endpoint action" (action = form field "action", else
 * "act") and given out in order, one per request; a request with no reply left gets HTTP 404.
 * Run: java -cp target/classes standin.WebServiceStandIn PORT [REPLIES_FILE]
 * REPLIES_FILE lines: "ENDPOINT ACTION|- REPLY", e.g. "/config.php 4 [{"result":"1010"}]".
 * Then set the app's pref web_api_host to http://127.0.0.1:PORT.
 */
public class WebServiceStandIn {

    /** One request as received: endpoint, form fields, uploaded files (field -> name / bytes). */
    public static class Request {
        public final String endpoint;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(String endpoint) {
            this.endpoint = endpoint;
        }

        public String action() {
            return fields.containsKey("action") ? fields.get("action") : fields.get("act");
        }

        @Override
        public String toString() {
            return endpoint + " " + fields + (fileNames.isEmpty() ? "" : " files " + fileNames);
        }
    }

    private final HttpServer server;
    private final Map<String, ArrayDeque<String>> replies = new HashMap<>();
    private final List<Request> received = new ArrayList<>();

    private WebServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0 = any free one). */
    public static WebServiceStandIn start(int port) throws IOException {
        return new WebServiceStandIn(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Value for the app's pref web_api_host. */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Queues replies for endpoint (e.g. "/config.php") and action (null when the endpoint has none). */
    public synchronized WebServiceStandIn reply(String endpoint, String action, String... bodies) {
        ArrayDeque<String> queue = replies.computeIfAbsent(key(endpoint, action), k -> new ArrayDeque<>());
        for (String body : bodies)
            queue.add(body);
        return this;
    }

    public synchronized List<Request> received() {
        return new ArrayList<>(received);
    }

    /** Requests received on one endpoint, in order. */
    public synchronized List<Request> received(String endpoint) {
        List<Request> list = new ArrayList<>();
        for (Request request : received)
            if (request.endpoint.equals(endpoint))
                list.add(request);
        return list;
    }

    private static String key(String endpoint, String action) {
        return action == null ? endpoint : endpoint + " " + action;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestURI().getPath());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data"))
            parseMultipart(request, body, type.substring(type.indexOf("boundary=") + 9));
        else
            parseForm(request, new String(body, StandardCharsets.UTF_8));

        String reply;
        synchronized (this) {
            if (!exchange.getRequestMethod().equals("HEAD"))
                received.add(request);
            ArrayDeque<String> queue = replies.get(key(request.endpoint, request.action()));
            if (queue == null)
                queue = replies.get(key(request.endpoint, null));
            reply = queue != null ? queue.poll() : null;
        }
        System.out.println("standin: " + exchange.getRequestMethod() + " " + request + " -> " + reply);
        byte[] out = reply != null ? reply.getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(reply != null ? 200 : 404, head || out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (!head)
                os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1)
            buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    private static void parseForm(Request request, String form) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            request.fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // Parts are split on the boundary in ISO-8859-1, which keeps file bytes as they are.
    private static void parseMultipart(Request request, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0)
                continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name == null)
                continue;
            if (fileName != null) {
                request.fileNames.put(name, fileName);
                request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String name) {
        String marker = " " + name + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0)
            marker = ";" + name + "=\"";
        i = headers.indexOf(marker);
        if (i < 0)
            return null;
        int start = i + marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    public static void main(String[] args) throws Exception {
        WebServiceStandIn standIn = start(Integer.parseInt(args[0]));
        if (args.length > 1) {
            for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
                String[] parts = line.trim().split(" ", 3);
                if (parts.length == 3)
                    standIn.reply(parts[0], parts[1].equals("-") ? null : parts[1], parts[2]);
            }
        }
        System.out.println("standin: web service on " + standIn.base());
    }
}
