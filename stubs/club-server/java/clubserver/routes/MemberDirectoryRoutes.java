/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the member directory. The club's
 * roster (members who chose to be listed), filtered by a member group, with the custom fields the
 * app asks for mapped to the slots c0..c6 in the order asked. Data: seed/memberdirectory.json.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class MemberDirectoryRoutes {
    private static final int SLOTS = 7;

    private MemberDirectoryRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "clients/{cid}/omembers", req -> Reply.json(directory(req, null, null)));
        server.route("GET", "clients/{cid}/omembers/{group}", req -> Reply.json(directory(req, req.param("group"), null)));
        server.route("GET", "clients/{cid}/omembers/{group}/{fields}",
                req -> Reply.json(directory(req, req.param("group"), req.param("fields"))));
    }

    /**
     * fields: field codes joined by '-', each optionally followed by '~' and display options, which
     * are the app's business. Unknown codes are left out of the map.
     */
    private static JsonObject directory(Req req, String group, String fields) {
        JsonObject member = req.member();
        if (!req.param("cid").equals(Json.str(member, "client_id"))) {
            throw new Reply.Failure(403, "not a member of this club");
        }
        JsonObject area = req.store().area("memberdirectory");

        JsonArray map = new JsonArray();
        if (fields != null) {
            for (String requested : fields.split("-")) {
                String code = requested.split("~")[0];
                JsonObject field = Json.find(area.getAsJsonArray("fields"), "code", code);
                if (field == null || map.size() == SLOTS || Json.find(map, "original_code", code) != null) continue;
                map.add(Json.obj("code", "c" + map.size(), "original_code", code, "name", Json.str(field, "name"),
                        "placeholder", Json.str(field, "placeholder"),
                        "searchableInDirectory", field.get("searchableInDirectory").getAsBoolean()));
            }
        }

        JsonArray raw = new JsonArray();
        for (JsonElement e : area.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("in_directory").getAsBoolean()) continue;
            if (group != null && !m.getAsJsonArray("groups").contains(new JsonPrimitive(group))) continue;
            JsonObject row = Json.obj("id", Json.str(m, "id"), "fn", Json.str(m, "first_name"), "ln", Json.str(m, "last_name"),
                    "e", Json.str(m, "email"), "p", Json.str(m, "phone"), "au", Json.str(m, "avatar_path"));
            JsonObject values = m.getAsJsonObject("fields");
            for (JsonElement f : map) {
                JsonObject slot = f.getAsJsonObject();
                row.addProperty(Json.str(slot, "code"), Json.str(values, Json.str(slot, "original_code")));
            }
            raw.add(row);
        }
        JsonObject body = new JsonObject();
        body.add("raw", raw);
        body.add("map", map);
        return body;
    }
}
