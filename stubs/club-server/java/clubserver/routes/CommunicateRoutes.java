/*
 * Part of the club's server stand-in (see clubserver.ClubServer): messages from members to the
 * club's staff. Which staff are on duty for a recipient ("with": proshop, kitchen, ...), and the
 * messages themselves, sent as JSON or as a signed multipart form with an optional picture.
 * Data: seed/communicate.json ({"staff": [{name, with, on_duty}], "messages": []}).
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class CommunicateRoutes {
    private CommunicateRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "clients/{cid}/available/{with}", req -> {
            req.member();
            int count = 0;
            for (JsonElement e : area(req).getAsJsonArray("staff")) {
                JsonObject staff = e.getAsJsonObject();
                if (req.param("with").equals(Json.str(staff, "with")) && staff.get("on_duty").getAsBoolean()) count++;
            }
            return Reply.json(Json.obj("count", String.valueOf(count)));
        });
        server.route("POST", "clients/{cid}/communicate", req -> ClientFormsRoutes.isFormResponse(req) ? ClientFormsRoutes.submit(req) : receive(req, null));
        server.route("POST", "golfers/{id}/rounds/{rid}/communicate", req -> {
            AccountRoutes.self(req);
            return receive(req, req.param("rid"));
        });
    }

    private static Reply receive(Req req, String roundId) {
        JsonObject member = req.member();
        JsonObject message = new JsonObject();
        String contentType = req.header("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/")) {
            for (String field : new String[]{"subject", "message", "with"}) {
                Req.Part part = req.part(field);
                message.addProperty(field, part == null ? "" : part.text());
            }
            Req.Part data = req.part("data");
            if (data != null) message.add("data", JsonParser.parseString(data.text()));
            Req.Part picture = req.part("picture");
            if (picture != null) message.add("picture", Json.obj("filename", picture.filename, "bytes", picture.data.length));
        } else {
            JsonObject body = req.json();
            for (String field : new String[]{"subject", "message", "with"}) {
                message.addProperty(field, body.has(field) ? body.get(field).getAsString() : "");
            }
        }
        if (Json.str(message, "message").trim().isEmpty() && !message.has("data") && !message.has("picture")) {
            return Reply.status(400, "empty message");
        }
        JsonArray messages = area(req).getAsJsonArray("messages");
        int id = Json.nextId(messages, "id");
        message.addProperty("id", id);
        message.addProperty("golfer_id", Json.str(member, "golfer_id"));
        if (roundId != null) message.addProperty("round_id", roundId);
        messages.add(message);
        return Reply.json(Json.obj("success", true, "id", id));
    }

    private static JsonObject area(Req req) {
        return req.store().area("communicate");
    }
}
