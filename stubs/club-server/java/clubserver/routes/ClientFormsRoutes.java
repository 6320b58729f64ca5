/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the club's forms and the
 * members' responses. A response (the signed multipart clients/{cid}/communicate with a "data"
 * part naming the form) is checked against the form's required fields and kept; its id is what
 * activity signups with a registration form ask for. Data: seed/clientforms.json.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public final class ClientFormsRoutes {
    private ClientFormsRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "clients/{cid}/form/{code}", req -> {
            sameClub(req);
            JsonObject form = Json.require(forms(req), "form_code", req.param("code")).deepCopy();
            form.remove("action");
            JsonArray list = new JsonArray();
            list.add(form);
            return Reply.json(list);
        });
        // Registered first by the communicate area, which hands form responses to submit().
        server.route("POST", "clients/{cid}/communicate", ClientFormsRoutes::submit);
    }

    /**
     * A form response: parts subject, with, message, data ({form_code, form: [{display, key,
     * value}]}) and an optional picture. Refused when a required field is empty.
     */
    public static Reply submit(Req req) {
        JsonObject member = sameClub(req);
        Req.Part data = req.part("data");
        if (data == null) return Reply.status(400, "no form data");
        JsonObject sent = JsonParser.parseString(data.text()).getAsJsonObject();
        JsonObject form = Json.require(forms(req), "form_code", Json.str(sent, "form_code"));
        if (!form.get("available").getAsBoolean()) return Reply.status(409, "the form is not available");

        Map<String, String> values = new HashMap<>();
        if (sent.has("form")) {
            for (JsonElement e : sent.getAsJsonArray("form")) {
                values.put(Json.str(e.getAsJsonObject(), "key"), Json.str(e.getAsJsonObject(), "value"));
            }
        }
        Req.Part picture = req.part("picture");
        for (String spec : Json.str(form, "form_config").split("\\|")) {
            String[] f = spec.split("~");
            String type = f[0];
            String title = f.length > 1 ? f[1] : "";
            if (!required(type, f)) continue;
            boolean given = type.equals("photo")
                    ? picture != null && picture.data.length > 0
                    : values.get(key(title)) != null && !values.get(key(title)).trim().isEmpty();
            if (!given) return Reply.status(400, (title.isEmpty() ? "a field" : title) + " is required");
        }

        JsonArray responses = area(req).getAsJsonArray("responses");
        int id = Json.nextId(responses, "client_form_response_id");
        responses.add(Json.obj("client_form_response_id", id, "form_code", Json.str(form, "form_code"),
                "golfer_id", Json.str(member, "golfer_id"),
                "subject", text(req, "subject"), "with", text(req, "with"), "message", text(req, "message"),
                "form", sent.get("form"), "picture_bytes", picture == null ? 0 : picture.data.length));

        String action = Json.str(form, "action");
        if ("refresh_groups".equals(action)) {
            String group = "|" + Json.str(form, "group_code") + "|";
            String groups = Json.str(member, "group_list");
            if (groups == null || groups.isEmpty()) groups = "|";
            if (!groups.contains(group)) member.addProperty("group_list", groups + group.substring(1));
        }
        return Reply.json(Json.obj("success", true, "client_form_response_id", id, "action", action));
    }

    /**
     * Whether a message to clients/{cid}/communicate is a form response: a multipart "data" part
     * naming a form (the communicate area hands those over).
     */
    public static boolean isFormResponse(Req req) {
        Req.Part data = req.part("data");
        if (data == null) return false;
        try {
            return JsonParser.parseString(data.text()).getAsJsonObject().has("form_code");
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A kept response by its id, or null. */
    static JsonObject response(Req req, String id) {
        return Json.find(area(req).getAsJsonArray("responses"), "client_form_response_id", id);
    }

    /** Where the required flag sits for each element type (as ClientFormElement reads it). */
    private static boolean required(String type, String[] f) {
        int at;
        switch (type) {
            case "photo": at = 2; break;
            case "textbox":
            case "textarea": at = 3; break;
            case "picker":
            case "members": at = 4; break;
            case "datepicker": at = 5; break;
            case "timepicker2": at = 6; break;
            default: return false;
        }
        return f.length > at && f[at].equalsIgnoreCase("required");
    }

    private static String key(String title) {
        return title.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
    }

    private static String text(Req req, String part) {
        Req.Part p = req.part(part);
        return p == null ? null : p.text();
    }

    /** The signed member, who must belong to the club the path names. */
    private static JsonObject sameClub(Req req) {
        JsonObject member = req.member();
        if (!req.param("cid").equals(Json.str(member, "client_id"))) throw new Reply.Failure(404, "no such club");
        return member;
    }

    private static JsonArray forms(Req req) {
        return area(req).getAsJsonArray("forms");
    }

    private static JsonObject area(Req req) {
        return req.store().area("clientforms");
    }
}
