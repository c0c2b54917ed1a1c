// Stand-in for the app's backend, which cannot be had here: a loopback HTTP proxy endpoint that answers
// the app's requests for every host name, plain and (after CONNECT) over TLS with its own certificate.
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Tests (and the start command) call {@link #start()} before the app's first request: it listens on 127.0.0.1
 * and points the JVM's proxy and trust store settings at itself. Its key pair is made once per JVM by keytool.
 */
public final class BackendStub {
    private static final String HOSTS = "api.example,api.houseinspector.example,app.example,yjk.example,"
            + "api.inspection.example,inspection.example,inspect.example,app-server.example";
    private static final char[] PASS = "backend".toCharArray();
    /** Creating actions: the same parameters again within REPEAT_MS (a Volley retry) get the first answer. */
    private static final String CREATING = ",Register,OrderSubmit,EditAddress,SubmitCommont,EditAnLi,RenZhengEdit,"
            + "ServiceUploadimage,Feedback,";
    private static final long REPEAT_MS = 10000;

    private static ServerSocket sServer;
    private static SSLSocketFactory sTls;
    private static PrivateKey sKey;
    private static Model sModel;
    private static final Map<String, Object[]> sRecent = new HashMap<>();

    private BackendStub() {
    }

    /** Starts once per class loader; every call (re)sets the proxy and trust store properties. */
    public static synchronized int start() {
        try {
            File dir = keys();
            if (sServer == null) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
                    ks.load(in, PASS);
                }
                sKey = (PrivateKey) ks.getKey("backend", PASS);
                // 默认提供者：Robolectric 里是它装的 Conscrypt（在它之下 JDK 的 SunJSSE 无法初始化）
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, PASS);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), null, null);
                sTls = ctx.getSocketFactory();
                model();
                final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                daemon(() -> {
                    while (true) {
                        try {
                            Socket s = server.accept();
                            daemon(() -> serve(s));
                        } catch (IOException e) {
                            return;
                        }
                    }
                });
                sServer = server;
            }
            String port = String.valueOf(sServer.getLocalPort());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            return sServer.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Back to the seed data: forgets codes, uploads, likes, orders and everything else done since. */
    public static synchronized void reset() {
        sModel = new Model();
        sRecent.clear();
    }

    /** The 4-digit code last sent to the phone, or null. */
    public static synchronized String lastCode(String phone) {
        Object[] c = model().codes.get(phone);
        return c == null ? null : (String) c[0];
    }

    public static void approveCertification(int renzhengId) {
        setCertification(renzhengId, 1);
    }

    public static void rejectCertification(int renzhengId) {
        setCertification(renzhengId, 2);
    }

    /**
     * Copies of the rows of a table (numbers are Long or Double): users, certifications, service_types, addresses,
     * stories, products, comments, likes, favourites, product_orders, orders, cases, parts, questions, problems,
     * feedback.
     */
    public static synchronized List<Map<String, Object>> rows(String table) {
        return new ArrayList<Map<String, Object>>(Model.GSON.<List<Model.Row>>fromJson(Model.GSON.toJson(model().table(table)), Model.ROWS));
    }

    /** A customer books another order like this one (same inspector, type and status); returns its id. */
    public static synchronized int bookOrder(int likeId) {
        Model.Row o = new Model.Row();
        o.putAll(model().first("orders", "id", likeId));
        o.put("create_time", Model.now());
        o.put("update_time", Model.now());
        model().insert("orders", o);
        o.put("unid", "S" + System.currentTimeMillis() + o.get("id"));
        return ((Number) o.get("id")).intValue();
    }

    /** The office changes one column of a row, such as an order's house_area or a user's img. */
    public static synchronized void set(String table, int id, String column, Object value) {
        model().first(table, "id", id).put(column, value);
    }

    private static synchronized void setCertification(int id, int status) {
        Map<String, Object> c = model().first("certifications", "id", id);
        if (c == null) throw new IllegalArgumentException("no certification " + id);
        c.put("status", status);
    }

    private static Model model() {
        if (sModel == null) sModel = new Model();
        return sModel;
    }

    static PrivateKey signKey() {
        return sKey;
    }

    /** The folder with server.p12 (key and certificate) and trust.p12 (the certificate), made once per JVM. */
    private static File keys() throws Exception {
        String known = System.getProperty("backend.stub.keys");
        if (known != null && new File(known, "trust.p12").isFile()) return new File(known);
        File dir = Files.createTempDirectory("backend-stub").toFile();
        File server = new File(dir, "server.p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
                "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.example",
                "-ext", "SAN=dns:" + HOSTS.replace(",", ",dns:"), "-storetype", "PKCS12", "-keystore", server.getPath(),
                "-storepass", new String(PASS), "-keypass", new String(PASS)).redirectErrorStream(true).start();
        String log = new String(read(p.getInputStream(), -1), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool: " + log);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(server)) {
            ks.load(in, PASS);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", ks.getCertificate("backend"));
        File trustFile = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, PASS);
        }
        for (File f : new File[]{dir, server, trustFile}) f.deleteOnExit();
        System.setProperty("backend.stub.keys", dir.getPath());
        return dir;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        t.start();
    }

    /** One connection: an absolute-form request, or CONNECT and then one origin-form request inside TLS. */
    private static void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            Map<String, String> head = head(in);
            if (head != null && head.get(":method").equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String[] target = head.get(":target").split(":");
                SSLSocket tls = (SSLSocket) sTls.createSocket(sock, target[0], Integer.parseInt(target[1]), true);
                tls.setUseClientMode(false);
                in = new BufferedInputStream(tls.getInputStream());
                out = tls.getOutputStream();
                head = head(in);
            }
            if (head == null) return;
            // Only a Content-Length body is read, so a request sent with chunked transfer coding
            // and no length is handled here as having an empty body, whereas HTTP/1.1 requires a
            // server to accept chunked request bodies.
            String len = head.get("content-length");
            respond(head, read(in, len == null ? 0 : Integer.parseInt(len)), out);
            out.flush();
        } catch (Exception e) {
            System.out.println("[backend] connection failed: " + e);
        }
    }

    /** The request line (as :method and :target) and the headers, names in lower case; null at the end. */
    private static Map<String, String> head(InputStream in) throws IOException {
        Map<String, String> head = new HashMap<>();
        for (String line; !(line = line(in)).isEmpty(); ) {
            int colon = line.indexOf(':');
            if (head.isEmpty()) {
                String[] parts = line.split(" ");
                head.put(":method", parts[0]);
                head.put(":target", parts[1]);
            } else if (colon > 0) {
                head.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return head.isEmpty() ? null : head;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') b.write(c);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** n bytes, or all up to the end when n is -1. */
    private static byte[] read(InputStream in, int n) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; n != 0 && (r = in.read(buf, 0, n < 0 ? buf.length : Math.min(buf.length, n))) > 0; ) {
            b.write(buf, 0, r);
            n -= n < 0 ? 0 : r;
        }
        return b.toByteArray();
    }

    private static void respond(Map<String, String> head, byte[] body, OutputStream out) throws IOException {
        String target = head.get(":target").replaceFirst("^https?://[^/]*", "");
        int q = target.indexOf('?');
        // URLDecoder also turns '+' into a space, though in a URL path '+' is an ordinary
        // character.
        String path = URLDecoder.decode(q < 0 ? target.substring(1) : target.substring(1, q), "UTF-8");
        String type = "application/json; charset=utf-8";
        byte[] answer;
        if (path.equals("index.php") && head.get(":method").equals("POST")) {
            Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
            answer = Model.GSON.toJson(post(form(target.substring(q + 1)).get("a"), params)).getBytes(StandardCharsets.UTF_8);
        } else {
            synchronized (BackendStub.class) {
                answer = head.get(":method").equals("GET") ? model().files.get(path) : null;
            }
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
        }
        String status = answer == null ? "404 Not Found" : "200 OK";
        answer = answer == null ? new byte[0] : answer;
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + answer.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(answer);
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    /** Checks timestamp and sign as ApiUtil makes them, then runs the action. */
    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> post(String action, Map<String, String> params) {
        String sign = params.remove("sign");
        TreeMap<String, String> sorted = new TreeMap<>(params);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        if (sign == null || !sorted.getOrDefault("timestamp", "").matches("\\d+") || !sign.equals(md5(text.toString()))) {
            return Actions.err(99, "签名错误");
        }
        sorted.remove("timestamp");
        String key = action + "?" + sorted;
        long now = System.currentTimeMillis();
        sRecent.values().removeIf(r -> (Long) r[0] < now - REPEAT_MS);
        if (sRecent.containsKey(key)) return (Map<String, Object>) sRecent.get(key)[1];
        Map<String, Object> answer;
        try {
            answer = new Actions(model(), params).run(String.valueOf(action));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = Actions.err(97, "服务器错误");
        }
        if (CREATING.contains("," + action + ",")) sRecent.put(key, new Object[]{now, answer});
        return answer;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
