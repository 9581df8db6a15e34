/*
 * Stand-in of the shop backend, written for this project: a small working replacement of the shop's
 * servers (business API, payment host, image upload) on the JDK HttpServer, routed by path only.
 * State lives in memory, seeded from the resource backend/seed.json.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Backend {

    private final HttpServer server;
    private final ExecutorService pool;
    private final Db db;
    private final Billing billing;
    private final Api[] apis;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        db = new Db("http://127.0.0.1:" + server.getAddress().getPort());
        billing = new Billing(db);
        apis = new Api[]{new AccountApi(db), new MallApi(db), new OrderApi(db), billing, new FileApi(db)};
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    /** Loads the seed and starts serving on 127.0.0.1:port (0 = any free port). */
    public static Backend start(int port) {
        try {
            Backend b = new Backend(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return db.base;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code issued for the phone (login or pay system), or null. */
    public String lastSmsCode(String phone) {
        synchronized (db) {
            return db.sms.get(phone);
        }
    }

    /** Billing stand-in: unpaid by default; only test code turns payments into paid ones. */
    public void setPaid(boolean paid) {
        billing.setPaid(paid);
    }

    public Billing billing() {
        return billing;
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.url());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        Req r = null;
        try {
            r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders(), readAll(ex.getRequestBody()));
            out = null;
            synchronized (db) {
                for (int i = 0; i < apis.length && out == null; i++) {
                    try {
                        out = apis[i].handle(r);
                    } catch (Api.Halt h) {
                        out = h.reply;
                    }
                }
            }
            if (out == null) {
                out = new Api.Raw(404, "text/plain", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            out = new Api.Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Api.Raw raw = out instanceof Api.Raw ? (Api.Raw) out
                : new Api.Raw(200, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        if (r != null) {
            for (Map.Entry<String, String> e : r.outHeaders.entrySet()) {
                ex.getResponseHeaders().add(e.getKey(), e.getValue());
            }
        }
        ex.getResponseHeaders().set("Content-Type", raw.type);
        boolean head = "HEAD".equals(ex.getRequestMethod()) || raw.bytes.length == 0;
        ex.sendResponseHeaders(raw.status, head ? -1 : raw.bytes.length);
        OutputStream os = ex.getResponseBody();
        if (!head) {
            os.write(raw.bytes);
        }
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }
}
