/*
 * Stand-in server for tests and local runs. The servers the app talks to cannot be had here: its own back end
 * (www.api.appointments.example, www.api.example, api.newsfeed.example, www.api.medical-records.example,
 * www.appvendor.example), the news feeds that back end hands out, Google's Places and Directions web services
 * (maps.googleapis.com) and the Play Store details page (play.google.com). This one process answers for all of
 * them on 127.0.0.1, HTTP on port 80 and HTTPS on port 443 with the self-signed key in stubs/server/keystore.p12;
 * stubs/hosts points every one of those names at it (-Djdk.net.hosts.file, see the pom's surefire argLine).
 *
 * It routes by path, whatever the host, and computes each answer from what it was sent and from its data files
 * in stubs/server/data/ (read relative to the working directory, the project root):
 *   news_links.json       the news links medical_news.php answers to MEDICAL_LIVE_NEWS
 *   feeds/                the RSS files at those links (and the enclosure images), served as they are at
 *                         /feeds/<file>; their pubDates are fixed, the app does not drop items by pubDate
 *   records.json          appointments already stored per email, so that a restore can be tested; a restore
 *                         answers every RECORD_KEYS key of each, "" for one never sent, as the back end's rows do
 *   developer_apps.json   the app list devapps.php answers to DEVELOPER_APPS; icons/ the images it names,
 *                         served at /developerapps/<image>
 *   places.json           the places of Text Search and Nearby Search, filtered by type (the query word or
 *                         types=, case-insensitive), by great-circle distance from location within radius, or by
 *                         the suburb of query=<word>+in+<suburb>
 *   play_versions.json    the version the Play Store details page shows for each package (404 for others)
 * Directions answers the great-circle distance between origin and destination.
 *
 * The back end's form (CHttpServer's and CMainActivity's): a POST body REQUEST_TYPE=REQUIRED_ITEM, split at the
 * first '=', where REQUEST_TYPE is a protocol word or <email>&<word> (the words of the app's internal_* strings).
 * As PHP fills $_POST only for a form, a body sent with another Content-Type is not read (answered 400).
 * What the app saves, profiles and appointments, is kept for the life of the process; the purchase server never
 * hands out a key. That state, and the started flag, live in system properties: Robolectric loads this class
 * once per sandbox class loader, but the ports and what was sent to them exist once per JVM.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final String DATA = "stubs/server/data/";
    private static final String KEY_STORE = "stubs/server/keystore.p12";
    private static final String PROFILE = "stubserver.profile.";
    private static final String RECORDS = "stubserver.records.";
    // The keys CPersistData.writeAllAppointmentData reads from a restored appointment.
    private static final String[] RECORD_KEYS = {"config_row_id", "doctors_or_establishment_category",
            "date_of_appointment", "date_and_time_of_appointment_in_seconds", "time_of_appointment",
            "time_of_reminder", "time_of_reminder_in_seconds", "a_day_before_date_in_seconds", "doctors_name",
            "hospital_address", "appointment_details", "remind_a_day_before_flag", "doctors_email", "doctors_phone",
            "appointment_day_notify_flag", "previous_day_notify_flag", "place_id"};

    public static void main(String[] args) throws InterruptedException {
        startOnce();
        System.out.println("Stand-in server on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
        Thread.currentThread().join();
    }

    /** Starts the HTTP and HTTPS listeners, once per JVM. */
    public static synchronized void startOnce() {
        if (System.getProperty("stubserver.started") != null) {
            return;
        }
        try {
            JSONObject seed = new JSONObject(read("records.json"));
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String email = it.next();
                System.setProperty(RECORDS + email.toLowerCase(Locale.ROOT), seed.getJSONArray(email).toString());
            }
            // Robolectric puts Conscrypt first among the JVM's providers, and the JDK's TLS classes, set up
            // once per JVM, fail on its EC parameters: set them up on the JDK's own providers.
            Provider[] providers = Security.getProviders();
            for (Provider provider : providers) {
                if (provider.getName().contains("Conscrypt")) {
                    Security.removeProvider(provider.getName());
                }
            }
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEY_STORE)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            ssl.createSSLEngine();
            SSLContext.getDefault().createSSLEngine();
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].getName().contains("Conscrypt")) {
                    Security.insertProviderAt(providers[i], i + 1);
                }
            }
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", StandInServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            System.setProperty("stubserver.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in server could not start", e);
        }
    }

    /** The profile array the stand-in received last for this email (SAVE_PROFILE, as sent), or null. */
    public static String profile(String email) {
        return System.getProperty(PROFILE + email.toLowerCase(Locale.ROOT));
    }

    /** The appointments stored for this email (a JSON array: seeds and SAVE_ALL as sent), or null. */
    public static String records(String email) {
        return System.getProperty(RECORDS + email.toLowerCase(Locale.ROOT));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.endsWith(".php")) {
                // As the back end's PHP, it reads the body as a form only when it is sent as one.
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                boolean isForm = type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded");
                String answer = form(path, isForm ? new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8) : "");
                send(exchange, answer == null ? 400 : 200, "text/html; charset=utf-8", answer == null ? "" : answer);
            } else if (path.startsWith("/feeds/")) {
                file(exchange, "feeds/", path.substring("/feeds/".length()));
            } else if (path.startsWith("/developerapps/")) {
                file(exchange, "icons/", path.substring("/developerapps/".length()));
            } else if (path.equals("/maps/api/place/textsearch/json")) {
                send(exchange, 200, "application/json; charset=utf-8", places(query, true));
            } else if (path.equals("/maps/api/place/nearbysearch/json")) {
                send(exchange, 200, "application/json; charset=utf-8", places(query, false));
            } else if (path.equals("/maps/api/directions/json")) {
                send(exchange, 200, "application/json; charset=utf-8", directions(query));
            } else if (path.equals("/store/apps/details")) {
                String version = new JSONObject(read("play_versions.json")).optString(query.get("id"), null);
                send(exchange, version == null ? 404 : 200, "text/html; charset=utf-8", version == null
                        ? "<!DOCTYPE html><html><body>Not Found</body></html>"
                        : "<!DOCTYPE html><html><head><title>Google Play</title></head><body><div class=\"details\">"
                        + "<div itemprop=\"softwareVersion\">" + version + "</div></div></body></html>");
            } else {
                send(exchange, 404, "text/plain", "");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The back end: answers one REQUEST_TYPE=REQUIRED_ITEM body, or null for a request it does not know. */
    private static String form(String path, String body) throws IOException, JSONException {
        int equals = body.indexOf('=');
        String type = equals < 0 ? body : body.substring(0, equals);
        String item = equals < 0 ? "" : body.substring(equals + 1);
        int amp = type.lastIndexOf('&');
        String email = amp < 0 ? "" : type.substring(0, amp).trim().toLowerCase(Locale.ROOT);
        switch (path + " " + type.substring(amp + 1).trim()) {
            case "/medical/medical_news.php MEDICAL_LIVE_NEWS":
                return select(new JSONArray(read("news_links.json")),
                        "uid", "news_category", "news_source", "news_link", "news_language").toString();
            case "/developerapps/devapps.php DEVELOPER_APPS":
                return select(new JSONArray(read("developer_apps.json")),
                        "uid", "name", "caption", "image", "freeorpaid", "link").toString();
            case "/medical/drapp_profile.php SAVE_PROFILE":
                System.setProperty(PROFILE + email, item);
                return "OK";
            case "/medical/drapp_profile.php GET_USER_PURCHASED_KEY":
                // The purchase server: no key for anybody, the app stays free.
                return "[]";
            case "/medical/drapprecords_new.php SAVE_ALL":
                saveRecords(email, new JSONArray(item));
                return "OK";
            case "/medical/drapprecords_new.php GET_ALL_RECORDS_FIRST_TIME":
                String stored = records(email);
                JSONArray rows = select(new JSONArray(stored == null ? "[]" : stored), RECORD_KEYS);
                if (rows.length() > 0) {
                    // The back end's table rows hold every column: a key the app never sent (a null) comes back "".
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        for (String key : RECORD_KEYS) {
                            if (!row.has(key)) {
                                row.put(key, "");
                            }
                        }
                    }
                    return rows.toString();
                }
                return stored != null || profile(email) != null ? "NO_RECORDS_FOUND" : "FRESH_REGISTRATION";
            default:
                return null;
        }
    }

    /** Adds the sent appointments to the email's stored ones; a row sent again (same config_row_id) replaces it. */
    private static synchronized void saveRecords(String email, JSONArray sent) throws JSONException {
        String stored = records(email);
        JSONArray all = stored == null ? new JSONArray() : new JSONArray(stored);
        for (int i = 0; i < sent.length(); i++) {
            JSONObject record = sent.getJSONObject(i);
            int at = all.length();
            for (int j = 0; j < all.length(); j++) {
                if (all.getJSONObject(j).optString("config_row_id").equals(record.optString("config_row_id"))) {
                    at = j;
                }
            }
            all.put(at, record);
        }
        System.setProperty(RECORDS + email, all.toString());
    }

    /** Places Text Search (text) or Nearby Search over data/places.json, in Google's JSON shape. */
    private static String places(Map<String, String> query, boolean text) throws IOException, JSONException {
        String word = text ? query.get("query") : query.get("types");
        String suburb = null;
        if (text && word != null && word.toLowerCase(Locale.ROOT).contains(" in ")) {
            int in = word.toLowerCase(Locale.ROOT).indexOf(" in ");
            suburb = word.substring(in + 4).trim();
            word = word.substring(0, in);
        }
        double[] location = query.containsKey("location") ? latLng(query.get("location")) : null;
        double radius = query.containsKey("radius") ? Double.parseDouble(query.get("radius")) : Double.MAX_VALUE;
        JSONArray places = new JSONArray(read("places.json"));
        JSONArray results = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double lat = place.getDouble("lat");
            double lng = place.getDouble("lng");
            if (word != null && !hasType(place.getJSONArray("types"), word.trim())
                    || suburb != null && !suburb.equalsIgnoreCase(place.getString("suburb"))
                    || location != null && distance(location[0], location[1], lat, lng) > radius) {
                continue;
            }
            String address = text ? "formatted_address" : "vicinity";
            results.put(new JSONObject()
                    .put("name", place.getString("name"))
                    .put(address, place.getString(address))
                    .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", lat).put("lng", lng)))
                    .put("id", place.getString("id"))
                    .put("place_id", place.getString("place_id"))
                    .put("rating", place.getDouble("rating"))
                    .put("types", place.getJSONArray("types")));
        }
        return new JSONObject().put("html_attributions", new JSONArray()).put("results", results)
                .put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").toString();
    }

    /** Directions in Google's JSON shape; the one leg's distance is the great-circle distance. */
    private static String directions(Map<String, String> query) throws JSONException {
        double[] from = latLng(query.get("origin"));
        double[] to = latLng(query.get("destination"));
        double metres = distance(from[0], from[1], to[0], to[1]);
        JSONObject distance = new JSONObject()
                .put("text", String.format(Locale.US, "%.1f km", metres / 1000)).put("value", Math.round(metres));
        JSONObject leg = new JSONObject().put("distance", distance);
        return new JSONObject().put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))))
                .put("status", "OK").toString();
    }

    /** Each object of the array with only the given keys (those it has). */
    private static JSONArray select(JSONArray array, String... keys) throws JSONException {
        JSONArray selected = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = new JSONObject();
            for (String key : keys) {
                if (array.getJSONObject(i).has(key)) {
                    object.put(key, array.getJSONObject(i).get(key));
                }
            }
            selected.put(object);
        }
        return selected;
    }

    private static boolean hasType(JSONArray types, String word) throws JSONException {
        for (int i = 0; i < types.length(); i++) {
            if (types.getString(i).equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /**
     * The query string's parameters. Where the app does not URL-encode them, a client sends non-ASCII characters as raw
     * UTF-8 bytes, which the JDK's server reads one byte per char, and a value that is not valid %-encoding is
     * taken as it is. (A raw space ends the request's URI in the JDK's server: what follows it is lost.)
     */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        if (raw != null) {
            raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (IllegalArgumentException e) {
                    value = value.replace('+', ' ');
                }
                parameters.put(equals < 0 ? pair : pair.substring(0, equals), value);
            }
        }
        return parameters;
    }

    private static void file(HttpExchange exchange, String folder, String name) throws IOException {
        File file = new File(DATA + folder + name);
        if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", "");
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/rss+xml; charset=utf-8",
                    Files.readAllBytes(file.toPath()));
        }
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA + name).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
