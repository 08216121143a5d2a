/*
 * Stand-in for the app's backend server, which cannot be reached here. A plain JDK HTTP server
 * that keeps its state in memory, seeded from /backend/data.json on the class path, and answers
 * each path the app calls in the shapes the app's parsers and screens read. Every reply is
 * {"success":true,...} or {"success":false,"error_code":"<code>"}: 402 missing or bad field,
 * 403 wrong email or password, 404 not found, 405 email already registered, 406 wrong password,
 * 451 session token not valid. Only org.json calls that Android's org.json also has are used.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    private static final long DAY = 24L * 3600 * 1000;
    private static final String[] PROFILE_FIELDS = {"first_name", "last_name", "email", "phone",
            "country_phone_code", "address", "zipcode", "bio", "picture", "token", "is_active",
            "is_approved", "login_by", "country", "city"};
    private static final String[] BANK_FIELDS = {"bank_account_holder_name", "bank_account_number",
            "bank_name", "bank_branch", "bank_unique_code", "bank_swift_code", "bank_beneficiary_address"};

    private interface Route {
        /** Returns a JSONObject (sent as JSON) or a String (sent as an HTML page). */
        Object handle(Req r) throws Exception;
    }

    /** A refused request, answered as {"success":false,"error_code":code}. */
    private static final class Fail extends Exception {
        final String code;

        Fail(String code) {
            super(code);
            this.code = code;
        }
    }

    /** One request: its fields (JSON body, multipart text parts, query) and the pictureData file name. */
    private static final class Req {
        final JSONObject fields = new JSONObject();
        String fileName;
        String host;

        /** A field as text, or null. A field sent twice (accumulate) arrives as an array: its first value counts. */
        String s(String key) {
            Object value = fields.opt(key);
            if (value instanceof JSONArray) {
                value = ((JSONArray) value).opt(0);
            }
            // JSONObject.NULL.equals is true both for null (opt gives that for a missing key) and
            // for an explicit JSON null. Either case therefore gives null instead of reaching
            // toString.
            return JSONObject.NULL.equals(value) ? null : value.toString();
        }

        String need(String key) throws Fail {
            String value = s(key);
            if (value == null || value.trim().isEmpty()) {
                throw new Fail("402");
            }
            return value;
        }

        double num(String key) throws Fail {
            try {
                return Double.parseDouble(need(key).trim());
            } catch (NumberFormatException e) {
                throw new Fail("402");
            }
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final JSONObject db;
    private final HttpServer http;
    /**
     * One counter serves every prefix, so ids never repeat across kinds. For example, a new
     * provider may get prov-101 and the next bank detail bank-102.
     */
    private int nextId = 101;
    private boolean verbose;
    private final List<String> paths = new ArrayList<>();
    private final Map<String, JSONObject> lastFields = new HashMap<>();

    private BackendServer(int port) throws Exception {
        db = load();
        long now = System.currentTimeMillis();
        // Pricing runs once per start. It turns each seed trip's hours_ago into a time relative to
        // now, so every start gives fresh dates.
        for (JSONObject trip : list(db.getJSONArray("trips"))) {
            priceTrip(trip, now);
        }
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts the server on the port given (0 = any free port) with fresh state from data.json. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("The backend stand-in did not start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The paths asked for so far, in order. */
    public synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    /** The fields of the last request to a path (JSON body, form parts, query), or null. */
    public synchronized JSONObject lastRequest(String path) {
        return lastFields.get(path);
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8390);
        server.verbose = true;
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.port()
                + " (driver@example.com / secret123)");
    }

    private void addRoutes() {
        routes.put("getsettingdetail", r -> merge(ok(null), db.getJSONObject("settings")));
        routes.put("getappkeys", r -> merge(ok(null), db.getJSONObject("app_keys")));
        routes.put("country_list", r -> ok(null).put("country", db.getJSONArray("countries")));
        routes.put("citilist_selectedcountry", this::cities);
        routes.put("terms", r -> page("Terms and conditions", db.getString("terms_html")));
        routes.put("trip_map", this::tripMap);
        routes.put("verification", this::verification);
        routes.put("providerslogin", this::login);
        routes.put("providerregister", this::register);
        routes.put("providerlogout", r -> {
            auth(r).remove("token");
            return ok("Logged out successfully");
        });
        routes.put("providerupdatedetail", this::updateProfile);
        routes.put("updateproviderdevicetoken", r -> {
            auth(r).put("device_token", r.need("device_token"));
            return ok("Device token updated");
        });
        routes.put("togglestate", this::toggleState);
        routes.put("provider_location", this::location);
        routes.put("get_bank_detail", this::bankDetail);
        routes.put("add_bank_detail", r -> saveBank(r, false));
        routes.put("update_bank_detail", r -> saveBank(r, true));
        routes.put("getproviderdocument", this::documents);
        routes.put("uploaddocument", this::uploadDocument);
        routes.put("get_provider_vehicle_list", this::vehicles);
        routes.put("change_current_vehicle", this::changeVehicle);
        routes.put("provider_add_vehicle", r -> saveVehicle(r, false));
        routes.put("provider_update_vehicle_detail", r -> saveVehicle(r, true));
        routes.put("get_provider_vehicle_detail",
                r -> ok(null).put("vehicle_detail", vehicleJson(vehicle(auth(r), r))));
        routes.put("get_emergency_contact_list",
                r -> ok(null).put("emergency_contact_data", auth(r).getJSONArray("emergency_contacts")));
        routes.put("add_emergency_contact", r -> saveContact(r, false));
        routes.put("update_emergency_contact", r -> saveContact(r, true));
        routes.put("delete_emergency_contact", this::deleteContact);
        routes.put("providerhistory", this::history);
        routes.put("providertripdetail", this::tripDetail);
        routes.put("providergiverating", this::rate);
        routes.put("providercurrenttrip", this::currentTrip);
        routes.put("getproviderinvoice", r -> {
            JSONObject trip = trip(auth(r), r.need("trip_id"));
            return ok(null).put("trip", trip).put("tripservice", tripService(trip));
        });
        routes.put("provider_submit_invoice", r -> {
            // The invoice taken closes the trip: it joins the history and the earnings.
            JSONObject trip = trip(auth(r), r.need("trip_id"));
            trip.put("is_provider_invoice_show", 1).put("is_trip_end", 1)
                    .put("is_trip_completed", 1 - trip.getInt("is_trip_cancelled"));
            return ok("Invoice submitted");
        });
        routes.put("get_weekly_earning_detail",
                r -> earnings(auth(r), day(r.need("start_date")), day(r.need("end_date"))));
        routes.put("get_daily_earning_detail",
                r -> earnings(auth(r), day(r.need("date")), day(r.need("date"))));
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            // Leading and trailing slashes are stripped before the lookup. For example,
            // "/providerslogin/" and "providerslogin" find the same route.
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Object reply;
            int status = 200;
            // HttpServer handler threads and the callers of paths() and lastRequest() share the db
            // and the logs. They all synchronize on this instance.
            synchronized (this) {
                Route route = routes.get(path);
                try {
                    if (route == null) {
                        status = 404;
                        throw new Fail("404");
                    }
                    Req req = read(ex);
                    // A path is logged only after its body parsed. An unknown path or unreadable
                    // JSON is answered but never appears in paths().
                    paths.add(path);
                    lastFields.put(path, req.fields);
                    reply = route.handle(req);
                } catch (Fail f) {
                    reply = new JSONObject().put("success", false).put("error_code", f.code);
                }
            }
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " /" + path + " -> " + status + " "
                        + (reply instanceof String ? "page" : reply));
            }
            // A refused request (Fail) still goes out with HTTP status 200; only an unknown path
            // gets 404. The app has to read success and error_code from the body.
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (reply instanceof String ? "text/html"
                    : "application/json") + "; charset=utf-8");
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Reads the query, then a JSON body or a multipart/form-data body, into one field set. */
    private Req read(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.host = ex.getRequestHeaders().getFirst("Host");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                r.fields.put(URLDecoder.decode(kv[0], "UTF-8"),
                        kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            // The regex keeps only the boundary value. For example, "multipart/form-data;
            // boundary=\"xyz\"; charset=utf-8" gives xyz.
            readMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (!new String(body, StandardCharsets.UTF_8).trim().isEmpty()) {
            JSONObject json;
            try {
                json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new Fail("402");
            }
            merge(r.fields, json);
        }
        return r;
    }

    /** Text parts become fields; the pictureData file part gives the uploaded file's name. */
    private static void readMultipart(byte[] body, String boundary, Req r) throws Exception {
        // ISO-8859-1 maps each byte to one char, so splitting cannot corrupt binary file parts.
        // Text parts are turned back into bytes and decoded as UTF-8 below.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            // The piece before the first boundary has no header break, and the piece after the
            // closing boundary starts with "--". Both are skipped.
            if (part.startsWith("--") || split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4).replaceAll("\r\n\\z", "");
            String name = attribute(head, "name");
            String file = attribute(head, "filename");
            if (file != null) {
                if ("pictureData".equals(name) && !file.isEmpty()) {
                    // Only the last path segment is kept, and other characters become underscores.
                    // For example, "C:\\pics\\my photo.jpg" becomes my_photo.jpg.
                    r.fileName = file.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
                }
            } else if (name != null) {
                r.fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---- small helpers ----

    private static JSONObject load() throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
            if (in == null) {
                throw new IOException("backend/data.json is not on the class path");
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("success", true).put("message", message);
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws Exception {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
        return into;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (JSONObject item : list(array)) {
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private String newId(String prefix) {
        return prefix + "-" + nextId++;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static double round(double value) {
        // Rounds to two decimals, for example 3.14159 → 314.159 → 314 → 3.14.
        return Math.round(value * 100) / 100.0;
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Non-lenient parsing rejects out-of-range parts such as month 13 instead of rolling them
        // over. day() turns that rejection into 402.
        format.setLenient(false);
        return format;
    }

    private static String utcTime(long millis) {
        return utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date(millis));
    }

    /** A "yyyy-MM-dd" day, read as UTC midnight. */
    private static Date day(String text) throws Fail {
        try {
            return utc("yyyy-MM-dd").parse(text.trim());
        } catch (Exception e) {
            throw new Fail("402");
        }
    }

    /** 1 or 0 from "1"/"0"/"true"/"false"; the fallback when the field is absent. */
    private static int flag(Req r, String key, int fallback) throws Fail {
        String value = r.s(key);
        if (value == null) {
            return fallback;
        }
        switch (value.trim()) {
            case "1": case "true": return 1;
            case "0": case "false": return 0;
            default: throw new Fail("402");
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- providers and sessions ----

    /** The provider named by provider_id (user_id, bank_holder_id) whose current token was sent; else 451. */
    private JSONObject auth(Req r) throws Fail {
        String id = r.s("provider_id") != null ? r.s("provider_id")
                : r.s("user_id") != null ? r.s("user_id") : r.s("bank_holder_id");
        // With none of the three id fields sent, String.valueOf gives "null". That matches no
        // provider, so the request fails with 451.
        JSONObject provider = find(db.optJSONArray("providers"), "_id", String.valueOf(id));
        String token = r.s("token");
        if (provider == null || token == null || !token.equals(provider.optString("token", null))) {
            throw new Fail("451");
        }
        return provider;
    }

    private JSONObject byEmail(String email) {
        for (JSONObject provider : list(db.optJSONArray("providers"))) {
            if (provider.optString("email").equalsIgnoreCase(email.trim())) {
                return provider;
            }
        }
        return null;
    }

    /** 1 when every document type with option 1 (required) has an upload. */
    private int documentsUploaded(JSONObject provider) throws Exception {
        for (JSONObject type : list(db.getJSONArray("document_types"))) {
            if (type.optInt("option") == 1
                    && find(provider.getJSONArray("documents"), "document_id", type.getString("_id")) == null) {
                return 0;
            }
        }
        return 1;
    }

    /** The profile reply ResponseParser.parseProviderProfile reads. */
    private JSONObject profile(JSONObject provider, String message) throws Exception {
        JSONObject reply = ok(message).put("provider_id", provider.getString("_id"));
        for (String key : PROFILE_FIELDS) {
            reply.put(key, provider.opt(key));
        }
        return reply.put("is_document_uploaded", documentsUploaded(provider))
                .put("social_unique_id", "").put("provider_type", 0);
    }

    /** A fresh token per sign-in; the device fields sent with it are kept. */
    private void signIn(JSONObject provider, Req r) throws Exception {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            // Sixteen random bytes give a 32-character lowercase hex token. Each sign-in replaces
            // the previous token, so earlier sessions then get 451.
            token.append(String.format("%02x", b));
        }
        provider.put("token", token.toString());
        for (String key : new String[]{"device_token", "device_type", "app_version"}) {
            if (r.s(key) != null) {
                provider.put(key, r.s(key));
            }
        }
    }

    private Object login(Req r) throws Exception {
        String email = r.need("email");
        JSONObject provider = byEmail(email);
        if (provider == null || !r.need("password").equals(provider.optString("password"))) {
            throw new Fail("403");
        }
        signIn(provider, r);
        return profile(provider, "Signed in successfully");
    }

    private Object register(Req r) throws Exception {
        String email = r.need("email").trim();
        String phone = r.need("phone").trim();
        // The phone and country code are checked before the email and password. A request that is
        // bad in both ways therefore fails on the phone.
        JSONObject country = country(r.need("country_phone_code"), phone);
        if (!email.contains("@") || r.need("password").length() < 6) {
            throw new Fail("402");
        }
        if (byEmail(email) != null) {
            throw new Fail("405");
        }
        JSONArray providers = db.getJSONArray("providers");
        // unique_id is 1001 plus the count before this provider is added. For example, with two
        // seeded providers the new one gets 1003.
        JSONObject provider = new JSONObject().put("_id", newId("prov"))
                .put("unique_id", 1001 + providers.length())
                .put("first_name", r.need("first_name")).put("last_name", r.need("last_name"))
                .put("email", email).put("password", r.need("password"))
                .put("country_phone_code", country.getString("countryphonecode")).put("phone", phone)
                .put("country", empty(r.s("country")) ? country.getString("countryname") : r.s("country"))
                .put("city", r.s("city") == null ? "" : r.s("city"))
                .put("address", "").put("zipcode", "").put("bio", "").put("picture", "")
                .put("login_by", empty(r.s("login_by")) ? "manual" : r.s("login_by"))
                .put("is_approved", 0).put("is_active", 0).put("documents", new JSONArray())
                .put("vehicles", new JSONArray()).put("emergency_contacts", new JSONArray());
        providers.put(provider);
        signIn(provider, r);
        return profile(provider, "Registered successfully");
    }

    /** The country of the phone code, when the phone number's length fits it; else 402. */
    private JSONObject country(String phoneCode, String phone) throws Exception {
        JSONObject country = find(db.getJSONArray("countries"), "countryphonecode", phoneCode);
        if (country == null || !phone.matches("[0-9]+") || phone.length() > country.getInt("phone_number_length")
                || phone.length() < country.getInt("phone_number_min_length")) {
            throw new Fail("402");
        }
        return country;
    }

    /** A manual-login provider confirms changes with the current password; else 406. */
    private static void checkPassword(JSONObject provider, String password) throws Fail {
        if ("manual".equals(provider.optString("login_by"))
                && !provider.optString("password").equals(password)) {
            throw new Fail("406");
        }
    }

    private Object updateProfile(Req r) throws Exception {
        JSONObject provider = auth(r);
        checkPassword(provider, r.s("old_password"));
        String[] required = {"first_name", "last_name", "phone", "country_phone_code"};
        String[] values = new String[required.length];
        for (int i = 0; i < required.length; i++) {
            values[i] = r.need(required[i]);
        }
        country(values[3], values[2]);
        String newPassword = r.s("new_password");
        if (!empty(newPassword) && newPassword.length() < 6) {
            throw new Fail("402");
        }
        for (int i = 0; i < required.length; i++) {
            provider.put(required[i], values[i]);
        }
        for (String key : new String[]{"bio", "address", "zipcode"}) {
            if (r.s(key) != null) {
                provider.put(key, r.s(key));
            }
        }
        if (!empty(newPassword)) {
            provider.put("password", newPassword);
        }
        if (r.fileName != null) {
            provider.put("picture", "provider_profiles/" + provider.getString("_id") + "_" + r.fileName);
        }
        return profile(provider, "Profile updated successfully");
    }

    /** Sends (here: prints) a fresh six-digit code; the app compares what the driver types with otpForSMS. */
    private Object verification(Req r) throws Exception {
        String phone = r.need("country_phone_code") + r.need("phone");
        String otp = String.format("%06d", random.nextInt(1000000));
        if (verbose) {
            System.out.println("SMS to " + phone + ": your code is " + otp);
        }
        return ok("Code sent").put("otpForSMS", otp);
    }

    private Object cities(Req r) throws Exception {
        String country = r.need("country");
        if (find(db.getJSONArray("countries"), "countryname", country) == null) {
            throw new Fail("404");
        }
        JSONArray cities = new JSONArray();
        for (JSONObject city : list(db.getJSONArray("cities"))) {
            if (city.optString("countryname").equals(country)) {
                cities.put(city);
            }
        }
        return ok(null).put("city", cities);
    }

    private Object toggleState(Req r) throws Exception {
        JSONObject provider = auth(r);
        // Without is_active in the request, the fallback flips the current state: 1 becomes 0 and
        // 0 becomes 1.
        int state = flag(r, "is_active", 1 - provider.optInt("is_active"));
        provider.put("is_active", state);
        return ok(state == 1 ? "You are online" : "You are offline").put("is_active", state);
    }

    // ---- bank detail ----

    /** Read by bank_holder_id (the app sends no token here; one that is sent must be valid). */
    private Object bankDetail(Req r) throws Exception {
        JSONObject provider = r.s("token") != null ? auth(r)
                : find(db.getJSONArray("providers"), "_id", r.need("bank_holder_id"));
        JSONObject bank = provider == null ? null : provider.optJSONObject("bank_detail");
        if (bank == null) {
            throw new Fail("404");
        }
        return ok(null).put("bankdetails", bank);
    }

    private Object saveBank(Req r, boolean update) throws Exception {
        JSONObject provider = auth(r);
        JSONObject old = provider.optJSONObject("bank_detail");
        if (update && (old == null || !old.getString("_id").equals(r.need("_id")))) {
            throw new Fail("404");
        }
        if (!"11".equals(r.need("bank_holder_type"))) {
            throw new Fail("402");
        }
        JSONObject bank = new JSONObject();
        for (String key : BANK_FIELDS) {
            bank.put(key, r.need(key));
        }
        // The password is checked after every bank field is present. Missing fields therefore give
        // 402 even when the password is wrong.
        checkPassword(provider, r.s("password"));
        provider.put("bank_detail", bank.put("_id", update ? old.getString("_id") : newId("bank")));
        return ok(update ? "Bank detail updated" : "Bank detail added");
    }

    // ---- documents ----

    /** One row per document type, with this provider's upload (picture, code, expiry) if any. */
    private Object documents(Req r) throws Exception {
        JSONObject provider = auth(r);
        JSONArray rows = new JSONArray();
        for (JSONObject type : list(db.getJSONArray("document_types"))) {
            JSONObject upload = find(provider.getJSONArray("documents"), "document_id", type.getString("_id"));
            rows.put(new JSONObject().put("_id", type.getString("_id")).put("name", type.getString("name"))
                    .put("option", type.getInt("option"))
                    .put("is_expired_date", type.getBoolean("is_expired_date"))
                    .put("is_unique_code", type.getBoolean("is_unique_code"))
                    .put("is_uploaded", upload == null ? 0 : 1)
                    .put("document_picture", upload == null ? "" : upload.optString("document_picture"))
                    .put("unique_code", upload == null ? "" : upload.optString("unique_code"))
                    .put("expired_date", upload == null ? "" : upload.optString("expired_date")));
        }
        return ok(null).put("providerdocument", rows).put("document_list", rows)
                .put("is_document_uploaded", documentsUploaded(provider));
    }

    private Object uploadDocument(Req r) throws Exception {
        JSONObject provider = auth(r);
        JSONObject type = find(db.getJSONArray("document_types"), "_id", r.need("document_id"));
        if (type == null) {
            throw new Fail("404");
        }
        JSONArray uploads = provider.getJSONArray("documents");
        JSONObject upload = find(uploads, "document_id", type.getString("_id"));
        String code = r.s("unique_code");
        String expiry = r.s("expired_date");
        if (!empty(expiry)) {
            try {
                // A date the driver left unchanged comes back in the app's display form, yyyy-MM-dd
                // (kept at noon UTC, as the seeded dates are).
                expiry = utcTime(expiry.trim().length() == 10 ? day(expiry).getTime() + 43200000L
                        : utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(expiry.trim()).getTime());
            } catch (Exception e) {
                throw new Fail("402");
            }
        } else if (upload != null) {
            expiry = upload.optString("expired_date");
        }
        if ((type.getBoolean("is_unique_code") && empty(code))
                || (type.getBoolean("is_expired_date") && empty(expiry))
                || (r.fileName == null && upload == null)) {
            throw new Fail("402");
        }
        if (upload == null) {
            upload = new JSONObject().put("document_id", type.getString("_id"));
            uploads.put(upload);
        }
        if (r.fileName != null) {
            upload.put("document_picture", "provider_documents/" + provider.getString("_id") + "_" + r.fileName);
        }
        upload.put("unique_code", code == null ? "" : code).put("expired_date", expiry == null ? "" : expiry);
        return ok("Document uploaded").put("document_picture", upload.getString("document_picture"))
                .put("is_uploaded", 1).put("unique_code", upload.getString("unique_code"))
                .put("expired_date", upload.getString("expired_date"))
                .put("is_document_uploaded", documentsUploaded(provider));
    }

    // ---- vehicles ----

    private static JSONObject vehicle(JSONObject provider, Req r) throws Exception {
        JSONObject vehicle = find(provider.getJSONArray("vehicles"), "_id", r.need("vehicle_id"));
        if (vehicle == null) {
            throw new Fail("404");
        }
        return vehicle;
    }

    /** A vehicle as the list and the detail show it: its service type's image and name added. */
    private JSONObject vehicleJson(JSONObject vehicle) throws Exception {
        JSONObject json = merge(new JSONObject(), vehicle);
        JSONObject type = vehicle.isNull("service_type") ? null
                : find(db.getJSONArray("services"), "_id", vehicle.getString("service_type"));
        return json.put("type_image_url", type == null ? "" : type.getString("type_image_url"))
                .put("typename", type == null ? "" : type.getString("typename"));
    }

    private Object vehicles(Req r) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject vehicle : list(auth(r).getJSONArray("vehicles"))) {
            rows.put(vehicleJson(vehicle));
        }
        return ok(null).put("vehicle_list", rows);
    }

    /** Only a vehicle the admin approved (it has a service type) can become the current one. */
    private Object changeVehicle(Req r) throws Exception {
        JSONObject provider = auth(r);
        JSONObject chosen = vehicle(provider, r);
        if (chosen.optInt("is_approved_by_admin") != 1 || chosen.isNull("service_type")) {
            throw new Fail("402");
        }
        for (JSONObject vehicle : list(provider.getJSONArray("vehicles"))) {
            // == compares object identity, so exactly the chosen vehicle is marked selected and
            // all the others are cleared.
            vehicle.put("is_selected", vehicle == chosen);
        }
        return ok("Current vehicle changed");
    }

    /** A new vehicle waits for the admin: no service type, not approved, not current. */
    private Object saveVehicle(Req r, boolean update) throws Exception {
        JSONObject provider = auth(r);
        JSONObject vehicle = update ? vehicle(provider, r) : null;
        String name = r.need("vehicle_name");
        String model = r.need("vehicle_model");
        String plate = r.need("vehicle_plate_no");
        if (vehicle == null) {
            vehicle = new JSONObject().put("_id", newId("veh")).put("service_type", JSONObject.NULL)
                    .put("is_selected", false).put("is_approved_by_admin", 0);
            provider.getJSONArray("vehicles").put(vehicle);
        }
        vehicle.put("name", name).put("model", model).put("plate_no", plate);
        return ok(update ? "Vehicle updated" : "Vehicle added");
    }

    // ---- emergency contacts ----

    private Object saveContact(Req r, boolean update) throws Exception {
        JSONArray contacts = auth(r).getJSONArray("emergency_contacts");
        JSONObject contact = update ? find(contacts, "_id", r.need("emergency_contact_detail_id")) : null;
        if (update && contact == null) {
            throw new Fail("404");
        }
        String name = r.need("name");
        String phone = r.need("phone");
        int share = flag(r, "is_always_share_ride_detail", contact == null ? 1
                : contact.getInt("is_always_share_ride_detail"));
        if (contact == null) {
            // A provider keeps at most five contacts. A sixth add gets 402, while updates are not
            // limited.
            if (contacts.length() >= 5) {
                throw new Fail("402");
            }
            contact = new JSONObject().put("_id", newId("contact"));
            contacts.put(contact);
        }
        contact.put("name", name).put("phone", phone).put("is_always_share_ride_detail", share);
        return ok(update ? "Contact updated" : "Contact added").put("emergency_contact_data", contact);
    }

    private Object deleteContact(Req r) throws Exception {
        JSONArray contacts = auth(r).getJSONArray("emergency_contacts");
        String id = r.need("emergency_contact_detail_id");
        for (int i = 0; i < contacts.length(); i++) {
            if (contacts.getJSONObject(i).getString("_id").equals(id)) {
                contacts.remove(i);
                return ok("Contact deleted");
            }
        }
        throw new Fail("404");
    }

    // ---- trips, fares and earnings ----

    private JSONObject service(JSONObject trip) throws Exception {
        return find(db.getJSONArray("services"), "_id", trip.getString("service_type_id"));
    }

    /**
     * Dates the seed trip (hours before start), and works out its fare and the driver's share. A
     * trip with is_trip_end 0 is in progress: priced so far, not yet completed, invoice not taken.
     */
    private void priceTrip(JSONObject t, long now) throws Exception {
        JSONObject provider = find(db.getJSONArray("providers"), "_id", t.getString("provider_id"));
        JSONObject country = find(db.getJSONArray("countries"), "countryname", provider.optString("country"));
        JSONObject city = find(db.getJSONArray("cities"), "cityname", provider.optString("city"));
        JSONObject s = service(t);
        t.put("user_create_time", utcTime(now - t.getLong("hours_ago") * 3600 * 1000));
        t.remove("hours_ago");
        boolean done = t.optInt("is_trip_cancelled") == 0;
        int ended = t.optInt("is_trip_end", 1);
        double surge = t.optDouble("surge_multiplier", 1);
        double base = 0, distanceCost = 0, timeCost = 0, waitCost = 0, surgeFee = 0, fare = 0;
        int minFareUsed = 0;
        if (done) {
            base = s.getDouble("base_price");
            distanceCost = Math.max(0, t.getDouble("total_distance") - s.getDouble("base_price_distance"))
                    * s.getDouble("price_per_unit_distance");
            timeCost = t.getDouble("total_time") * s.getDouble("price_for_total_time");
            waitCost = t.getDouble("total_waiting_time") * s.getDouble("price_for_waiting_time");
            fare = base + distanceCost + timeCost + waitCost;
            // The surge applies to the metered fare. For example, base 3 plus (5 − 2) × 1.5
            // distance, with no time or wait, gives 7.5; a surge of 1.4 adds 3, making 10.5, and
            // min_fare applies only after that.
            surgeFee = surge > 1 ? fare * (surge - 1) : 0;
            fare += surgeFee;
            if (fare < s.getDouble("min_fare")) {
                fare = s.getDouble("min_fare");
                minFareUsed = 1;
            }
        }
        double tax = fare * s.getDouble("tax") / 100;
        double userTax = fare * s.getDouble("user_tax") / 100;
        double providerTax = fare * s.getDouble("provider_tax") / 100;
        double userMisc = done ? s.getDouble("user_miscellaneous_fee") : 0;
        double providerMisc = done ? s.getDouble("provider_miscellaneous_fee") : 0;
        double tip = t.optDouble("tip_amount", 0), toll = t.optDouble("toll_amount", 0);
        double afterTax = fare + tax + userTax + userMisc;
        // Promo and referral payments can bring the total down to 0 but never below it. The wallet
        // share is then capped at that total.
        double total = Math.max(0, afterTax + tip + toll - t.optDouble("promo_payment", 0)
                - t.optDouble("referral_payment", 0));
        double wallet = Math.min(t.optDouble("wallet_payment", 0), total);
        boolean cash = t.getInt("payment_mode") == 1;
        t.put("currency", country == null ? "$" : country.getString("currencysign"))
                .put("unit", city == null ? 1 : city.getInt("unit"))
                .put("invoice_number", "INV-" + t.get("unique_id"))
                .put("is_trip_completed", done && ended == 1 ? 1 : 0).put("is_paid", done ? 1 : 0)
                .put("is_trip_end", ended).put("is_provider_invoice_show", ended)
                .put("is_trip_cancelled", done ? 0 : 1)
                .put("is_trip_cancelled_by_provider", t.optInt("is_trip_cancelled_by_provider"))
                .put("is_cancellation_fee", 0).put("is_user_rated", t.optInt("is_user_rated"))
                .put("trip_type", 0).put("trip_type_amount", 0).put("is_min_fare_used", minFareUsed)
                .put("surge_multiplier", surge).put("base_price", round(base))
                .put("distance_cost", round(distanceCost)).put("time_cost", round(timeCost))
                .put("waiting_time_cost", round(waitCost)).put("surge_fee", round(surgeFee))
                .put("tax_fee", round(tax)).put("user_tax_fee", round(userTax))
                .put("user_miscellaneous_fee", round(userMisc)).put("provider_tax_fee", round(providerTax))
                .put("provider_miscellaneous_fee", round(providerMisc))
                .put("total_after_tax_fees", round(afterTax)).put("total", round(total))
                .put("promo_payment", t.optDouble("promo_payment", 0))
                .put("referral_payment", t.optDouble("referral_payment", 0))
                .put("wallet_payment", round(wallet)).put("remaining_payment", 0)
                .put("card_payment", cash ? 0 : round(total - wallet))
                .put("cash_payment", cash ? round(total - wallet) : 0)
                .put("tip_amount", tip).put("toll_amount", toll)
                .put("provider_service_fees", done ? round(fare * s.getDouble("provider_profit") / 100
                        + tip + toll - providerTax - providerMisc) : 0);
    }

    /** The fare rules of the trip's service type, as parseFareDetails reads "tripservice". */
    private JSONObject tripService(JSONObject trip) throws Exception {
        return merge(new JSONObject(), service(trip)).put("surge_multiplier", trip.getDouble("surge_multiplier"));
    }

    private JSONObject trip(JSONObject provider, String tripId) throws Exception {
        JSONObject trip = find(db.getJSONArray("trips"), "_id", tripId);
        if (trip == null || !trip.getString("provider_id").equals(provider.getString("_id"))) {
            throw new Fail("404");
        }
        return trip;
    }

    private JSONObject user(JSONObject trip) throws Exception {
        return find(db.getJSONArray("users"), "_id", trip.getString("user_id"));
    }

    /** Newest first; optional start_date and end_date ("yyyy-MM-dd", inclusive) narrow it. */
    private Object history(Req r) throws Exception {
        JSONObject provider = auth(r);
        String from = empty(r.s("start_date")) ? "" : utc("yyyy-MM-dd").format(day(r.s("start_date")));
        // With no end date, "9999" sorts after every yyyy-MM-dd string, and the empty start sorts
        // before every one. The date filter then keeps all trips.
        String to = empty(r.s("end_date")) ? "9999" : utc("yyyy-MM-dd").format(day(r.s("end_date")));
        List<JSONObject> trips = new ArrayList<>();
        for (JSONObject trip : list(db.getJSONArray("trips"))) {
            String date = trip.getString("user_create_time").substring(0, 10);
            if (trip.getString("provider_id").equals(provider.getString("_id")) && trip.getInt("is_trip_end") == 1
                    && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                trips.add(trip);
            }
        }
        // user_create_time is a fixed-width ISO UTC string, so comparing the strings orders the
        // trips by time, newest first here.
        trips.sort((a, b) -> b.optString("user_create_time").compareTo(a.optString("user_create_time")));
        JSONArray rows = new JSONArray();
        for (JSONObject trip : trips) {
            JSONObject user = user(trip);
            rows.put(new JSONObject().put("trip_id", trip.getString("_id")).put("unique_id", trip.get("unique_id"))
                    .put("first_name", user.getString("first_name")).put("last_name", user.getString("last_name"))
                    .put("picture", user.getString("picture")).put("total", trip.getDouble("total"))
                    .put("user_create_time", trip.getString("user_create_time"))
                    .put("time", trip.getDouble("total_time")).put("total_distance", trip.getDouble("total_distance"))
                    .put("currency", trip.getString("currency")).put("unit", trip.getInt("unit"))
                    .put("is_trip_cancelled_by_provider", trip.getInt("is_trip_cancelled_by_provider"))
                    .put("is_trip_cancelled", trip.getInt("is_trip_cancelled"))
                    .put("is_trip_completed", trip.getInt("is_trip_completed")));
        }
        return ok(null).put("trips", rows);
    }

    /** The trip in progress (not cancelled, invoice not taken) in the shape parseCurrentTrip reads; else 404. */
    private Object currentTrip(Req r) throws Exception {
        JSONObject provider = auth(r);
        for (JSONObject trip : list(db.getJSONArray("trips"))) {
            if (trip.getString("provider_id").equals(provider.getString("_id"))
                    && trip.getInt("is_trip_cancelled") == 0 && trip.getInt("is_provider_invoice_show") == 0) {
                return ok(null).put("trip", merge(new JSONObject(), trip)
                        .put("is_tip", trip.getDouble("tip_amount") > 0).put("is_toll", trip.getDouble("toll_amount") > 0));
            }
        }
        throw new Fail("404");
    }

    private Object tripDetail(Req r) throws Exception {
        JSONObject trip = trip(auth(r), r.need("trip_id"));
        return ok(null).put("trip", trip).put("tripservice", tripService(trip)).put("user", user(trip))
                .put("map", "http://" + r.host + "/trip_map?trip_id=" + trip.getString("_id"));
    }

    /** The route page the trip detail's map view loads. */
    private Object tripMap(Req r) throws Exception {
        JSONObject trip = find(db.getJSONArray("trips"), "_id", r.need("trip_id"));
        if (trip == null) {
            throw new Fail("404");
        }
        return page("Trip " + trip.get("unique_id"), "<p>" + escape(trip.getString("source_address"))
                + " " + trip.getJSONArray("sourceLocation") + "</p><p>&darr; " + trip.getDouble("total_distance")
                + "</p><p>" + escape(trip.getString("destination_address")) + " "
                + trip.getJSONArray("destinationLocation") + "</p>");
    }

    /** The driver rates the rider once per trip; failures also carry the message_code_ the screen shows. */
    private Object rate(Req r) throws Exception {
        try {
            JSONObject trip = trip(auth(r), r.need("trip_id"));
            double rating = r.num("rating");
            if (rating < 1 || rating > 5 || trip.getInt("is_user_rated") == 1 || trip.getInt("is_trip_completed") != 1) {
                throw new Fail("402");
            }
            trip.put("is_user_rated", 1).put("provider_rating", rating)
                    .put("provider_review", r.s("review") == null ? "" : r.s("review"));
            return ok("Rated successfully");
        } catch (Fail f) {
            return new JSONObject().put("success", false).put("error_code", f.code)
                    .put("message_code_", "Rating not saved (error " + f.code + ")");
        }
    }

    /**
     * Stores the driver's position and the points sent (the buffered "location" list, else the
     * one point; the last 100 are kept) and answers the trip's distance and minutes (0 without a trip).
     */
    private Object location(Req r) throws Exception {
        JSONObject provider = auth(r);
        double lat = r.num("latitude");
        double lng = r.num("longitude");
        Object sent = r.fields.opt("location");
        JSONArray batch = sent instanceof JSONArray ? (JSONArray) sent
                : sent == null ? new JSONArray().put(new JSONArray().put(lat).put(lng)) : new JSONArray(sent.toString());
        JSONArray trail = provider.optJSONArray("location_points");
        if (trail == null) {
            trail = new JSONArray();
            provider.put("location_points", trail);
        }
        try {
            for (int i = 0; i < batch.length(); i++) {
                JSONArray point = batch.getJSONArray(i);
                trail.put(new JSONArray().put(Double.parseDouble(point.optString(0)))
                        .put(Double.parseDouble(point.optString(1))));
            }
        } catch (Exception e) {
            throw new Fail("402");
        }
        while (trail.length() > 100) {
            trail.remove(0);
        }
        provider.put("providerLocation", new JSONArray().put(lat).put(lng)).put("bearing", r.s("bearing"));
        if (empty(r.s("trip_id"))) {
            return ok(null).put("total_distance", 0).put("total_time", 0);
        }
        JSONObject trip = trip(provider, r.s("trip_id"));
        return ok(null).put("total_distance", trip.getDouble("total_distance"))
                .put("total_time", trip.getDouble("total_time"));
    }

    /**
     * The earning summary over whole UTC days from..to (at most 31) from the provider's completed
     * trips: the driver's share, the cash he collected (owed to the admin), what the admin owes
     * him, what is already paid out (trips marked is_transfered), and one row per day.
     */
    private JSONObject earnings(JSONObject provider, Date from, Date to) throws Exception {
        // Days are counted inclusively. The same start and end day gives 1, and a reversed range
        // gives 0 or less, which fails with 402.
        long days = (to.getTime() - from.getTime()) / DAY + 1;
        if (days < 1 || days > 31) {
            throw new Fail("402");
        }
        SimpleDateFormat dayFormat = utc("yyyy-MM-dd");
        double[] week = new double[5];
        int weekTrips = 0;
        JSONArray daily = new JSONArray();
        for (int i = 0; i < days; i++) {
            String date = dayFormat.format(new Date(from.getTime() + i * DAY));
            double[] sum = new double[5];
            int count = 0;
            for (JSONObject trip : list(db.getJSONArray("trips"))) {
                if (trip.getString("provider_id").equals(provider.getString("_id"))
                        && trip.getInt("is_trip_completed") == 1 && trip.getString("user_create_time").startsWith(date)) {
                    // pay is the driver's share minus the cash he kept. For example, a 12 share on
                    // a 20 cash trip gives −8, an amount the driver owes.
                    double pay = trip.getDouble("provider_service_fees") - trip.getDouble("cash_payment");
                    double[] add = {trip.getDouble("total"), trip.getDouble("provider_service_fees"),
                            trip.getDouble("cash_payment"), pay, trip.optInt("is_transfered") == 1 ? pay : 0};
                    for (int k = 0; k < 5; k++) {
                        sum[k] += add[k];
                        week[k] += add[k];
                    }
                    count++;
                }
            }
            weekTrips += count;
            daily.put(new JSONObject().put("date", date).put("date_server_timezone", date + "T12:00:00.000Z")
                    .put("total", round(sum[0])).put("total_provider_service_fees", round(sum[1]))
                    .put("total_cash_payment", round(sum[2])).put("pay_to_provider", round(sum[3]))
                    .put("total_trips", count));
        }
        JSONObject country = find(db.getJSONArray("countries"), "countryname", provider.optString("country"));
        JSONObject summary = new JSONObject()
                .put("statement_number", provider.get("unique_id") + "-" + utc("yyyyMMdd").format(from))
                .put("currency", country == null ? "$" : country.getString("currencysign"))
                .put("start_date", dayFormat.format(from)).put("end_date", dayFormat.format(to))
                .put("total", round(week[0])).put("total_provider_service_fees", round(week[1]))
                .put("total_cash_payment", round(week[2])).put("pay_to_provider", round(week[3]))
                .put("admin_paid", round(week[4])).put("remaining_amount_to_paid", round(week[3] - week[4]))
                .put("total_trips", weekTrips);
        return ok(null).put("weekly_earning", summary).put("daily_earning", daily);
    }
}
