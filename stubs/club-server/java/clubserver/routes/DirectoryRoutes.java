/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the club's flexible directories
 * (staff, services, ...), each a list of entries grouped by section. Data: seed/directory.json
 * ({"directories": {"<client id>": {"<code>": [entry, ...]}}}).
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class DirectoryRoutes {
    private DirectoryRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "flex/{cid}/directory/{code}", req -> {
            req.member();
            JsonObject club = req.store().area("directory").getAsJsonObject("directories").getAsJsonObject(req.param("cid"));
            if (club == null || !club.has(req.param("code"))) {
                return Reply.status(404, "no directory " + req.param("code"));
            }
            // Entries come grouped by section, sections and titles in alphabetical order.
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement e : club.getAsJsonArray(req.param("code"))) entries.add(e.getAsJsonObject());
            entries.sort(Comparator.comparing((JsonObject e) -> Json.str(e, "section").toLowerCase())
                    .thenComparing(e -> String.valueOf(Json.str(e, "entry_title")).toLowerCase()));
            JsonArray sorted = new JsonArray();
            entries.forEach(sorted::add);
            return Reply.json(Json.obj("entries", sorted));
        });
    }
}
