/*
 * Part of the club's server stand-in (see clubserver.ClubServer): sign-in, password reset, the
 * member's app state and groups, the mobile-key (HID) check, the daily app info report and the
 * app version check, and sign-in from a shared club link. Data: seed/account.json.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class AccountRoutes {
    private AccountRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("POST", "golfers/login", req -> {
            JsonObject body = req.json();
            if (body.has("browser_hash")) {
                return Reply.json(session(fingerprintMember(req, body)));
            }
            JsonObject member = Json.find(req.members(), "email", Json.str(body, "email"));
            String password = member == null ? null : Json.str(member, "password");
            if (password == null || !password.equals(Json.str(body, "password"))) {
                return Reply.status(401, "invalid credentials");
            }
            return Reply.json(session(member));
        });
        server.route("POST", "golfers/resetpassword", req -> {
            JsonObject body = req.json();
            JsonObject member = Json.find(req.members(), "email", Json.str(body, "email"));
            if (member != null) {
                JsonArray resets = area(req).has("password_resets") ? area(req).getAsJsonArray("password_resets") : new JsonArray();
                resets.add(Json.str(member, "email"));
                area(req).add("password_resets", resets);
            }
            // The same answer whether or not the address is known.
            return Reply.ok();
        });
        server.route("GET", "golfers/{id}/appstate", req -> {
            JsonObject member = self(req);
            JsonObject state = new JsonObject();
            for (String f : new String[]{"first_name", "last_name", "ghin", "membership_card_format", "group_list",
                    "organization_code", "avatar_path", "member_number"}) {
                if (member.has(f)) state.add(f, member.get(f));
            }
            return Reply.json(state);
        });
        server.route("GET", "golfers/{id}/groups", req -> Reply.json(Json.obj("group_list", Json.str(self(req), "group_list"))));
        server.route("GET", "golfers/{id}/hid_check", req -> {
            JsonObject member = self(req);
            member.addProperty("hid_checked_at", System.currentTimeMillis() / 1000);
            String code = Json.str(member, "hid_invitation_code");
            return Reply.json(Json.obj("invitationCode", code == null ? "" : code, "invitationStatus", code == null ? "none" : "pending"));
        });
        server.route("POST", "golfers/{id}/appinfo", req -> {
            JsonObject member = self(req);
            JsonArray reports = member.has("app_info") ? member.getAsJsonArray("app_info") : new JsonArray();
            reports.add(req.json());
            member.add("app_info", reports);
            return Reply.ok();
        });
        server.route("GET", "clients/{cid}/appversion", req -> {
            JsonObject latest = area(req).getAsJsonObject("latest_version");
            String platform = req.query("platform");
            String current = req.query("version");
            boolean newer = latest != null && latest.has(platform)
                    && compareVersions(latest.getAsJsonObject(platform).get("version").getAsString(), current) > 0;
            return Reply.json(Json.obj("success", newer, "url", newer ? Json.str(latest.getAsJsonObject(platform), "url") : null));
        });
    }

    /** What a successful sign-in answers: the keys LoginActivity stores. */
    public static JsonObject session(JsonObject member) {
        JsonObject s = Json.obj("golfer_id", member.get("golfer_id").getAsInt(),
                "client_id", Json.str(member, "client_id"),
                "salt", Json.str(member, "salt"),
                "group_list", Json.str(member, "group_list"),
                "organization_code", Json.str(member, "organization_code"));
        if (member.has("hid_invitation_code")) s.addProperty("invitationCode", Json.str(member, "hid_invitation_code"));
        return s;
    }

    /**
     * Sign-in from a shared link: the link (seed "share_links") must match the browser hash, the
     * link address, the match type and the sharing member. A link whose guest has no account yet
     * gets one, which must complete its profile; later sign-ins from the link reach that account.
     */
    static JsonObject fingerprintMember(clubserver.Req req, JsonObject body) {
        JsonArray links = area(req).has("share_links") ? area(req).getAsJsonArray("share_links") : new JsonArray();
        JsonObject link = null;
        for (com.google.gson.JsonElement e : links) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("browser_hash").getAsString().equals(Json.str(body, "browser_hash"))
                    && l.get("deep_link_url").getAsString().equals(Json.str(body, "deep_link_url"))
                    && l.get("match_type").getAsString().equals(Json.str(body, "login_type"))
                    && l.get("host_golfer_id").getAsInt() == (body.has("host_golfer_id") ? body.get("host_golfer_id").getAsInt() : 0)) {
                link = l;
            }
        }
        if (link == null) throw new Reply.Failure(401, "no such shared link");
        int golferId = link.get("golfer_id").getAsInt();
        int asked = body.has("golfer_id") ? body.get("golfer_id").getAsInt() : 0;
        if (asked != 0 && asked != golferId) throw new Reply.Failure(401, "link is for another member");
        if (golferId != 0) return Json.require(req.members(), "golfer_id", golferId);

        JsonObject host = Json.require(req.members(), "golfer_id", link.get("host_golfer_id").getAsInt());
        JsonObject guest = Json.obj("golfer_id", MembersRoutes.nextGolferId(req),
                "client_id", Json.str(host, "client_id"), "salt", newSalt(),
                "group_list", "|default|guest|", "organization_code", Json.str(host, "organization_code"),
                "needs_profile_save", true, "shared_by", host.get("golfer_id").getAsInt());
        req.members().add(guest);
        link.add("golfer_id", guest.get("golfer_id"));
        return guest;
    }

    /** A member's new signing key. */
    public static String newSalt() {
        return "s4lt-" + Long.toHexString(new java.security.SecureRandom().nextLong());
    }

    /** The signed member, who must be the one the path names. */
    public static JsonObject self(clubserver.Req req) {
        JsonObject member = req.member();
        String id = req.param("id");
        if (id != null && !id.equals(Json.str(member, "golfer_id"))) throw new Reply.Failure(403, "not this member");
        return member;
    }

    private static JsonObject area(clubserver.Req req) {
        return req.store().area("account");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
}
