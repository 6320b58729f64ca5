/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the club's remote app
 * configuration, prod and test, and the location configuration beside it. Data: seed/config.json
 * ({"prod": {...}, "test": {...}, "locations": {"prod": {...}, "test": {...}}, "timestamp": n}).
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;

import com.google.gson.JsonObject;

public final class ConfigRoutes {
    private ConfigRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "clients/{cid}/config/{env}.json", req -> {
            JsonObject area = req.store().area("config");
            String env = req.param("env");
            if (!area.has(env)) return Reply.status(404, "no " + env + " config");
            return Reply.json(Json.obj("config", area.getAsJsonObject(env), "timestamp", area.get("timestamp").getAsLong()));
        });
        server.route("GET", "clients/{cid}/config/locations/{env}.json", req -> {
            JsonObject area = req.store().area("config");
            JsonObject locations = area.getAsJsonObject("locations");
            String env = req.param("env");
            if (locations == null || !locations.has(env)) return Reply.status(404, "no " + env + " location config");
            return Reply.json(Json.obj("config", locations.getAsJsonObject(env), "timestamp", area.get("timestamp").getAsLong()));
        });
    }
}
