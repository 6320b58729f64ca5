/*
 * Part of the club's server stand-in (see ClubServer): one request, with its path and query
 * parameters, its body, and the signed member (the app's API_KEY_ID / API_SIGNATURE headers are
 * checked against the member's salt the way the app computes them).
 */
package clubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the query into a map when constructed, where a repeated key keeps its last value and a key
 * without = gets an empty one, and reads the whole body into bytes up front so that body, json and
 * part can each read it again. member() accepts a signature equal to the Base64 HMAC-SHA1, keyed
 * by the member's salt, of these joined by newlines: the method, "http", the Host without its
 * port, the path with either the raw query or the decoded one with spaces as %20, and either an
 * empty or the full body.
 */
public final class Req {
    public final String method;
    public final Map<String, String> params;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final byte[] bodyBytes;
    private final HttpExchange exchange;
    private final Store store;
    private Map<String, Part> parts;

    Req(HttpExchange exchange, Map<String, String> params, Store store) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.params = params;
        this.store = store;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                query.put(k, v);
            }
        }
        bodyBytes = readAll(exchange.getRequestBody());
    }

    public String param(String name) {
        return params.get(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String body() {
        return new String(bodyBytes, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object (an empty one when there is no body). */
    public JsonObject json() {
        String b = body().trim();
        return b.isEmpty() ? new JsonObject() : JsonParser.parseString(b).getAsJsonObject();
    }

    public JsonElement jsonElement() {
        return JsonParser.parseString(body());
    }

    public Store store() {
        return store;
    }

    /** The members of the club (the account area's seed). */
    public JsonArray members() {
        return store.area("account").getAsJsonArray("members");
    }

    /**
     * The member who signed this request; ends it with 403 when the signature headers are missing,
     * name no member, or do not match the member's salt.
     */
    public JsonObject member() {
        String keyId = header("API_KEY_ID");
        String signature = header("API_SIGNATURE");
        if (keyId == null || signature == null) throw new Reply.Failure(403, "unsigned request");
        JsonObject member = Json.find(members(), "golfer_id", keyId);
        if (member == null) throw new Reply.Failure(403, "unknown member");
        String salt = Json.str(member, "salt");
        String host = header("Host");
        if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String decodedQuery = exchange.getRequestURI().getQuery();
        String given = signature.replaceAll("\\s", "");
        for (String q : new String[]{rawQuery, decodedQuery == null ? null : decodedQuery.replace(" ", "%20")}) {
            String p = q == null || q.isEmpty() ? path : path + "?" + q;
            for (String b : new String[]{"", body()}) {
                String toSign = String.join("\n", method, "http", host, p, b);
                if (hmac(toSign, salt).equals(given)) return member;
            }
        }
        throw new Reply.Failure(403, "bad signature");
    }

    /** The signed member's id. */
    public String memberId() {
        return Json.str(member(), "golfer_id");
    }

    /** A part of a multipart/form-data body, or null. */
    public Part part(String name) {
        if (parts == null) parts = Multipart.parse(header("Content-Type"), bodyBytes);
        return parts.get(name);
    }

    public static final class Part {
        public final String filename;
        public final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static String hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
