// Stand-in for the app's server (the busapp services, which cannot be had): in memory, seeded from stubs/seed.json.
package busapp;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusAppServer {
    private static final String PREFIX = "/busapp/services/";
    private static final String NOT_REGISTERED = "This mobile number is not registered";
    private final HttpServer http;
    private final String base;
    private final JsonObject seed;
    private final Path seedDir;
    private final Map<String, JsonObject> guardians = new HashMap<>();
    private final Map<String, JsonObject> students = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Map<String, String>> emergency = new ArrayList<>();
    private final List<Map<String, String>> addOns = new ArrayList<>();
    private final List<Map<String, String>> roasters = new ArrayList<>();
    private final List<Map<String, String>> comments = new ArrayList<>();
    private final List<Map<String, String>> changeRequests = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private BusAppServer(int port, String seedPath) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        seed = new Gson().fromJson(text, JsonObject.class);
        seedDir = Paths.get(seedPath).toAbsolutePath().getParent();
        for (JsonElement g : seed.getAsJsonArray("guardians")) guardians.put(str(g.getAsJsonObject(), "mobile"), g.getAsJsonObject());
        for (JsonElement s : seed.getAsJsonArray("students")) students.put(str(s.getAsJsonObject(), "id"), s.getAsJsonObject());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
    }

    public static BusAppServer start(int port, String seedPath) throws IOException {
        BusAppServer server = new BusAppServer(port, seedPath);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String sentOtp(String mobile) {
        return otps.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port, args.length > 1 ? args[1] : "stubs/seed.json");
        System.out.println("BusAppServer listening on http://127.0.0.1:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Path picture = picture(path);
            if (picture != null) {
                send(exchange, URLConnection.guessContentTypeFromName(picture.toString()), Files.readAllBytes(picture));
                return;
            }
            JsonObject answer = path.startsWith(PREFIX) ? answer(path.substring(PREFIX.length()), form(exchange.getRequestBody())) : null;
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
    }

    /** The file, beside the seed, of the seeded student whose picture address this is; null when there is none. */
    private Path picture(String path) {
        for (JsonObject s : students.values()) {
            Path file = seedDir.resolve(str(s, "imageUrl"));
            if (path.equals("/busapp/" + str(s, "imageUrl")) && Files.isRegularFile(file)) return file;
        }
        return null;
    }

    private JsonObject answer(String name, Map<String, String> f) {
        String mobile, studentId = v(f, "student_id");
        JsonObject o;
        JsonArray list = new JsonArray();
        switch (name) {
            case "getListByParent":
                o = new JsonObject();
                o.addProperty("status", known(v(f, "mobile")));
                o.addProperty("msg", known(v(f, "mobile")) ? "Guardian found" : NOT_REGISTERED);
                return o;
            case "getotp":
                mobile = v(f, "mobileno");
                String code = "";
                if (known(mobile)) {
                    code = String.format("%06d", random.nextInt(1000000));
                    otps.put(mobile, code);
                    System.out.println("OTP for " + mobile + ": " + code);
                }
                o = new JsonObject();
                o.addProperty("status", known(mobile));
                o.addProperty("msg", known(mobile) ? "OTP sent" : NOT_REGISTERED);
                o.addProperty("data", code);
                return o;
            case "savetoken":
                mobile = v(f, "guardian_mobile");
                if (!known(mobile)) return result(false, NOT_REGISTERED);
                tokens.put(mobile, v(f, "token"));
                return result(true, "Token saved");
            case "drawablelist":
                mobile = v(f, "mobile");
                if (!known(mobile)) return result(false, "No students found");
                Map<String, JsonObject> found = new LinkedHashMap<>();
                for (JsonObject s : students.values())
                    if (mobile.equals(str(s, "guardianMobile"))) found.put(str(s, "id"), student(s, ""));
                for (Map<String, String> a : addOns)
                    if (mobile.equals(a.get("mobile")) && !found.containsKey(a.get("student_id")))
                        found.put(a.get("student_id"), student(students.get(a.get("student_id")), "add_on"));
                for (JsonObject s : found.values()) list.add(s);
                return result(true, "", "students", list);
            case "plogout":
                tokens.remove(v(f, "guardian_mobile"));
                return result(true, "Logged out");
            case "addcomment":
                if (v(f, "message").isEmpty()) return result(false, "Please enter your message");
                if (!known(v(f, "guardian_mobile"))) return result(false, NOT_REGISTERED);
                comments.add(f);
                return result(true, "Thank you for your feedback");
            case "legal":
                o = new JsonObject();
                o.addProperty("content", str(seed, "legal"));
                return result(true, "", "data", o);
            case "listbystudent":
                if (!students.containsKey(studentId)) return result(false, "Student not found");
                JsonObject g = guardians.get(str(students.get(studentId), "guardianMobile"));
                o = new JsonObject();
                for (String k : new String[]{"fatherName", "mobile", "email", "address"}) o.addProperty(k, g == null ? "" : str(g, k));
                o.addProperty("addOnUserCount", String.valueOf(ofStudent(addOns, studentId).size()));
                o.addProperty("emergencyNumber", String.valueOf(ofStudent(emergency, studentId).size()));
                return result(true, "", "data", o);
            case "listemergency":
            case "listGaurdian":
                boolean contacts = name.equals("listemergency");
                for (Map<String, String> c : ofStudent(contacts ? emergency : addOns, studentId)) {
                    o = new JsonObject();
                    o.addProperty("name", c.get("name"));
                    o.addProperty("mobile", c.get("mobile"));
                    list.add(o);
                }
                return result(list.size() > 0, list.size() > 0 ? "" : contacts ? "No emergency contact found" : "No add-on guardian found",
                        contacts ? "contacts" : "users", list);
            case "addemergency":
            case "addGaurdian":
                if (!students.containsKey(studentId)) return result(false, "Student not found");
                if (v(f, "name").isEmpty()) return result(false, "Please enter a name");
                if (!v(f, "mobile").matches("\\d{10}")) return result(false, "Please enter a 10-digit mobile number");
                f.put("name", v(f, "name"));
                f.put("mobile", v(f, "mobile"));
                if (name.equals("addemergency")) emergency.add(f); else addOns.add(f);
                return result(true, name.equals("addemergency") ? "Emergency contact saved" : "Add-on guardian saved");
            case "addroaster":
                if (!students.containsKey(studentId)) return result(false, "Student not found");
                if (!v(f, "date_from").matches("\\d{1,18}") || !v(f, "date_to").matches("\\d{1,18}")) return result(false, "Invalid dates");
                if (Long.parseLong(v(f, "date_to")) < Long.parseLong(v(f, "date_from")))
                    return result(false, "The end date is before the start date");
                roasters.add(0, f);
                return result(true, "Roaster saved");
            case "listroaster":
                for (Map<String, String> r : roasters) {
                    if (!v(r, "guardian_mobile").equals(v(f, "guardian_mobile"))) continue;
                    o = new JsonObject();
                    o.addProperty("studentId", v(r, "student_id"));
                    o.addProperty("cancellationType", v(r, "cancellation_type"));
                    o.addProperty("dateFrom", v(r, "date_from"));
                    o.addProperty("dateTo", v(r, "date_to"));
                    o.addProperty("description", v(r, "description"));
                    list.add(o);
                }
                return result(list.size() > 0, list.size() > 0 ? "" : "No roaster found", "roasters", list);
            case "changerequest":
                if (v(f, "request").isEmpty()) return result(false, "Please enter your request");
                if (!students.containsKey(studentId)) return result(false, "Student not found");
                changeRequests.add(f);
                return result(true, "Change request sent");
            case "helpline":
                return result(true, "", "data", seed.getAsJsonObject("helpLine").deepCopy());
            default:
                return null;
        }
    }

    private boolean known(String mobile) {
        if (guardians.containsKey(mobile)) return true;
        for (Map<String, String> a : addOns) if (a.get("mobile").equals(mobile)) return true;
        return false;
    }

    private JsonObject student(JsonObject s, String userRole) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(s, "id"));
        o.addProperty("name", str(s, "name"));
        o.addProperty("imageUrl", base + "busapp/" + str(s, "imageUrl"));
        o.addProperty("detailOne", str(s, "detailOne"));
        o.addProperty("detailTwo", str(s, "detailTwo"));
        o.addProperty("userRole", userRole);
        return o;
    }

    private static List<Map<String, String>> ofStudent(List<Map<String, String>> items, String studentId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : items) if (v(m, "student_id").equals(studentId)) out.add(m);
        return out;
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject result(boolean success, String message, String key, JsonElement value) {
        JsonObject o = result(success, message);
        o.add(key, value);
        return o;
    }

    private static String v(Map<String, String> f, String key) {
        String value = f.get(key);
        return value == null ? "" : value.trim();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(buffer.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            fields.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return fields;
    }
}
