/* Stand-in for the app's backend server, which cannot be had: the /facade/ and /userweb/ services
   behind the app's placeholder hosts (and pv.sohu.com's city lookup). An in-memory HTTP server on
   127.0.0.1 that the JVM's proxy settings send every app URL to; it routes on the path, ignores
   the host, and computes each answer from what the app posted before. */
package com.pelvelio.coolstart.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in: {@code StubServer.start()} listens on a free port of 127.0.0.1 and points
 * the JVM's http (and https, see {@link TlsTunnel}) proxy at itself. The public methods below the
 * lifecycle ones are the admin steps no client screen makes, for tests.
 */
public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final Set<String> plainPaths = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private ExecutorService executor;
    private TlsTunnel tls;
    private ArtRaiseRoutes artRaise;
    private UserRoutes userRoutes;
    private PageRoutes pages;

    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        new AccountRoutes(s);
        s.userRoutes = new UserRoutes(s);
        new DynamicRoutes(s);
        new AnnouncementRoutes(s);
        new SpaceRoutes(s);
        new GroupRoutes(s);
        s.artRaise = new ArtRaiseRoutes(s);
        s.pages = new PageRoutes(s);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(s.executor);
        s.http.start();
        s.tls = TlsTunnel.start(s::handle, s.executor);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.out.println("[stub] backend stand-in on 127.0.0.1:" + s.port());
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code sent to that phone (what its owner would read), or null. */
    public String smsCode(String cellphone) {
        synchronized (store) {
            Store.SmsCode c = store.smsCodes.get(cellphone);
            return c == null ? null : c.code;
        }
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        tls.stop();
        http.stop(0);
        executor.shutdownNow();
    }

    /** Whether a request to that path ("/facade/login.do") came in over plain http, not TLS. */
    public boolean sentPlain(String path) {
        return plainPaths.contains(path);
    }

    // ---- admin steps (no client path makes them) ----

    /** Approves the user's pending VIP application: the user becomes VIP. */
    public void approveVip(String userId) {
        synchronized (store) {
            userRoutes.decideVip(userId, true);
        }
    }

    /** Rejects the user's pending VIP application: the user may apply again. */
    public void rejectVip(String userId) {
        synchronized (store) {
            userRoutes.decideVip(userId, false);
        }
    }

    /**
     * Approves an art-raise application into a project, with its expected yield (%), a detail
     * text and a cover picture (JPEG or PNG bytes, may be null). Returns the project code.
     */
    public String approveRaiseProject(int applyId, int preYield, String detail, byte[] cover) {
        synchronized (store) {
            return artRaise.approve(applyId, preYield, detail, cover);
        }
    }

    public void rejectRaiseProject(int applyId) {
        synchronized (store) {
            artRaise.reject(applyId);
        }
    }

    /** Adds an investment tier: sum per share (in 10 000 yuan), number of shares. Returns its id. */
    public int addRaiseLevel(String code, String dsc, double sum, int total) {
        synchronized (store) {
            return artRaise.addLevel(code, dsc, sum, total);
        }
    }

    /** Publishes a project information disclosure. */
    public void addRaiseDisclosure(String code, String content) {
        synchronized (store) {
            artRaise.addDisclosure(code, content);
        }
    }

    /** Marks an investment (the id addPayRecord.do answered) as paid. */
    public void markInvestmentPaid(int payRecordId) {
        synchronized (store) {
            artRaise.markPaid(payRecordId);
        }
    }

    /** Pays a dividend (in 10 000 yuan) of a project to one of its paid investors. */
    public void payDividend(String code, String userId, double money, String explain) {
        synchronized (store) {
            artRaise.payDividend(code, userId, money, explain);
        }
    }

    /** Marks a withdrawal as paid out. */
    public void processWithdrawal(int withdrawalId) {
        synchronized (store) {
            artRaise.processWithdrawal(withdrawalId);
        }
    }

    /** Sends an art-raise system message (type 1) to a user. */
    public void sendSystemMessage(String userId, String content) {
        synchronized (store) {
            artRaise.sysMessage(userId, ArtRaiseRoutes.SYS, content);
        }
    }

    /** Announces a newer app version and serves its APK at resources/coolstar.apk. */
    public void publishVersion(int versionCode, String versionName, byte[] apk) {
        synchronized (store) {
            pages.publishVersion(versionCode, versionName, apk);
        }
    }

    // ---- routing ----

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static class Route {
        String[] parts;
        Handler handler;
        int literals;
    }

    /** Registers a path pattern ("/facade/{userId}/findVipStatus"); GET and POST alike. */
    void on(String pattern, Handler handler) {
        Route r = new Route();
        r.parts = pattern.substring(1).split("/");
        r.handler = handler;
        for (String p : r.parts) {
            if (!p.startsWith("{")) {
                r.literals++;
            }
        }
        routes.add(r);
    }

    private Route match(String[] segs, Map<String, String> vars) {
        Route best = null;
        for (Route r : routes) {
            if (r.parts.length != segs.length || (best != null && best.literals >= r.literals)) {
                continue;
            }
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                ok = r.parts[i].startsWith("{") || r.parts[i].equals(segs[i]);
            }
            if (ok) {
                best = r;
            }
        }
        if (best != null) {
            for (int i = 0; i < segs.length; i++) {
                if (best.parts[i].startsWith("{")) {
                    vars.put(best.parts[i].substring(1, best.parts[i].length() - 1), segs[i]);
                }
            }
        }
        return best;
    }

    void handle(HttpExchange ex) throws IOException {
        if (!(ex instanceof HttpsExchange)) {
            plainPaths.add(ex.getRequestURI().getPath().replaceAll("/+", "/"));
        }
        Reply reply;
        try {
            Req r = new Req(ex);
            Route route = match(r.segs, r.vars);
            synchronized (store) {
                if (route != null) {
                    reply = route.handler.handle(r);
                } else {
                    reply = pages.file(r);
                }
            }
        } catch (HttpError e) {
            reply = Reply.text(e.getMessage()).status(e.status);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(String.valueOf(e)).status(500);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A non-2xx answer. */
    static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static HttpError notFound(String what) {
        return new HttpError(404, "not found: " + what);
    }

    /** One multipart part. */
    static class Part {
        String name, filename, contentType;
        byte[] bytes;
    }

    /** A request: path segments (slashes collapsed), query + form + multipart text params, parts. */
    static class Req {
        final String method;
        final String[] segs;
        final Map<String, String> vars = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        final String query;
        final String remote;
        final String range;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            List<String> list = new ArrayList<>();
            for (String s : (path == null ? "" : path).split("/")) {
                if (!s.isEmpty()) {
                    list.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            segs = list.toArray(new String[0]);
            query = ex.getRequestURI().getRawQuery();
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
            range = ex.getRequestHeaders().getFirst("Range");
            parseForm(query);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type);
            } else if (body.length > 0) {
                parseForm(new String(body, charset(type)));
            }
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
                params.put(k, v);
            }
        }

        private void parseMultipart(byte[] body, String type) {
            String boundary = headerParam(type, "boundary");
            if (boundary == null) {
                return;
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int headersStart = start + 2;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(body, delim, headersEnd < 0 ? start : headersEnd);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                Part part = new Part();
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        part.name = headerParam(line, "name");
                        part.filename = headerParam(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                int dataEnd = next - 2;
                part.bytes = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
                String key = part.name != null ? part.name : part.filename;
                if (key != null) {
                    parts.put(key, part);
                    boolean file = part.filename != null
                            || (part.contentType != null && !part.contentType.toLowerCase().startsWith("text/"));
                    if (!file) {
                        params.put(key, new String(part.bytes, charset(part.contentType)));
                    }
                }
                pos = next;
            }
        }

        /** A param, or null when absent, empty or the literal "null". */
        String p(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v.trim();
        }

        String p(String name, String def) {
            return p(name) != null ? p(name) : def;
        }

        String need(String name) {
            String v = p(name);
            if (v == null) {
                throw new HttpError(400, "missing " + name);
            }
            return v;
        }

        int i(String name, int def) {
            String v = p(name);
            try {
                return v == null ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new HttpError(400, "bad number " + name);
            }
        }

        Integer integer(String name) {
            return p(name) == null ? null : i(name, 0);
        }

        Integer integer(String name, Integer def) {
            return p(name) == null ? def : Integer.valueOf(i(name, 0));
        }

        long l(String name) {
            String v = need(name);
            try {
                return (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new HttpError(400, "bad number " + name);
            }
        }

        /** A path variable; the literal "null" (sent when logged out) gives null. */
        String v(String name) {
            String v = vars.get(name);
            return "null".equals(v) ? null : v;
        }

        /** The uploaded files: every part that is not one of the known text params, in order. */
        Map<String, byte[]> files(String... textParams) {
            List<String> text = Arrays.asList(textParams);
            Map<String, byte[]> out = new LinkedHashMap<>();
            for (Map.Entry<String, Part> e : parts.entrySet()) {
                if (!text.contains(e.getKey())) {
                    out.put(e.getKey(), e.getValue().bytes);
                }
            }
            return out;
        }
    }

    static String headerParam(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase().startsWith(name + "=")) {
                String v = p.substring(name.length() + 1).trim();
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    static java.nio.charset.Charset charset(String contentType) {
        String cs = contentType == null ? null : headerParam(contentType, "charset");
        try {
            return cs == null ? StandardCharsets.UTF_8 : java.nio.charset.Charset.forName(cs);
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** An answer: JSON, bare text, a page or file bytes. */
    static class Reply {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(Object o) {
            return bytes(GSON.toJson(o).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        }

        static Reply text(String s) {
            return bytes(s.getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
        }

        static Reply html(String s) {
            return bytes(s.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
        }

        static Reply bytes(byte[] b, String type) {
            Reply r = new Reply();
            r.body = b;
            r.type = type;
            return r;
        }

        /** {"result": ok} */
        static Reply result(boolean ok) {
            return json(Store.map("result", ok));
        }

        Reply status(int status) {
            this.status = status;
            return this;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
