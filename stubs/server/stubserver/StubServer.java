// Stand-in for the app's backend (the real one can't be had), used by the tests and the start command.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** HTTPS server on 127.0.0.1:443 (or -Dstub.ip) that answers every host the same, routed by the last path segment. */
public class StubServer {
    /** One backend action: gets the request, returns the reply (serialized to JSON; a String is sent as is). */
    public interface Action { Object handle(Request r) throws Exception; }

    /** A logged-in user: the row of the "users" table. */
    public record User(Map<String, Object> row) {
        public String get(String key) { Object v = row.get(key); return v == null ? "" : String.valueOf(v); }
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    static final Map<String, Action> ACTIONS = new ConcurrentHashMap<>();
    private static HttpsServer server;
    private static Store store;

    static {
        ACTIONS.put("loginAction.do", StubServer::login);
        HomeActions.register();
        AccountActions.register();
        ScanActions.register();
        ReportActions.register();
        InventoryActions.register();
        CustomerActions.register();
        ReceiveActions.register();
        ComplaintActions.register();
        SendActions.register();
        MoreActions.register();
        IntegralActions.register();
        SalesmanActions.register();
        ReturnTransferActions.register();
        RebateActions.register();
    }

    public static synchronized void start() {
        if (server != null) return;
        try {
            store();
            String ksPath = System.getProperty("stub.keystore");
            if (ksPath == null) throw new IllegalStateException("system property stub.keystore is not set");
            char[] pw = System.getProperty("stub.keystore.password", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ksPath)) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            int port = Integer.getInteger("stub.port", 443);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), port), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", StubServer::serve);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    /** The in-memory store, loaded from the seed file (system property stub.seed) on first use. */
    public static synchronized Store store() {
        if (store == null) {
            store = Store.load(Path.of(System.getProperty("stub.seed", "stubs/server/seed.json")));
            ReceiveActions.dateBills(store);
        }
        return store;
    }

    /** Throws away all changes: reloads the store from the seed file. */
    public static synchronized void reset() { store = null; store(); }

    /** Adds or replaces an action, e.g. {@code route("fooAction.do", r -> ok(...))}. */
    public static void route(String name, Action action) { ACTIONS.put(name, action); }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server listening on " + System.getProperty("stub.ip", "127.0.0.1") + ":" + Integer.getInteger("stub.port", 443));
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex) {
        int status = 200;
        Object reply;
        try {
            Request r = Request.parse(ex);
            Action a = ACTIONS.get(r.action());
            if (a == null) { status = 404; reply = error(-1, "unknown action " + r.action()); }
            else reply = a.handle(r);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = error(-1, String.valueOf(e));
        }
        try (ex) {
            byte[] body = (reply instanceof String s ? s : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("returnCode", 0);
        m.put("returnMsg", "成功");
        m.put("returnData", data);
        return m;
    }

    public static Map<String, Object> error(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("returnCode", code);
        m.put("returnMsg", msg);
        m.put("returnData", "");
        return m;
    }

    /** The user named by the Username/Password params, or null for an empty or wrong pair. */
    public static User auth(Request r) {
        String name = r.param("Username"), pw = r.param("Password");
        if (name.isEmpty() || pw.isEmpty()) return null;
        Map<String, Object> row = store().find("users", "loginname", name);
        return row != null && pw.equals(String.valueOf(row.get("password"))) ? new User(row) : null;
    }

    static Object login(Request r) {
        User u = auth(r);
        if (u == null) return error(-1, "用户名或密码错误");
        Map<String, Object> data = new LinkedHashMap<>(u.row());
        data.remove("password");
        data.put("deductTypes", store().table("deductTypes"));
        data.put("rebatePolicies", store().table("rebatePolicies"));
        return ok(data);
    }
}
