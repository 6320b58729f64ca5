/*
 * Part of the club's server stand-in (see clubserver.ClubServer): Salto mobile keys. A member's
 * key is bound to the first device that fetches it; a key a member shared by link is redeemed by
 * the guest who opened the link and bound, as a member's key is, when it is first fetched. Key
 * data is "keyId|lock,lock" (what the Salto stand-in reads). Data: seed/mobilekeys.json.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class MobileKeysRoutes {
    private MobileKeysRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "golfers/{id}/mobilekey", req -> {
            int memberId = AccountRoutes.self(req).get("golfer_id").getAsInt();
            String deviceId = req.query("deviceId");
            if (deviceId == null || deviceId.isEmpty()) return Reply.status(400, "deviceId is required");
            JsonObject key = activeKey(req, memberId);
            if (key == null) return Reply.status(404, "no mobile key issued");
            String boundTo = Json.str(key, "device_id");
            if (boundTo == null) {
                key.addProperty("device_id", deviceId);
            } else if (!boundTo.equals(deviceId)) {
                return Reply.status(409, "the key is on another device");
            }
            return Reply.json(keyData(key));
        });
        server.route("POST", "golfers/{id}/mobilekey/share", req -> {
            int memberId = AccountRoutes.self(req).get("golfer_id").getAsInt();
            JsonObject body = req.json();
            JsonObject share = Json.find(area(req).getAsJsonArray("shares"), "browser_hash", Json.str(body, "browser_hash"));
            if (share == null || !Json.str(share, "host_golfer_id").equals(Json.str(body, "host_golfer_id"))) {
                return Reply.status(404, "no such shared key");
            }
            if (share.get("redeemed_by") != null && !share.get("redeemed_by").isJsonNull()) {
                return Reply.status(410, "the shared key was already claimed");
            }
            String first = Json.str(body, "first_name");
            String last = Json.str(body, "last_name");
            if (first == null || first.trim().isEmpty() || last == null || last.trim().isEmpty()) {
                return Reply.status(400, "the guest's name is required");
            }
            if (activeKey(req, share.get("host_golfer_id").getAsInt()) == null) {
                return Reply.status(404, "the host has no mobile key to share");
            }
            JsonArray keys = area(req).getAsJsonArray("keys");
            JsonObject key = Json.obj("key_id", "SG-" + memberId + "-" + (keys.size() + 1), "golfer_id", memberId,
                    "locks", share.get("locks"), "device_id", null, "revoked", false,
                    "shared_by", share.get("host_golfer_id").getAsInt(), "guest_name", first.trim() + " " + last.trim());
            keys.add(key);
            share.addProperty("redeemed_by", memberId);
            return Reply.json(keyData(key));
        });
    }

    /** The member's first key that is not revoked, or null. */
    private static JsonObject activeKey(Req req, int memberId) {
        for (JsonElement e : area(req).getAsJsonArray("keys")) {
            JsonObject k = e.getAsJsonObject();
            if (k.get("golfer_id").getAsInt() == memberId && !k.get("revoked").getAsBoolean()) return k;
        }
        return null;
    }

    private static JsonObject keyData(JsonObject key) {
        StringBuilder locks = new StringBuilder();
        for (JsonElement l : key.getAsJsonArray("locks")) {
            if (locks.length() > 0) locks.append(',');
            locks.append(l.getAsString());
        }
        return Json.obj("key_data", Json.str(key, "key_id") + "|" + locks);
    }

    private static JsonObject area(Req req) {
        return req.store().area("mobilekeys");
    }
}
