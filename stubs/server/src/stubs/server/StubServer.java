package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in for the app's server (stubs/server): a small HTTP server on 127.0.0.1 that answers the
 * POST requests the app sends to lk/api2/..., lk/api_agent/... and the payment paths. Each
 * endpoint is a handler from the form fields to the JSON or XML body it answers; the handlers
 * keep the server's state, so that what one call stores another returns. An unknown endpoint is
 * answered with the error the app shows for a bad reply.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 8233;

    private final HttpServer http;
    private final Map<String, Function<Map<String, String>, String>> endpoints = new ConcurrentHashMap<>();

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Registers the handler of one endpoint, by its last path segment ("token" for lk/api2/token/). */
    public void on(String name, Function<Map<String, String>, String> handler) {
        endpoints.put(name, handler);
    }

    /** The handler registered for an endpoint, or null. */
    public Function<Map<String, String>, String> handler(String name) {
        return endpoints.get(name);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(exchange);
        Function<Map<String, String>, String> handler = endpoints.get(name);
        // A handler registered under the folder too ("api_agent/get_data") answers before the one
        // registered by the last segment alone ("get_data", lk/api2/get_data).
        String folder = path.substring(0, path.length() - name.length()).replaceAll("/+$", "");
        folder = folder.substring(folder.lastIndexOf('/') + 1);
        if (endpoints.containsKey(folder + "/" + name)) handler = endpoints.get(folder + "/" + name);
        String body = handler != null ? handler.apply(form)
                : "{\"error\":{\"code\":-2,\"message\":\"unknown method " + name + "\"}}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                body.startsWith("%PDF") ? "application/pdf" :
                body.startsWith("<") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Form fields of a urlencoded body, or the text parts of a multipart one. */
    static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : text.split(boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(headerEnd + 4).replaceAll("\r\n$", "");
                form.put(name, part.substring(0, headerEnd).contains("filename=") ? "<file>" : value);
            }
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            for (String source : new String[] {query, text}) {
                if (source == null || source.isEmpty()) continue;
                for (String pair : source.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A server with every endpoint group registered, started. */
    public static StubServer startAll(int port) throws IOException {
        StubServer server = new StubServer(port);
        AccountEndpoints.register(server);
        ChatEndpoints.register(server);
        SbpEndpoints.register(server);
        CompanyEndpoints.register(server);
        RegistrationEndpoints.register(server);
        TermsEndpoints.register(server);
        AccountExtrasEndpoints.register(server);
        RecoveryEndpoints.register(server);
        UpdateEndpoints.register(server);
        BalanceEndpoints.register(server);
        AccountCardEndpoints.register(server);
        CountvalEndpoints.register(server);
        PaymentEndpoints.register(server);
        BonusEndpoints.register(server);
        SettingsEndpoints.register(server);
        ServiceFormsEndpoints.register(server);
        AgentEndpoints.register(server);
        ServicesEndpoints.register(server);
        // Registered last: its check_confirm_code passes the codes it did not send to those before.
        GateEndpoints.register(server);
        return server.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        startAll(port);
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }
}
