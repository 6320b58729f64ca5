/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the light member list the member
 * pickers page through (clients/{cid}/lmembers). Members are the account area's members plus the
 * directory-only members of seed/members.json; member groups (groupId) come from that seed too.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class MembersRoutes {
    private MembersRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "clients/{cid}/lmembers", req -> {
            JsonObject me = req.member();
            if (!req.param("cid").equals(Json.str(me, "client_id"))) return Reply.status(404, "no such club");
            int page = Math.max(1, intQuery(req, "page", 1));
            int pageSize = Math.max(1, intQuery(req, "pageSize", 100));
            String search = req.query("searchQuery") == null ? "" : req.query("searchQuery").trim().toLowerCase(Locale.ROOT);
            int groupId = intQuery(req, "groupId", 0);
            List<String> golferIds = req.query("golferIds") == null || req.query("golferIds").isEmpty()
                    ? null : Arrays.asList(req.query("golferIds").split(","));
            boolean requireInDirectory = !"false".equals(req.query("requireInDirectory"));
            boolean excludeGolfer = !"false".equals(req.query("excludeGolfer"));
            JsonArray groupGolfers = groupId > 0 ? memberGroup(req, groupId) : null;

            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : all(req)) {
                String id = Json.str(m, "id");
                String name = (Json.str(m, "fn") + " " + Json.str(m, "ln")).toLowerCase(Locale.ROOT);
                if (golferIds != null && !golferIds.contains(id)) continue;
                if (groupGolfers != null && !contains(groupGolfers, id)) continue;
                if (requireInDirectory && !m.get("in_directory").getAsBoolean()) continue;
                if (excludeGolfer && id.equals(Json.str(me, "golfer_id"))) continue;
                if (!search.isEmpty() && !name.contains(search) && !String.valueOf(Json.str(m, "mn")).toLowerCase(Locale.ROOT).contains(search)) continue;
                found.add(m);
            }
            found.sort(Comparator.comparing((JsonObject m) -> Json.str(m, "ln")).thenComparing(m -> Json.str(m, "fn")));
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
                JsonObject m = found.get(i);
                out.add(Json.obj("id", m.get("id").getAsInt(), "fn", Json.str(m, "fn"), "ln", Json.str(m, "ln"),
                        "mn", Json.str(m, "mn"), "ap", Json.str(m, "ap")));
            }
            return Reply.json(out);
        });
    }

    /** Every member of the club in the light form {id, fn, ln, mn, ap, in_directory}. */
    static List<JsonObject> all(Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : req.members()) {
            JsonObject a = e.getAsJsonObject();
            list.add(Json.obj("id", a.get("golfer_id").getAsInt(), "fn", Json.str(a, "first_name"), "ln", Json.str(a, "last_name"),
                    "mn", Json.str(a, "member_number"), "ap", Json.str(a, "avatar_path"), "in_directory", true));
        }
        for (JsonElement e : req.store().area("members").getAsJsonArray("members")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** An id for a new member: past every id of all three lists (with the directory's roster), so that it names no one else. */
    static int nextGolferId(Req req) {
        return Math.max(Math.max(Json.nextId(req.members(), "golfer_id"),
                Json.nextId(req.store().area("members").getAsJsonArray("members"), "id")),
                Json.nextId(req.store().area("memberdirectory").getAsJsonArray("members"), "id"));
    }

    /** One member in the light form, or null. */
    static JsonObject find(Req req, Object golferId) {
        for (JsonObject m : all(req)) {
            if (Json.str(m, "id").equals(String.valueOf(golferId))) return m;
        }
        return null;
    }

    private static JsonArray memberGroup(Req req, int groupId) {
        JsonObject group = Json.find(req.store().area("members").getAsJsonArray("member_groups"), "id", groupId);
        return group == null ? new JsonArray() : group.getAsJsonArray("golfer_ids");
    }

    private static boolean contains(JsonArray ids, String id) {
        for (JsonElement e : ids) {
            if (e.getAsString().equals(id)) return true;
        }
        return false;
    }

    private static int intQuery(Req req, String name, int fallback) {
        String v = req.query(name);
        try {
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Reply.Failure(400, name + " is not a number");
        }
    }
}
