/*
 * Stand-in for the app's REST backend, which can't be had here (it is neither available nor rebuilt).
 * A plain HTTPS server (JDK only) on 127.0.0.1:443 that answers each request from a route table
 * (method + path, with or without query -> status, headers, JSON body; unmatched -> 404, empty body)
 * and records every request it gets, so tests can check what the app sent.
 * Routes are set by tests through on(...) or read from a JSON data file (see load(Path)) by main().
 * TLS: a self-signed certificate for every backend host name (see HOSTS), made once with keytool and
 * cached in java.io.tmpdir; trustStub() makes the current JVM's clients trust it. Host names resolve
 * to 127.0.0.1 through the hosts file stubs/backend/hosts (-Djdk.net.hosts.file=stubs/backend/hosts).
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendStub implements AutoCloseable {

    /** Host names the app's code calls; all are SANs of the certificate and mapped in stubs/backend/hosts. */
    public static final List<String> HOSTS = List.of("localhost", "api.daycare.example", "attachments.example",
            "api.customer.example", "api.example", "api.childcare.example", "api.client.example",
            "mail.school.example", "media-api.example", "api.municipality.example", "portal.example",
            "vendor.example", "company.example");
    public static final int DEFAULT_PORT = 443;
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String ALIAS = "backend";

    /** A canned answer. */
    public record Response(int status, Map<String, String> headers, String body) {}

    /** One request as received. Header lookup is case-insensitive. */
    public record Recorded(String method, String uri, Map<String, List<String>> headers, byte[] body) {
        /** Path without query. */
        public String path() { int q = uri.indexOf('?'); return q < 0 ? uri : uri.substring(0, q); }
        /** Raw query string, or null. */
        public String query() { int q = uri.indexOf('?'); return q < 0 ? null : uri.substring(q + 1); }
        /** First value of a header (any case), or null. */
        public String header(String name) { List<String> v = headers.get(name); return v == null || v.isEmpty() ? null : v.get(0); }
        public String bodyText() { return new String(body, StandardCharsets.UTF_8); }
        @Override public String toString() { return method + " " + uri + " " + headers + " " + bodyText(); }
    }

    private final int port;
    private final Map<String, Response> routes = new ConcurrentHashMap<>();
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private HttpsServer server;
    private ExecutorService executor;

    public BackendStub() { this(DEFAULT_PORT); }

    /** @param port port on 127.0.0.1; 0 picks a free one (see port()). */
    public BackendStub(int port) { this.port = port; }

    public synchronized BackendStub start() throws Exception {
        if (server != null) return this;
        // where the hosts file (-Djdk.net.hosts.file) puts the backend: 127.0.0.1, or another loopback address
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.daycare.example"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    @Override public void close() { stop(); }

    /** Actual port (useful when constructed with 0). */
    public synchronized int port() { return server == null ? port : server.getAddress().getPort(); }

    /** Route "path" may include "?query": then only that exact query matches; otherwise any query matches. */
    public BackendStub on(String method, String path, int status, String body) {
        return on(method, path, status, Map.of(), body);
    }

    public BackendStub on(String method, String path, int status, Map<String, String> headers, String body) {
        routes.put(method.toUpperCase() + " " + path, new Response(status, Map.copyOf(headers), body == null ? "" : body));
        return this;
    }

    /** Removes all routes. */
    public BackendStub resetRoutes() { routes.clear(); return this; }

    /** All requests received so far, oldest first. */
    public List<Recorded> requests() { return List.copyOf(requests); }

    /** Most recent request with this method (null = any) whose path+query starts with pathPrefix; null if none. */
    public Recorded last(String method, String pathPrefix) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            Recorded r = requests.get(i);
            if ((method == null || r.method().equalsIgnoreCase(method)) && r.uri().startsWith(pathPrefix)) return r;
        }
        return null;
    }

    /** Forgets recorded requests (routes stay). */
    public void clear() { requests.clear(); }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, List.copyOf(v)));
            String method = ex.getRequestMethod().toUpperCase(), uri = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) uri += "?" + query;
            requests.add(new Recorded(method, uri, Collections.unmodifiableMap(headers), body));
            Response r = routes.get(method + " " + uri);
            if (r == null) r = routes.get(method + " " + ex.getRequestURI().getRawPath());
            if (r == null) r = new Response(404, Map.of(), "");
            r.headers().forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            byte[] out = r.body().getBytes(StandardCharsets.UTF_8);
            if (out.length > 0 && !r.headers().keySet().stream().anyMatch("Content-Type"::equalsIgnoreCase))
                ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            boolean noBody = out.length == 0 || method.equals("HEAD") || r.status() == 204 || r.status() == 304;
            ex.sendResponseHeaders(r.status(), noBody ? -1 : out.length);
            if (!noBody) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        }
    }

    // ---- TLS ----

    /** The keystore (PKCS12, password "changeit"), made with keytool on first use and cached in java.io.tmpdir. */
    public static synchronized Path keystore() throws IOException, InterruptedException {
        Path dir = Paths.get(System.getProperty("java.io.tmpdir"));
        Path ks = dir.resolve("bnet-backend-stub-" + Integer.toHexString(HOSTS.hashCode()) + ".p12");
        if (Files.isRegularFile(ks) && Files.size(ks) > 0) return ks;
        Path tmp = dir.resolve(ks.getFileName() + "." + ProcessHandle.current().pid() + "." + System.nanoTime());
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) san.append("dns:").append(h).append(',');
        san.append("ip:127.0.0.1");
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", ALIAS,
                "-dname", "CN=api.daycare.example", "-ext", san.toString(), "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", tmp.toString(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + output);
        Files.move(tmp, ks, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        return ks;
    }

    private static KeyStore loadKeystore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore())) { ks.load(in, PASSWORD); }
        return ks;
    }

    private static SSLContext serverContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(loadKeystore(), PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** An SSLContext that trusts (only) the stand-in's certificate. */
    public static SSLContext clientContext() throws Exception {
        Certificate cert = loadKeystore().getCertificate(ALIAS);
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry(ALIAS, cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    /**
     * Makes this JVM's clients trust the stand-in: default SSLContext, HttpsURLConnection's default socket
     * factory, and javax.net.ssl.trustStore (for clients that build their own default TrustManagerFactory).
     * Host names are checked normally against the certificate's SANs.
     */
    public static void trustStub() throws Exception {
        SSLContext ctx = clientContext();
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", keystore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    // ---- data file ----

    /**
     * Adds routes from a JSON file: an array of objects {"method": "GET", "path": "/v2/me?x=1", "status": 200,
     * "headers": {"X-A": "b"}, "body": ...}. method defaults to GET, status to 200, body to empty; a string body
     * is sent as is, any other JSON value as its JSON text.
     */
    public BackendStub load(Path dataFile) throws IOException {
        Json j = new Json(Files.readString(dataFile));
        j.expect('[');
        while (!j.peek(']')) {
            j.expect('{');
            String method = "GET", path = null, body = "";
            int status = 200;
            Map<String, String> headers = new LinkedHashMap<>();
            while (!j.peek('}')) {
                String key = j.string();
                j.expect(':');
                int start = j.skipWs();
                Object v = j.value();
                switch (key) {
                    case "method" -> method = (String) v;
                    case "path" -> path = (String) v;
                    case "status" -> status = ((Number) v).intValue();
                    case "headers" -> ((Map<?, ?>) v).forEach((k, hv) -> headers.put((String) k, String.valueOf(hv)));
                    case "body" -> body = v instanceof String s ? s : j.src.substring(start, j.pos).trim();
                    default -> { }
                }
                j.comma('}');
            }
            j.expect('}');
            if (path == null) throw new IOException("route without path in " + dataFile);
            on(method, path, status, headers, body);
            j.comma(']');
        }
        return this;
    }

    /** Minimal JSON reader (objects -> Map, arrays -> List, numbers -> Double, plus String/Boolean/null). */
    private static final class Json {
        final String src;
        int pos;
        Json(String src) { this.src = src; }

        int skipWs() { while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) pos++; return pos; }
        boolean peek(char c) { skipWs(); return pos < src.length() && src.charAt(pos) == c; }
        void expect(char c) throws IOException { if (!peek(c)) throw err("'" + c + "'"); pos++; }
        void comma(char close) throws IOException { if (peek(',')) pos++; else if (!peek(close)) throw err("',' or '" + close + "'"); }
        IOException err(String what) { return new IOException("JSON: expected " + what + " at offset " + pos); }

        Object value() throws IOException {
            skipWs();
            if (pos >= src.length()) throw err("value");
            char c = src.charAt(pos);
            if (c == '"') return string();
            if (c == '{') {
                pos++;
                Map<String, Object> m = new LinkedHashMap<>();
                while (!peek('}')) { String k = string(); expect(':'); m.put(k, value()); comma('}'); }
                pos++;
                return m;
            }
            if (c == '[') {
                pos++;
                List<Object> l = new ArrayList<>();
                while (!peek(']')) { l.add(value()); comma(']'); }
                pos++;
                return l;
            }
            for (String w : new String[] {"true", "false", "null"})
                if (src.startsWith(w, pos)) { pos += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = pos;
            while (pos < src.length() && "+-0123456789.eE".indexOf(src.charAt(pos)) >= 0) pos++;
            try { return Double.valueOf(src.substring(start, pos)); } catch (NumberFormatException e) { throw err("value"); }
        }

        String string() throws IOException {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (pos < src.length()) {
                char c = src.charAt(pos++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = src.charAt(pos++);
                switch (e) {
                    case 'n' -> sb.append('\n');
                    case 't' -> sb.append('\t');
                    case 'r' -> sb.append('\r');
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    case 'u' -> { sb.append((char) Integer.parseInt(src.substring(pos, pos + 4), 16)); pos += 4; }
                    default -> sb.append(e);
                }
            }
            throw err("'\"'");
        }
    }

    /** Usage: BackendStub ROUTES.json [PORT] -- serves the routes until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) { System.err.println("usage: BackendStub ROUTES.json [PORT]"); System.exit(2); }
        BackendStub stub = new BackendStub(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        stub.load(Paths.get(args[0])).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("backend stub: https://127.0.0.1:" + stub.port() + " with " + stub.routes.size() + " routes from " + args[0]);
        Thread.currentThread().join();
    }
}
