/*
 * Part of the club's server stand-in (see clubserver.ClubServer): where members are. The app
 * reports entering and leaving the club's zones (golfers/{id}/location) and checks the member in
 * and out (golfers/{id}/check_in, check_out). Data: seed/location.json. Being seen at a location
 * also shows in the areas that list who is where: the "presence" of seed/watc.json (who's at the
 * club) and the "sightings" of seed/membersatlocation.json (same location ids).
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class LocationRoutes {
    private LocationRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("POST", "golfers/{id}/check_in", req -> {
            int memberId = AccountRoutes.self(req).get("golfer_id").getAsInt();
            JsonObject location = location(req, Json.str(req.json(), "location_code"));
            if (location == null) return Reply.status(404, "no such location");
            String code = Json.str(location, "code");
            JsonArray checkIns = area(req).getAsJsonArray("check_ins");
            for (JsonElement e : checkIns) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("golfer_id").getAsInt() == memberId && code.equals(Json.str(c, "location_code"))
                        && c.get("checked_out_at").getAsLong() == 0) {
                    return Reply.json(Json.obj("success", true, "status", "already checked in"));
                }
            }
            checkIns.add(Json.obj("check_in_id", Json.nextId(checkIns, "check_in_id"), "golfer_id", memberId,
                    "location_code", code, "location_id", location.get("location_id").getAsInt(),
                    "checked_in_at", System.currentTimeMillis() / 1000, "checked_out_at", 0));
            seen(req, memberId, location, "checkin");
            return Reply.json(Json.obj("success", true, "status", "checked in"));
        });
        server.route("GET", "golfers/{id}/check_out", req -> {
            int memberId = AccountRoutes.self(req).get("golfer_id").getAsInt();
            JsonArray mine = new JsonArray();
            for (JsonElement e : area(req).getAsJsonArray("check_ins")) {
                if (e.getAsJsonObject().get("golfer_id").getAsInt() == memberId) mine.add(e);
            }
            return Reply.json(mine);
        });
        server.route("PUT", "golfers/{id}/check_out/{cid}", req -> {
            int memberId = AccountRoutes.self(req).get("golfer_id").getAsInt();
            JsonObject c = Json.require(area(req).getAsJsonArray("check_ins"), "check_in_id", req.param("cid"));
            if (c.get("golfer_id").getAsInt() != memberId) return Reply.status(404, "not found");
            if (c.get("checked_out_at").getAsLong() != 0) return Reply.status(409, "already checked out");
            c.addProperty("checked_out_at", System.currentTimeMillis() / 1000);
            gone(req, memberId, location(req, Json.str(c, "location_code")));
            return Reply.json(Json.obj("success", true, "status", "checked out"));
        });
        server.route("POST", "golfers/{id}/location", req -> report(req, true));
        server.route("PUT", "golfers/{id}/location", req -> report(req, false));
    }

    private static Reply report(Req req, boolean entering) {
        int memberId = AccountRoutes.self(req).get("golfer_id").getAsInt();
        JsonObject body = req.json();
        JsonObject location = location(req, Json.str(body, "code"));
        if (location == null) return Reply.status(404, "no such location");
        JsonObject r = Json.obj("golfer_id", memberId, "code", Json.str(location, "code"), "entering", entering, "at", System.currentTimeMillis() / 1000);
        for (String f : new String[]{"latitude", "longitude", "accuracy"}) {
            if (body.has(f)) r.add(f, body.get(f));
        }
        area(req).getAsJsonArray("location_reports").add(r);
        if (entering) {
            seen(req, memberId, location, "location");
        } else {
            gone(req, memberId, location);
        }
        return Reply.ok();
    }

    /** The location with this code (any case), or null. */
    private static JsonObject location(Req req, String code) {
        if (code == null) return null;
        for (JsonElement e : area(req).getAsJsonArray("locations")) {
            if (Json.str(e.getAsJsonObject(), "code").equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The member is at the location now: who's at the club and members at the location show it. */
    private static void seen(Req req, int memberId, JsonObject location, String source) {
        long now = System.currentTimeMillis() / 1000;
        JsonArray presence = req.store().area("watc").getAsJsonArray("presence");
        if (presence != null) {
            JsonObject p = Json.find(presence, "golfer_id", memberId);
            if (p != null) presence.remove(p);
            presence.add(Json.obj("golfer_id", memberId, "location", Json.str(location, "code"), "source", source, "seenAt", now));
        }
        JsonArray places = req.store().area("membersatlocation").getAsJsonArray("locations");
        JsonObject place = places == null ? null : Json.find(places, "locationId", location.get("location_id"));
        if (place != null) {
            synchronized (MembersAtLocationRoutes.class) {
                JsonArray sightings = place.getAsJsonArray("sightings");
                JsonObject s = Json.find(sightings, "golferId", memberId);
                if (s != null) sightings.remove(s);
                sightings.add(Json.obj("golferId", String.valueOf(memberId), "updatedAt", now));
            }
        }
    }

    /** The member has left the location. */
    private static void gone(Req req, int memberId, JsonObject location) {
        if (location == null) return;
        JsonArray presence = req.store().area("watc").getAsJsonArray("presence");
        JsonObject p = presence == null ? null : Json.find(presence, "golfer_id", memberId);
        if (p != null && Json.str(location, "code").equalsIgnoreCase(Json.str(p, "location"))) presence.remove(p);
        JsonArray places = req.store().area("membersatlocation").getAsJsonArray("locations");
        JsonObject place = places == null ? null : Json.find(places, "locationId", location.get("location_id"));
        if (place != null) {
            synchronized (MembersAtLocationRoutes.class) {
                JsonObject s = Json.find(place.getAsJsonArray("sightings"), "golferId", memberId);
                if (s != null) place.getAsJsonArray("sightings").remove(s);
            }
        }
    }

    private static JsonObject area(Req req) {
        return req.store().area("location");
    }
}
