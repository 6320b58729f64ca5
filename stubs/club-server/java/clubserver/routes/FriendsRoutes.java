/*
 * Part of the club's server stand-in (see clubserver.ClubServer): friendships between members.
 * A request is pending until the other member answers; accepting makes a two-person chat group
 * (GroupsRoutes.createAdHoc). Data: seed/friends.json.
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

public final class FriendsRoutes {
    private FriendsRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "golfers/{id}/friendships", req -> {
            JsonObject me = AccountRoutes.self(req);
            String myId = Json.str(me, "golfer_id");
            JsonArray mutual = new JsonArray();
            JsonArray requests = new JsonArray();
            for (JsonObject f : friendships(req)) {
                if ("accepted".equals(Json.str(f, "status")) && involves(f, myId)) mutual.add(render(req, f, myId));
                if ("pending".equals(Json.str(f, "status")) && Json.str(f, "addressee").equals(myId)) requests.add(render(req, f, myId));
            }
            return Reply.json(Json.obj("totalFriendshipCount", mutual.size(), "mutual", mutual, "requests", requests));
        });
        server.route("POST", "golfers/{id}/friendships/{friendId}", req -> {
            JsonObject me = AccountRoutes.self(req);
            String myId = Json.str(me, "golfer_id");
            String friendId = req.param("friendId");
            if (friendId.equals(myId) || MembersRoutes.find(req, friendId) == null) return Reply.status(404, "no such member");
            for (JsonObject f : friendships(req)) {
                if (involves(f, myId) && involves(f, friendId) && !"declined".equals(Json.str(f, "status"))) {
                    return Reply.status(409, "already friends or requested");
                }
            }
            JsonArray all = req.store().area("friends").getAsJsonArray("friendships");
            all.add(Json.obj("friendshipId", Json.nextId(all, "friendshipId"), "requester", Integer.parseInt(myId),
                    "addressee", Integer.parseInt(friendId), "status", "pending"));
            return Reply.ok();
        });
        server.route("PUT", "golfers/{id}/friendships/{fid}/answer", req -> {
            JsonObject me = AccountRoutes.self(req);
            JsonObject f = Json.require(req.store().area("friends").getAsJsonArray("friendships"), "friendshipId", req.param("fid"));
            if (!Json.str(f, "addressee").equals(Json.str(me, "golfer_id")) || !"pending".equals(Json.str(f, "status"))) {
                return Reply.status(404, "no request to answer");
            }
            if ("true".equals(req.query("accept"))) {
                f.addProperty("status", "accepted");
                f.addProperty("socialGroupId", GroupsRoutes.createAdHoc(req, f.get("requester").getAsInt(), f.get("addressee").getAsInt()));
            } else {
                f.addProperty("status", "declined");
            }
            return Reply.ok();
        });
    }

    /** The member's accepted friends' golfer ids with their friendship (used by WatcRoutes). */
    static List<JsonObject> friendsOf(Req req, String golferId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : friendships(req)) {
            if ("accepted".equals(Json.str(f, "status")) && involves(f, golferId)) list.add(render(req, f, golferId));
        }
        return list;
    }

    /** A friendship as the app reads it: the other member's details. */
    private static JsonObject render(Req req, JsonObject f, String myId) {
        String other = Json.str(f, "requester").equals(myId) ? Json.str(f, "addressee") : Json.str(f, "requester");
        JsonObject m = MembersRoutes.find(req, other);
        JsonObject out = Json.obj("friendshipId", f.get("friendshipId").getAsInt(), "golferId", Integer.parseInt(other),
                "firstName", Json.str(m, "fn"), "lastName", Json.str(m, "ln"), "avatarPath", Json.str(m, "ap"));
        if (f.has("socialGroupId")) out.addProperty("socialGroupId", f.get("socialGroupId").getAsInt());
        return out;
    }

    private static boolean involves(JsonObject f, String golferId) {
        return Json.str(f, "requester").equals(golferId) || Json.str(f, "addressee").equals(golferId);
    }

    private static List<JsonObject> friendships(Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : req.store().area("friends").getAsJsonArray("friendships")) list.add(e.getAsJsonObject());
        return list;
    }
}
