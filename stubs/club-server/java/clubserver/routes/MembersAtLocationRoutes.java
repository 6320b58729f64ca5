/*
 * Part of the club's server stand-in (see clubserver.ClubServer): who is at one of the club's
 * locations, most recently seen first. A sighting counts for activeMinutes. Names come from the
 * members (seed/account.json) or the club's roster (seed/memberdirectory.json). Data:
 * seed/membersatlocation.json; a seeded sighting gives its time as minutesAgo, turned into Unix
 * seconds when the data is first read.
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
import java.util.List;

public final class MembersAtLocationRoutes {
    private MembersAtLocationRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "clients/{cid}/membersAtLocation/{locationId}", req -> {
            JsonObject member = req.member();
            if (!req.param("cid").equals(Json.str(member, "client_id"))) {
                throw new Reply.Failure(403, "not a member of this club");
            }
            JsonObject area = req.store().area("membersatlocation");
            JsonObject location = Json.require(area.getAsJsonArray("locations"), "locationId", req.param("locationId"));
            long now = System.currentTimeMillis() / 1000;
            long since = now - area.get("activeMinutes").getAsLong() * 60;

            List<JsonObject> present = new ArrayList<>();
            synchronized (MembersAtLocationRoutes.class) {
                for (JsonElement e : location.getAsJsonArray("sightings")) {
                    JsonObject s = e.getAsJsonObject();
                    if (s.has("minutesAgo")) {
                        s.addProperty("updatedAt", now - s.remove("minutesAgo").getAsLong() * 60);
                    }
                    if (s.get("updatedAt").getAsLong() >= since) present.add(s);
                }
            }
            present.sort((a, b) -> Long.compare(b.get("updatedAt").getAsLong(), a.get("updatedAt").getAsLong()));

            JsonArray list = new JsonArray();
            for (JsonObject s : present) {
                JsonObject who = person(req, Json.str(s, "golferId"));
                if (who == null) continue;
                list.add(Json.obj("name", who.get("name").getAsString(), "avatarPath", Json.str(who, "avatarPath"),
                        "updatedAt", s.get("updatedAt").getAsLong()));
            }
            return Reply.json(list);
        });
    }

    private static JsonObject person(Req req, String golferId) {
        JsonObject m = Json.find(req.members(), "golfer_id", golferId);
        if (m == null) {
            m = Json.find(req.store().area("memberdirectory").getAsJsonArray("members"), "id", golferId);
        }
        if (m == null) return null;
        return Json.obj("name", Json.str(m, "first_name") + " " + Json.str(m, "last_name"), "avatarPath", Json.str(m, "avatar_path"));
    }
}
