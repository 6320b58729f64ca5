/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the club's web pages, its
 * documents (PDF, made from the seed's text), its event calendar files (.ics) and images, and a
 * signed site with a login form for the web view's stored-credentials sign-in. Data:
 * seed/web.json, the images in seed/images/.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class WebRoutes {
    private WebRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "web/{page}", req -> {
            JsonObject pages = area(req).getAsJsonObject("pages");
            String page = Json.str(pages, req.param("page"));
            if (page == null) return Reply.status(404, "no page " + req.param("page"));
            return Reply.content("text/html", page);
        });
        server.route("GET", "web/documents/{name}", req -> {
            JsonObject doc = Json.require(area(req).getAsJsonArray("documents"), "name", req.param("name"));
            List<String> lines = new ArrayList<>();
            for (JsonElement e : doc.getAsJsonArray("lines")) lines.add(e.getAsString());
            return Reply.content("application/pdf", pdf(Json.str(doc, "title"), lines));
        });
        server.route("GET", "web/events/{name}", req -> {
            JsonObject event = Json.require(area(req).getAsJsonArray("events"), "name", req.param("name"));
            return Reply.content("text/calendar", ics(event));
        });
        server.route("GET", "web/photos/{name}", req -> image(req, req.param("name")));
        server.route("GET", "images/{name}", req -> image(req, req.param("name")));

        // The signed site: a login form; posting the right user name and password opens a
        // session (a cookie) that the account page asks for.
        server.route("GET", "web/site/login", req -> Reply.content("text/html", Json.str(site(req), "login_page")));
        server.route("POST", "web/site/session", req -> {
            String form = req.body();
            String user = formValue(form, "username"), password = formValue(form, "password");
            JsonObject account = Json.find(site(req).getAsJsonArray("accounts"), "username", user);
            if (account == null || !Json.str(account, "password").equals(password)) {
                return Reply.status(401, "wrong user name or password");
            }
            String session = UUID.randomUUID().toString();
            JsonArray sessions = site(req).has("sessions") ? site(req).getAsJsonArray("sessions") : new JsonArray();
            sessions.add(Json.obj("session", session, "username", user));
            site(req).add("sessions", sessions);
            return Reply.json(Json.obj("session", session));
        });
        server.route("GET", "web/site/account", req -> {
            String cookie = req.header("Cookie");
            String session = cookie == null ? null : cookie.replaceAll(".*site_session=([^;,]*).*", "$1");
            JsonObject s = site(req).has("sessions") ? Json.find(site(req).getAsJsonArray("sessions"), "session", session) : null;
            if (s == null) return Reply.status(403, "sign in first");
            return Reply.content("text/html", "<html><body><h1>Welcome, " + Json.str(s, "username") + "</h1></body></html>");
        });
    }

    /** An image of seed/images/. */
    static Reply image(clubserver.Req req, String name) throws IOException {
        byte[] png = req.store().file("images", name);
        return png == null ? Reply.status(404, "no image " + name) : Reply.content("image/png", png);
    }

    private static JsonObject area(clubserver.Req req) {
        return req.store().area("web");
    }

    private static JsonObject site(clubserver.Req req) {
        return area(req).getAsJsonObject("site");
    }

    private static String formValue(String form, String name) throws Exception {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }

    /** One event as an iCalendar file. */
    static String ics(JsonObject event) {
        return String.join("\r\n",
                "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//Club//Events//EN",
                "BEGIN:VEVENT",
                "UID:" + Json.str(event, "name") + "@club.test",
                "DTSTAMP:" + Json.str(event, "start"),
                "DTSTART:" + Json.str(event, "start"),
                "DTEND:" + Json.str(event, "end"),
                "SUMMARY:" + Json.str(event, "summary"),
                "DESCRIPTION:" + Json.str(event, "description"),
                "LOCATION:" + Json.str(event, "location"),
                "END:VEVENT", "END:VCALENDAR", "");
    }

    /** A one-page PDF (plain ASCII, so it travels as text) showing the title and lines. */
    static String pdf(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 72 720 Td (" + escape(title) + ") Tj /F1 12 Tf");
        for (String line : lines) text.append(" 0 -24 Td (").append(escape(line)).append(") Tj");
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.toString().getBytes(StandardCharsets.US_ASCII).length;
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString();
    }

    private static String escape(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
