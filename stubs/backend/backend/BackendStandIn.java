/*
 * Stand-in for the app's backend server, which cannot be had here: a small HTTPS server with only
 * the endpoints the app calls (IAuthService, ITokenRefreshService, IMainService, IPlansApiService,
 * IStatusesApiService). It loads users, plans, contacts, guides, warnings, messages and an app
 * update from a JSON data file, issues and checks tokens, applies the statuses the app posts to
 * its plans, keeps what the app sends and prints one line for each request it handles.
 *
 * Own process: java -cp gson.jar:<classes> backend.BackendStandIn <data.json> [port] [keystore.p12]
 * In a test:   BackendStandIn server = BackendStandIn.start("stubs/backend/sample-data.json"); ... server.stop();
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStandIn {
    /** Host of the "DEV" client's default environment (KT-DEV); the certificate is made for it. */
    public static final String HOST = "kt-debug.apps.example";
    public static final String KEYSTORE_PASSWORD = "changeit";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String APP_DATE = "MM dd yyyy HH:mm:ss";

    private final JsonObject data;
    private final long tokenLifetimeMs;
    private final Map<String, long[]> accessTokens = new HashMap<>();   // token -> {userId, expiry ms}
    private final Map<String, Integer> refreshTokens = new HashMap<>(); // token -> userId
    private final List<JsonObject> statuses = new ArrayList<>();
    private final List<JsonObject> locations = new ArrayList<>();
    private final List<JsonObject> confirmations = new ArrayList<>();
    private final List<JsonObject> postedMessages = new ArrayList<>();
    private final List<Integer> logouts = new ArrayList<>();
    private Long legacyUserId; // user of the open /authv3 login, whose calls carry no token
    private final List<String> requestLog = new ArrayList<>();
    private long lastStamp;
    private HttpsServer server;
    private ExecutorService executor;

    private BackendStandIn(JsonObject data) {
        this.data = data;
        for (String key : new String[]{"users", "plans", "contacts", "files", "warnings", "messages"}) array(data, key);
        tokenLifetimeMs = (data.has("tokenLifetimeSeconds") ? data.get("tokenLifetimeSeconds").getAsLong() : 3600) * 1000;
        String stamp = format(nextStamp());
        for (JsonObject plan : objects(data, "plans")) {
            if (str(plan, "LastModificationDate").isEmpty()) plan.addProperty("LastModificationDate", stamp);
            for (JsonObject[] hit : tasks(plan)) if (str(hit[1], "LastModyficationDate").isEmpty()) hit[1].addProperty("LastModyficationDate", stamp);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: BackendStandIn <data.json> [port=443] [keystore.p12=target/backend/server.p12]");
            System.exit(2);
        }
        start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 443, args.length > 2 ? args[2] : "target/backend/server.p12");
    }

    /** Port 443; keystore from -Dbackend.keystore (target/backend/server.p12). */
    public static BackendStandIn start(String dataFile) throws Exception {
        return start(dataFile, 443, System.getProperty("backend.keystore", "target/backend/server.p12"));
    }

    public static BackendStandIn start(String dataFile, int port, String keystore) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        BackendStandIn b = new BackendStandIn(data);
        String address = System.getProperty("backend.address", "127.0.0.1");
        b.server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 0);
        b.server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        b.server.createContext("/", b::handle);
        b.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.executor);
        b.server.start();
        System.out.println("[backend] https://" + HOST + ":" + port + " on " + address + ", data " + dataFile + ": "
                + data.getAsJsonArray("users").size() + " user(s), " + data.getAsJsonArray("plans").size() + " plan(s)");
        return b;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        System.out.println("[backend] stopped");
    }

    /**
     * The JDK's own TLS (SunJSSE). Inside the Robolectric JVM Conscrypt is the first provider: the
     * JDK's TLS classes fail to initialise with it, so it is taken out while the context and a
     * first engine are made, then put back in first place; and its XDH key pair generator refuses
     * the JDK's parameters during a handshake, so the key exchange keeps to the NIST curves
     * (-Djdk.tls.namedGroups=secp256r1,secp384r1 in the test JVM's arguments).
     * Tests use it too for other servers of the same host (the update file).
     */
    public static SSLContext sslContext(String keystore) throws Exception {
        List<Provider> removed = new ArrayList<>();
        for (Provider p : Security.getProviders()) {
            if (p.getName().toLowerCase(Locale.ROOT).contains("conscrypt")) {
                removed.add(p);
                Security.removeProvider(p.getName());
            }
        }
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            context.createSSLEngine();
            return context;
        } finally {
            for (int i = removed.size() - 1; i >= 0; i--) Security.insertProviderAt(removed.get(i), 1);
        }
    }

    // What a test can read: copies of what the app sent, and of the data as it now stands.
    public synchronized List<JsonObject> statuses() { return copies(statuses); }
    public synchronized List<JsonObject> locations() { return copies(locations); }
    public synchronized List<JsonObject> confirmations() { return copies(confirmations); }
    public synchronized List<JsonObject> postedMessages() { return copies(postedMessages); }
    public synchronized List<JsonObject> messages() { return copies(objects(data, "messages")); }
    public synchronized List<JsonObject> warnings() { return copies(objects(data, "warnings")); }
    public synchronized List<Integer> logouts() { return new ArrayList<>(logouts); }
    public synchronized List<String> requestLog() { return new ArrayList<>(requestLog); }

    public synchronized JsonObject plan(int planId) {
        for (JsonObject p : objects(data, "plans")) if (intv(p, "PlanId") == planId) return p.deepCopy();
        return null;
    }

    // ---- HTTP

    private static final class Reply {
        final int code;
        final JsonElement body;
        final String note;

        Reply(int code, JsonElement body, String note) {
            this.code = code;
            this.body = body;
            this.note = note;
        }
    }

    private static Reply ok(JsonElement body, String note) { return new Reply(200, body, note); }

    private static Reply fail(int code, String message, String note) { return new Reply(code, obj("Message", message), note); }

    private void handle(HttpExchange ex) {
        String line;
        try {
            String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Reply reply;
            try {
                JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                synchronized (this) {
                    reply = route(call, query(ex.getRequestURI().getRawQuery()), body, ex.getRequestHeaders().getFirst("Authorization"));
                }
            } catch (RuntimeException e) {
                reply = fail(400, "Bad request: " + e, "bad request: " + e);
            }
            if (reply.code == 401) ex.getResponseHeaders().add("WWW-Authenticate", "Bearer");
            byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
            line = call + " -> " + reply.code + " " + reply.note;
        } catch (Exception e) {
            line = "request failed: " + e;
        } finally {
            ex.close();
        }
        System.out.println("[backend] " + line);
        synchronized (this) {
            requestLog.add(line);
        }
    }

    private Reply route(String call, Map<String, String> query, JsonObject body, String authorization) {
        switch (call) {
            case "POST /auth/mobile/token": return tokenLogin(body);
            case "POST /auth/mobile/token/refresh": return refresh(body);
            case "POST /authv3": return authv3(body);
            // The app asks for updates on the login screen too, before it has a token.
            case "POST /updates": return updates(body);
            default: break;
        }
        JsonObject user = userForToken(authorization);
        if (user == null) return fail(401, "Unauthorized", authorization == null ? "no token" : "unknown or expired token");
        switch (call) {
            case "POST /userdata": return ok(profile(user), "session of " + describe(user));
            case "POST /statusy": return status(user, body);
            case "POST /delivery": return delivery(user, body);
            case "POST /gps": return gps(user, body);
            case "POST /delivery/confirm": return confirm(user, body);
            case "POST /message": return postMessage(user, body);
            case "GET /message": return getMessages(user, query);
            case "GET /contacts":
                return ok(obj("Contacts", data.get("contacts")), data.getAsJsonArray("contacts").size() + " contact group(s)");
            case "GET /files": return files();
            case "GET /filereqv2": return file(query);
            case "POST /warnings": return warnings(user, body);
            case "POST /intervals": return ok(obj("Configuration", user.get("IntervalsConfig")), "intervals of user " + intv(user, "Id"));
            default: return fail(404, "Not found", "no such endpoint");
        }
    }

    // ---- login and tokens

    private JsonObject checkLogin(JsonObject req) {
        for (JsonObject u : objects(data, "users")) {
            if (str(u, "Login").equalsIgnoreCase(str(req, "UserName")) && sha256(str(u, "Password")).equalsIgnoreCase(str(req, "Password"))) return u;
        }
        return null;
    }

    private JsonObject issueTokens(int userId) {
        String access = "at-" + UUID.randomUUID();
        String refresh = "rt-" + UUID.randomUUID();
        accessTokens.put(access, new long[]{userId, System.currentTimeMillis() + tokenLifetimeMs});
        refreshTokens.put(refresh, userId);
        return obj("AccessToken", access, "RefreshToken", refresh);
    }

    private Reply tokenLogin(JsonObject req) {
        JsonObject user = checkLogin(req);
        if (user == null) return fail(401, "Wrong user name or password", "wrong user name or password for '" + str(req, "UserName") + "'");
        return ok(issueTokens(intv(user, "Id")), "tokens issued to " + describe(user));
    }

    private Reply refresh(JsonObject req) {
        Integer userId = refreshTokens.remove(str(req, "RefreshToken"));
        if (userId == null) return fail(401, "Unknown refresh token", "unknown refresh token");
        accessTokens.remove(str(req, "AccessToken"));
        return ok(issueTokens(userId), "tokens refreshed for user " + userId);
    }

    private Reply authv3(JsonObject req) {
        if ("logout".equals(str(req, "OAuthToken"))) {
            int userId = Integer.parseInt(str(req, "UserName").trim());
            accessTokens.values().removeIf(t -> t[0] == userId);
            refreshTokens.values().removeIf(id -> id == userId);
            logouts.add(userId);
            if (legacyUserId != null && legacyUserId == userId) legacyUserId = null;
            return ok(new JsonObject(), "logout of user " + userId + " (driver " + longv(req, "DriverId") + "), tokens revoked");
        }
        JsonObject user = checkLogin(req);
        if (user == null) return fail(401, "Wrong user name or password", "wrong user name or password for '" + str(req, "UserName") + "'");
        legacyUserId = (long) intv(user, "Id");
        return ok(profile(user), "login of " + describe(user));
    }

    /** The token's user; a call without a token is served for the user of the open /authv3 login. */
    private JsonObject userForToken(String authorization) {
        Long userId = authorization == null ? legacyUserId : null;
        if (authorization != null && authorization.startsWith("Bearer ")) {
            long[] token = accessTokens.get(authorization.substring(7).trim());
            if (token != null && token[1] >= System.currentTimeMillis()) userId = token[0];
        }
        if (userId == null) return null;
        for (JsonObject u : objects(data, "users")) if (intv(u, "Id") == userId) return u;
        return null;
    }

    /** The user as the app reads it (AuthResponse), without the password. */
    private static JsonObject profile(JsonObject user) {
        JsonObject p = user.deepCopy();
        p.remove("Password");
        return p;
    }

    // ---- statuses and plans

    private Reply status(JsonObject user, JsonObject req) {
        statuses.add(req);
        String note;
        try {
            note = applyStatus(driverId(user), req);
        } catch (RuntimeException e) {
            note = "status operation " + intv(req, "RodzajOperacji") + " stored, not applied: " + e;
        }
        return ok(obj("SID", str(req, "SID")), note + ", SID " + str(req, "SID"));
    }

    /** Operation codes as in core/models/enums/OperationType, fields as StatusLogic fills them. */
    private String applyStatus(long driverId, JsonObject req) {
        int op = intv(req, "RodzajOperacji");
        int objValue = intv(req, "ObjValue");
        long value = longv(req, "Value");
        String code = str(req, "Kod");
        JsonObject[] hit;
        switch (op) {
            case 4: // DELIVERY_PLAN_SYNC
                JsonObject plan = null;
                for (JsonObject p : objects(data, "plans")) if (longv(p, "DriverId") == driverId && intv(p, "PlanId") == objValue) plan = p;
                if (plan == null) return "plan status: plan " + objValue + " not found";
                plan.addProperty("Status", value);
                touch(plan, null);
                return "plan " + objValue + " (" + code + ") status -> " + value;
            case 5: // DELIVERY_TASK_SYNC
                if ((hit = task(driverId, objValue)) == null) return "task status: task " + objValue + " not found";
                hit[2].addProperty("Status", value);
                hit[2].addProperty("PalletSizeDone", intv(req, "Count"));
                touch(hit[0], hit[2]);
                return "task " + objValue + " status -> " + value + ", pallets done " + intv(req, "Count");
            case 69: // ARRIVAL_TO_POINT
            case 71: // SHIPMENT_STATUS
                List<Long> ids = new ArrayList<>();
                if (!str(req, "Kod2").isEmpty()) for (JsonElement e : JsonParser.parseString(str(req, "Kod2")).getAsJsonArray()) ids.add(e.getAsLong());
                if (value > 0 && !ids.contains(value)) ids.add(value);
                List<Long> done = new ArrayList<>();
                for (long id : ids) {
                    if ((hit = task(driverId, id)) == null) continue;
                    if (op == 71) {
                        hit[2].addProperty("Status", objValue);
                    } else {
                        hit[2].addProperty("ArrivedToPoint", true);
                        if (longv(hit[2], "LocationDataStartTimeManual") == 0) hit[2].addProperty("LocationDataStartTimeManual", System.currentTimeMillis());
                    }
                    touch(hit[0], hit[2]);
                    done.add(id);
                }
                return op == 69 ? "arrival at tasks " + done + " (asked " + ids + ")"
                        : "shipment status of tasks " + done + " -> " + objValue + " (history " + longv(req, "ExtraLong") + ", comment '" + str(req, "Kod3") + "')";
            case 70: // DRIVER_NOTE
                if ((hit = task(driverId, value)) == null) return "driver note: task " + value + " not found";
                hit[2].addProperty("DriverNote", code);
                touch(hit[0], hit[2]);
                return "driver note on task " + value + ": '" + code + "'";
            case 63: // REKLAMACJE_SYNC
                return complaint(driverId, objValue, JsonParser.parseString(code).getAsJsonObject());
            case 64: // RH_REMOVE_COMPLAINT
                if ((hit = task(driverId, objValue)) == null) return "remove complaint: task " + objValue + " not found";
                int removed = removeItems(hit[2].getAsJsonObject("Complaint"), code);
                for (JsonObject pack : objects(hit[0], "Packs")) {
                    if (longv(pack, "Id") == value) removed += removeItems(pack.getAsJsonObject("DeliveryComplaint"), code) + removeItems(pack.getAsJsonObject("PickUpComplaint"), code);
                }
                boolean left = false;
                for (JsonObject s : objects(hit[1], "Shipments")) left |= s.has("Complaint") && array(s.getAsJsonObject("Complaint"), "ComplaintsEx").size() > 0;
                hit[1].addProperty("HaveCompaint", left);
                touch(hit[0], hit[2]);
                return "complaint '" + code + "' removed from task " + objValue + " / pack " + value + " (" + removed + " item)";
            case 72: // REMOVE_FILE
                if ((hit = task(driverId, objValue)) == null) return "remove file: task " + objValue + " not found";
                JsonArray images = array(hit[1], "PlanTaskImages");
                int before = images.size();
                for (int i = images.size() - 1; i >= 0; i--) {
                    JsonObject image = images.get(i).getAsJsonObject();
                    if (str(image, "SourceId").equals(code) && longv(image, "PlanTaskId") == objValue) images.remove(i);
                }
                if (images.size() < before) touch(hit[0], hit[2]);
                return "file '" + code + "' of task " + objValue + " removed (" + (before - images.size()) + " image)";
            case 49: // SET_TASK_PLANNED_PHOTO_COUNT
                return "task " + value + " planned photo count " + intv(req, "Count");
            case 35: // MESSAGE_READED
                for (JsonObject m : objects(data, "messages")) {
                    if (intv(m, "Id") != objValue) continue;
                    if (str(m, "JvmReadDate").isEmpty()) m.addProperty("JvmReadDate", now(APP_DATE));
                    return "message " + objValue + " read at " + str(m, "JvmReadDate");
                }
                return "message read: message " + objValue + " not found";
            case 14: // WARNING_SYNC
                for (JsonObject w : objects(data, "warnings")) {
                    if (longv(w, "Id") != value) continue;
                    w.addProperty("Status", 2); // WarningStatus.READED
                    return "warning " + value + " read";
                }
                return "warning read: warning " + value + " not found";
            case 13: // QUICK_ALERT
                return "quick alert " + objValue + " from driver " + code + " at " + req.get("Lat") + "," + req.get("Lon");
            case 3: // FCM_TOKEN
                return "FCM token of user " + intv(req, "UserId") + ": " + code;
            default:
                return "status operation " + op + " stored";
        }
    }

    /** REKLAMACJE_SYNC: the task's whole complaint, as the app keeps it, becomes the shipment's (and its packs') complaint. */
    private String complaint(long driverId, long taskId, JsonObject dto) {
        JsonObject[] hit = task(driverId, taskId);
        if (hit == null) return "complaint: task " + taskId + " not found";
        JsonArray items = new JsonArray();
        List<String> numbers = new ArrayList<>();
        for (JsonObject i : objects(dto, "ComplaintsEx")) {
            JsonObject item = i.deepCopy();
            for (String s : new String[]{"K", "P", "S", "Z"}) item.addProperty("Size" + s, String.valueOf(intv(i, "Size" + s + "Int")));
            if (str(item, "CreatedDateStr").isEmpty()) item.addProperty("CreatedDateStr", str(i, "CreateDateStr"));
            JsonArray files = new JsonArray();
            for (JsonObject f : objects(i, "Files")) files.add(obj("FileName", str(f, "FileName"), "Blob", ""));
            item.add("Files", files);
            items.add(item);
            numbers.add(str(i, "Number"));
        }
        JsonObject wire = obj("TaskId", taskId, "UserId", longv(dto, "UserId"), "Sid", str(dto, "SID"), "ComplaintsEx", items);
        hit[2].add("Complaint", wire);
        hit[1].addProperty("HaveCompaint", items.size() > 0);
        for (JsonObject pack : objects(hit[0], "Packs")) {
            JsonArray packItems = new JsonArray();
            for (JsonElement e : items) if (longv(e.getAsJsonObject(), "PackId") == longv(pack, "Id")) packItems.add(e);
            if (packItems.size() == 0) continue;
            JsonObject c = wire.deepCopy();
            c.add("ComplaintsEx", packItems);
            if (longv(pack, "DeliveryTaskId") == taskId) pack.add("DeliveryComplaint", c);
            else if (longv(pack, "PickUpTaskId") == taskId) pack.add("PickUpComplaint", c);
        }
        touch(hit[0], hit[2]);
        return "complaint on task " + taskId + ": " + items.size() + " item(s) " + numbers;
    }

    private static int removeItems(JsonObject complaint, String number) {
        if (complaint == null) return 0;
        JsonArray items = array(complaint, "ComplaintsEx");
        int before = items.size();
        for (int i = items.size() - 1; i >= 0; i--) if (str(items.get(i).getAsJsonObject(), "Number").equalsIgnoreCase(number)) items.remove(i);
        return before - items.size();
    }

    /**
     * The driver's plans in the asked statuses: those the app lacks or holds in another version
     * (or forces) are sent whole, the others are only listed to keep.
     */
    private Reply delivery(JsonObject user, JsonObject req) {
        long driverId = driverId(user);
        Set<Integer> asked = new HashSet<>();
        for (JsonElement e : array(req, "Statusy")) asked.add(e.getAsInt());
        Map<Integer, JsonObject> held = new HashMap<>();
        for (JsonObject p : objects(req, "Plans")) held.put(intv(p, "PlanId"), p);
        JsonArray plans = new JsonArray();
        JsonArray keep = new JsonArray();
        List<Integer> sent = new ArrayList<>();
        List<Integer> kept = new ArrayList<>();
        for (JsonObject plan : objects(data, "plans")) {
            if (longv(plan, "DriverId") != driverId || !(asked.isEmpty() || asked.contains(intv(plan, "Status")))) continue;
            int planId = intv(plan, "PlanId");
            JsonObject h = held.remove(planId);
            if (h == null || h.has("ForcePlan") && h.get("ForcePlan").getAsBoolean() || changed(plan, h)) {
                plans.add(plan);
                sent.add(planId);
            } else {
                keep.add(obj("Id", planId));
                kept.add(planId);
            }
        }
        return ok(obj("Plans", plans, "PlansToKeep", keep),
                "plans of driver " + driverId + ": sent " + sent + ", kept " + kept + (held.isEmpty() ? "" : ", dropped " + held.keySet()));
    }

    private static boolean changed(JsonObject plan, JsonObject held) {
        if (!str(plan, "LastModificationDate").equals(str(held, "LastModifyDate"))) return true;
        Map<Long, String> dates = new HashMap<>();
        for (JsonObject s : objects(held, "Shipments")) dates.put(longv(s, "ShipmentId"), str(s, "LastModyficationDate"));
        Set<Long> ours = new HashSet<>();
        for (JsonObject[] hit : tasks(plan)) {
            ours.add(longv(hit[1], "ShipmentId"));
            if (!str(hit[1], "LastModyficationDate").equals(dates.get(longv(hit[1], "ShipmentId")))) return true;
        }
        return !ours.equals(dates.keySet());
    }

    /** Marks the plan (and every copy of the shipment in it) as changed now. */
    private void touch(JsonObject plan, JsonObject shipment) {
        long stamp = nextStamp();
        plan.addProperty("LastModificationDate", format(stamp));
        plan.addProperty("LastShipmentModificationDate", stamp);
        if (shipment == null) return;
        for (JsonObject[] hit : tasks(plan)) {
            if (longv(hit[1], "ShipmentId") == longv(shipment, "ShipmentId")) hit[1].addProperty("LastModyficationDate", format(stamp));
        }
    }

    private long nextStamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    /** {plan, address, shipment} of the driver's task, or null. */
    private JsonObject[] task(long driverId, long taskId) {
        for (JsonObject p : objects(data, "plans")) {
            if (longv(p, "DriverId") != driverId) continue;
            for (JsonObject[] hit : tasks(p)) if (longv(hit[1], "TaskId") == taskId) return new JsonObject[]{p, hit[0], hit[1]};
        }
        return null;
    }

    /** {address, shipment} pairs of a plan. */
    private static List<JsonObject[]> tasks(JsonObject plan) {
        List<JsonObject[]> r = new ArrayList<>();
        for (JsonObject a : objects(plan, "Addresses")) for (JsonObject s : objects(a, "Shipments")) r.add(new JsonObject[]{a, s});
        return r;
    }

    // ---- other uploads

    private Reply gps(JsonObject user, JsonObject req) {
        locations.add(req);
        return ok(obj("SID", str(req, "SID")), "location of user " + intv(user, "Id") + ": " + req.get("Lat") + "," + req.get("Lon")
                + " accuracy " + req.get("Accuracy") + " via " + str(req, "Extra") + " at " + str(req, "AppData") + ", SID " + str(req, "SID"));
    }

    /** A document for a task: kept, and listed on the task's address as a plan task image. */
    private Reply confirm(JsonObject user, JsonObject req) {
        confirmations.add(req);
        String id = str(req, "Id");
        long taskId = longv(req, "DeliveryPlanTaskId");
        int type = intv(req, "Typ");
        String note = "document '" + id + "' type " + type + " for task " + taskId + " (" + decoded(str(req, "Blob")) + " bytes, comment '" + str(req, "Comment") + "')";
        JsonObject[] hit = task(driverId(user), taskId);
        if (hit == null) {
            note += ", task not in the driver's plans";
        } else if (!id.isEmpty() && type >= 0 && type <= 10) { // DocumentType values
            boolean known = false;
            for (JsonObject i : objects(hit[1], "PlanTaskImages")) known |= str(i, "SourceId").equals(id);
            if (!known) {
                array(hit[1], "PlanTaskImages").add(obj("Id", confirmations.size(), "SourceId", id, "SaveDate", now("yyyy-MM-dd'T'HH:mm:ss'Z'"),
                        "PlanTaskId", taskId, "ImageType", type));
                hit[1].addProperty("HaveDocs", true);
                touch(hit[0], hit[2]);
                note += ", added to plan " + intv(hit[0], "PlanId");
            }
        }
        return ok(obj("Id", id), note);
    }

    private Reply postMessage(JsonObject user, JsonObject req) {
        postedMessages.add(req);
        int id = 1;
        for (JsonObject m : objects(data, "messages")) id = Math.max(id, intv(m, "Id") + 1);
        JsonArray files = new JsonArray();
        for (JsonObject f : objects(req, "FilesData")) {
            String name = str(f, "FileName");
            String ext = name.toLowerCase(Locale.ROOT).replaceAll("^.*\\.", "");
            String mime = ext.equals("pdf") ? "application/pdf" : ext.matches("jpe?g|png|bmp") ? "image/" + ext.replace("jpg", "jpeg") : "application/octet-stream";
            files.add(obj("Id", id * 100 + files.size() + 1, "FileName", name, "Content", str(f, "Content"), "FileMimeType", mime, "FileSize", decoded(str(f, "Content"))));
        }
        String sent = str(req, "SendDateJVM").isEmpty() ? now(APP_DATE) : str(req, "SendDateJVM");
        JsonObject m = obj("Id", id, "RecipientDriverId", 0, "RecipientUserId", 0, "SenderDriverId", driverId(user), "SenderUserId", intv(user, "Id"),
                "Message", str(req, "Message"), "SendDateStr", sent, "JvmReceiveDate", now(APP_DATE), "JvmReadDate", "",
                "SenderDisplayName", (str(user, "FirstName") + " " + str(user, "LastName")).trim(), "Files", files);
        data.getAsJsonArray("messages").add(m);
        JsonArray list = new JsonArray();
        list.add(m);
        return ok(obj("Messages", list), "message " + id + " from user " + intv(user, "Id") + ": '" + str(req, "Message") + "', " + files.size() + " file(s)");
    }

    // ---- downloads

    private Reply getMessages(JsonObject user, Map<String, String> query) {
        int userId = intv(user, "Id");
        long driverId = driverId(user);
        long after = Long.parseLong(query.getOrDefault("LastMsgId", "0"));
        JsonArray list = new JsonArray();
        List<Integer> ids = new ArrayList<>();
        for (JsonObject m : objects(data, "messages")) {
            boolean mine = intv(m, "RecipientUserId") == userId || intv(m, "SenderUserId") == userId || driverId != 0 && longv(m, "RecipientDriverId") == driverId;
            if (!mine || intv(m, "Id") <= after) continue;
            if (str(m, "JvmReceiveDate").isEmpty()) m.addProperty("JvmReceiveDate", now(APP_DATE));
            list.add(m);
            ids.add(intv(m, "Id"));
        }
        return ok(obj("Messages", list), "messages of user " + userId + " after " + after + ": " + ids);
    }

    private Reply files() {
        JsonArray list = new JsonArray();
        for (JsonObject f : objects(data, "files")) {
            JsonObject entry = f.deepCopy();
            entry.remove("Content");
            entry.remove("Type");
            if (!entry.has("Size")) entry.addProperty("Size", decoded(str(f, "Content")));
            list.add(entry);
        }
        return ok(obj("Files", list), list.size() + " guide entries");
    }

    private Reply file(Map<String, String> query) {
        int storeFileId = Integer.parseInt(query.getOrDefault("StoreFileId", "0"));
        for (JsonObject f : objects(data, "files")) {
            if (intv(f, "StoreFileId") != storeFileId || f.has("IsFolder") && f.get("IsFolder").getAsBoolean()) continue;
            return ok(obj("Blob", str(f, "Content"), "SID", query.getOrDefault("SID", ""), "FileName", Paths.get(str(f, "Name")).getFileName().toString(),
                    "Type", str(f, "Type")), "file " + storeFileId + " '" + str(f, "Name") + "'");
        }
        return fail(404, "No file " + storeFileId, "no file " + storeFileId);
    }

    private Reply warnings(JsonObject user, JsonObject req) {
        int userId = intv(user, "Id");
        JsonArray list = new JsonArray();
        List<Long> ids = new ArrayList<>();
        for (JsonObject w : objects(data, "warnings")) {
            if (intv(w, "UserId") != 0 && intv(w, "UserId") != userId) continue;
            String content = GSON.toJson(obj("Title", str(w, "Title"), "Message", str(w, "Message")));
            list.add(obj("Id", longv(w, "Id"), "Type", intv(w, "Type"), "Status", intv(w, "Status"), "ExtraContent", content, "SaveDate", str(w, "SaveDate")));
            ids.add(longv(w, "Id"));
        }
        return ok(obj("SID", str(req, "SID"), "Warnings", list), "warnings of user " + userId + ": " + ids);
    }

    /** The update's address when its version is newer than the app's, else "". */
    private Reply updates(JsonObject req) {
        String current = str(req, "CurrentAppVersion");
        JsonObject update = data.has("appUpdate") && data.get("appUpdate").isJsonObject() ? data.getAsJsonObject("appUpdate") : null;
        boolean newer = false;
        if (update != null) {
            String[] x = str(update, "Version").split("\\D+");
            String[] y = current.split("\\D+");
            for (int i = 0, c = 0; c == 0 && i < Math.max(x.length, y.length); i++) {
                c = Long.compare(i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0);
                newer = c > 0;
            }
        }
        return ok(obj("AppDownloadUrl", newer ? str(update, "Url") : ""),
                newer ? "update " + str(update, "Version") + " for app " + current + ": " + str(update, "Url") : "no update for app " + current);
    }

    // ---- helpers

    private static long driverId(JsonObject user) {
        return user.has("Driver") ? longv(user.getAsJsonObject("Driver"), "Id") : 0;
    }

    private static String describe(JsonObject user) {
        JsonObject d = user.has("Driver") ? user.getAsJsonObject("Driver") : new JsonObject();
        return str(user, "Login") + " (user " + intv(user, "Id") + ", driver " + longv(d, "Id") + " " + str(d, "Number") + ")";
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static int decoded(String base64) {
        return base64.isEmpty() ? 0 : Base64.getMimeDecoder().decode(base64).length;
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String format(long stamp) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(stamp));
    }

    private static String now(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> r = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) r.add(e.getAsJsonObject());
        return r;
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : list) r.add(o.deepCopy());
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int intv(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsNumber().intValue() : 0;
    }

    private static long longv(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsNumber().longValue() : 0;
    }
}
