// Stand-in for the unavailable backend server: HTTP front end (routing, body parsing, uploads, stored files, operator steps).
package kr.co.galdera.ddm.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** In-memory replacement of the app's backend: ddm/*.do calls, stored uploads, and the staff's operator steps. */
public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Api api = new Api();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Staff step: approves the business's certificate (approval "o"). */
    public void approveBusiness(int businessIdx) {
        api.approveBusiness(businessIdx);
    }

    /** Staff step: confirms the business's waiting point charges and adds their points. */
    public void confirmPointCharge(int businessIdx) {
        api.confirmPointCharge(businessIdx);
    }

    /** Staff step: posts the service notice (the address of its page) that the homes show at start. */
    public void postServiceNotice(String url) {
        api.postServiceNotice(url);
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server listening on http://127.0.0.1:" + s.getPort() + "/ddm/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Req r = new Req(ex.getRequestURI().getRawQuery(), ex.getRequestBody().readAllBytes(),
                    ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] file = api.file(path);
            if (file != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream", file);
                return;
            }
            int status = 200;
            Object out;
            try {
                out = api.call(path, r);
            } catch (Api.Fail f) {
                out = Api.map("result", "failed", "code", f.getMessage());
                status = r.multipart ? 400 : 200;
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = Api.map("result", "failed", "code", "err_server");
                status = r.multipart ? 500 : 200;
            }
            if (out == null) {
                out = Api.map("result", "failed", "code", "err_unknown_path");
                status = 404;
            }
            send(ex, status, "application/json; charset=UTF-8", Json.write(out).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** One request: form fields (decoded and raw), uploaded files; query string and body are merged. */
    static final class Req {
        final Map<String, String> form = new HashMap<>();
        final Map<String, String> raw = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final boolean multipart;

        Req(String query, byte[] body, String contentType) {
            if (query != null) fields(query);
            Matcher m = Pattern.compile("(?i)multipart/form-data.*boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
            multipart = m.find();
            if (multipart) parts(body, ("--" + m.group(1)).getBytes(ISO_8859_1));
            else fields(new String(body, ISO_8859_1));
        }

        /** name=value pairs joined by '&'; a bare name has a null value. */
        private void fields(String text) {
            for (String kv : text.split("&")) {
                if (kv.isEmpty()) continue;
                int e = kv.indexOf('=');
                String k = decode(e < 0 ? kv : kv.substring(0, e));
                form.put(k, e < 0 ? null : decode(kv.substring(e + 1)));
                raw.put(k, e < 0 ? null : new String(kv.substring(e + 1).getBytes(ISO_8859_1), UTF_8));
            }
        }

        private void parts(byte[] body, byte[] delim) {
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(body, delim, start);
                int head = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
                if (next < 0 || head < 0 || head > next) return;
                String headers = new String(body, start, head - start, UTF_8);
                byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
                String name = attr(headers, "name"), fileName = attr(headers, "filename");
                if (name != null && fileName != null) {
                    files.put(name, content);
                    fileNames.put(name, fileName);
                } else if (name != null) {
                    form.put(name, new String(content, UTF_8));
                    raw.put(name, form.get(name));
                }
                pos = next;
            }
        }

        private static String attr(String headers, String key) {
            // Only quoted parameter values are found. A Content-Disposition name or filename
            // written as an unquoted token, which MIME allows, counts as absent. Such a part is
            // then dropped, or it is kept as a text field when only its filename is unquoted.
            Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }

        /** Form decoding: '+' is a space, %XX a byte (a malformed % stays), bytes read as UTF-8. */
        static String decode(String s) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '+') b.write(' ');
                else if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                    b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                } else if (c < 256) b.write(c);
                else b.writeBytes(String.valueOf(c).getBytes(UTF_8));
            }
            return b.toString(UTF_8);
        }

        String s(String key) {
            return form.get(key);
        }

        int i(String key, int def) {
            return Api.toInt(form.get(key), def);
        }

        boolean has(String key) {
            return form.containsKey(key);
        }

        /**
         * The payload field: raw JSON (then the fields the app encodes one by one are decoded), or
         * JSON that was URL-encoded as a whole. Multipart text parts are never encoded.
         */
        Object payload() {
            String v = raw.get("payload");
            if (v == null) throw new Api.Fail("err_invalid_param");
            try {
                Object o = Json.parse(v);
                if (!multipart && o instanceof Map) {
                    @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) o;
                    for (String k : new String[] {"from_name", "to_name", "content", "comment", "name", "addr"}) {
                        if (m.get(k) instanceof String) m.put(k, decode((String) m.get(k)));
                    }
                }
                return o;
            } catch (IllegalArgumentException e) {
                try {
                    return Json.parse(form.get("payload"));
                } catch (IllegalArgumentException e2) {
                    throw new Api.Fail("err_invalid_param");
                }
            }
        }
    }
}
