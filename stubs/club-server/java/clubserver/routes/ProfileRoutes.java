/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the member's profile (read and
 * save, which also changes the password and the directory settings), creating an account, and the
 * device's push token. Data: the members in seed/account.json.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class ProfileRoutes {
    /** What a member may read of their record, under the app's ProfileInfo names. */
    private static final String[] PROFILE_FIELDS = {"client_id", "external_id", "external_id_2", "first_name", "last_name",
            "email", "phone", "group_list", "in_directory", "directory_share_email", "directory_share_phone", "handicap",
            "member_number", "postal_code", "stripe_token", "organization_code", "needs_profile_save"};

    /** What a member may change. */
    private static final String[] EDITABLE_FIELDS = {"first_name", "last_name", "email", "phone", "postal_code",
            "in_directory", "directory_share_email", "directory_share_phone"};

    private ProfileRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "golfers/{id}/profile", req -> {
            JsonObject member = AccountRoutes.self(req);
            JsonObject profile = new JsonObject();
            for (String f : PROFILE_FIELDS) {
                if (member.has(f)) profile.add(f, member.get(f));
            }
            return Reply.json(profile);
        });
        server.route("PUT", "golfers/{id}/profile", req -> {
            JsonObject member = AccountRoutes.self(req);
            JsonObject body = req.json();
            checkEmailFree(req, body, member);
            for (String f : EDITABLE_FIELDS) {
                if (body.has(f)) member.add(f, body.get(f));
            }
            String password = Json.str(body, "password");
            if (password != null) {
                if (password.isEmpty()) throw new Reply.Failure(400, "password is empty");
                member.addProperty("password", password);
            }
            // A profile is complete once the member can sign in with an email and a password.
            member.addProperty("needs_profile_save", !complete(member));
            return Reply.ok();
        });
        server.route("POST", "golfers", req -> {
            JsonObject body = req.json();
            for (String f : new String[]{"first_name", "last_name", "email", "password", "client_id"}) {
                String v = Json.str(body, f);
                if (v == null || v.trim().isEmpty()) throw new Reply.Failure(400, f + " is required");
            }
            checkEmailFree(req, body, null);
            JsonObject defaults = req.store().area("account").getAsJsonObject("new_member_defaults");
            JsonObject member = Json.obj("golfer_id", MembersRoutes.nextGolferId(req),
                    "salt", AccountRoutes.newSalt(), "group_list", Json.str(defaults, "group_list"),
                    "organization_code", body.has("organization_code") ? Json.str(body, "organization_code") : Json.str(defaults, "organization_code"),
                    "in_directory", false, "directory_share_email", false, "directory_share_phone", false);
            for (String f : new String[]{"client_id", "first_name", "last_name", "email", "phone", "member_number", "password"}) {
                if (body.has(f)) member.add(f, body.get(f));
            }
            member.addProperty("needs_profile_save", !complete(member));
            req.members().add(member);
            return Reply.json(AccountRoutes.session(member));
        });
        server.route("PUT", "golfers/{id}/device", req -> {
            JsonObject member = AccountRoutes.self(req);
            JsonObject body = req.json();
            String token = Json.str(body, "device_identifier");
            if (token == null || token.isEmpty()) throw new Reply.Failure(400, "device_identifier is required");
            member.addProperty("device_identifier", token);
            member.add("device_type_id", body.get("device_type_id"));
            return Reply.ok();
        });
    }

    /** Ends the request with 409 when another member already has the body's email address. */
    private static void checkEmailFree(clubserver.Req req, JsonObject body, JsonObject self) {
        String email = Json.str(body, "email");
        if (email == null) return;
        for (JsonElement e : req.members()) {
            JsonObject other = e.getAsJsonObject();
            if (other != self && email.equalsIgnoreCase(Json.str(other, "email"))) {
                throw new Reply.Failure(409, "email address in use");
            }
        }
    }

    private static boolean complete(JsonObject member) {
        for (String f : new String[]{"first_name", "last_name", "email", "password"}) {
            String v = Json.str(member, f);
            if (v == null || v.isEmpty()) return false;
        }
        return true;
    }
}
