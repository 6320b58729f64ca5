/*
 * Part of the club's server stand-in (see clubserver.ClubServer): where members are. The app
 * reports entering and leaving the club's zones (golfers/{id}/location) and checks the member in
 * and out (golfers/{id}/check_in, check_out). Data: seed/location.json; "check_ins" with
 * checked_out_at 0 are the members at a location now (for the areas that list them).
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
            String code = Json.str(req.json(), "location_code");
            JsonObject location = code == null ? null : Json.find(area(req).getAsJsonArray("locations"), "code", code);
            if (location == null) return Reply.status(404, "no such location: " + code);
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
            return Reply.json(Json.obj("success", true, "status", "checked out"));
        });
        server.route("POST", "golfers/{id}/location", req -> report(req, true));
        server.route("PUT", "golfers/{id}/location", req -> report(req, false));
    }

    private static Reply report(Req req, boolean entering) {
        int memberId = AccountRoutes.self(req).get("golfer_id").getAsInt();
        JsonObject body = req.json();
        String code = Json.str(body, "code");
        if (code == null || Json.find(area(req).getAsJsonArray("locations"), "code", code) == null) {
            return Reply.status(404, "no such location: " + code);
        }
        JsonObject r = Json.obj("golfer_id", memberId, "code", code, "entering", entering, "at", System.currentTimeMillis() / 1000);
        for (String f : new String[]{"latitude", "longitude", "accuracy"}) {
            if (body.has(f)) r.add(f, body.get(f));
        }
        area(req).getAsJsonArray("location_reports").add(r);
        return Reply.ok();
    }

    private static JsonObject area(Req req) {
        return req.store().area("location");
    }
}
