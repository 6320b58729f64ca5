/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the club's current conditions by
 * type (course, practice facilities...), in display order. Data: seed/conditions.json.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;

import com.google.gson.JsonObject;

public final class ConditionsRoutes {
    private ConditionsRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "clients/{cid}/conditions/{code}", req -> {
            JsonObject member = req.member();
            if (!req.param("cid").equals(Json.str(member, "client_id"))) {
                throw new Reply.Failure(403, "not a member of this club");
            }
            JsonObject types = req.store().area("conditions").getAsJsonObject("types");
            if (!types.has(req.param("code"))) {
                return Reply.status(404, "no conditions of type " + req.param("code"));
            }
            return Reply.json(types.get(req.param("code")));
        });
    }
}
