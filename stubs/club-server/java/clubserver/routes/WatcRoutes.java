/*
 * Part of the club's server stand-in (see clubserver.ClubServer): who's at the club. Members are
 * seen at the club's locations by its beacons or by checking in; a sighting counts for
 * activeMinutes, as in MembersAtLocationRoutes. The member's friends (FriendsRoutes) who are now
 * at the asked locations are listed. Data: seed/watc.json; a seeded sighting gives its time as
 * minutesAgo, turned into Unix seconds when the data is first read.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class WatcRoutes {
    private WatcRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "golfers/{id}/friendships/locations", req -> {
            JsonObject me = AccountRoutes.self(req);
            String codes = req.query("codes") == null ? "" : req.query("codes").trim();
            List<String> wanted = codes.isEmpty() ? null : Arrays.asList(codes.split("[|,]"));
            boolean checkins = "true".equals(req.query("checkins"));
            JsonObject area = req.store().area("watc");
            long now = System.currentTimeMillis() / 1000;
            long since = now - area.get("activeMinutes").getAsLong() * 60;
            for (JsonElement e : area.getAsJsonArray("presence")) {
                JsonObject p = e.getAsJsonObject();
                if (p.has("minutesAgo")) p.addProperty("seenAt", now - p.remove("minutesAgo").getAsLong() * 60);
            }
            List<JsonObject> friends = FriendsRoutes.friendsOf(req, Json.str(me, "golfer_id"));
            JsonArray atClub = new JsonArray();
            for (JsonObject friend : friends) {
                for (JsonElement e : area.getAsJsonArray("presence")) {
                    JsonObject p = e.getAsJsonObject();
                    if (!Json.str(p, "golfer_id").equals(Json.str(friend, "golferId"))) continue;
                    if (p.get("seenAt").getAsLong() < since) continue;
                    if (wanted != null && wanted.stream().noneMatch(c -> c.trim().equalsIgnoreCase(Json.str(p, "location")))) continue;
                    if ("checkin".equals(Json.str(p, "source")) && !checkins) continue;
                    JsonObject location = Json.find(area.getAsJsonArray("locations"), "code", Json.str(p, "location"));
                    JsonObject row = friend.deepCopy();
                    row.addProperty("locationName", location == null ? Json.str(p, "location") : Json.str(location, "name"));
                    row.addProperty("lastSeenLocal", new SimpleDateFormat("h:mm a", Locale.US).format(new Date(p.get("seenAt").getAsLong() * 1000)));
                    atClub.add(row);
                    break;
                }
            }
            return Reply.json(Json.obj("totalFriendshipCount", friends.size(), "mutual", atClub));
        });
    }
}
