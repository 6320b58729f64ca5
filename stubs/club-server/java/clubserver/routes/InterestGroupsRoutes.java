/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the club's interest groups and
 * the member's membership of them. A group tied to a member group code (groupCode) changes the
 * member's group list (seed/account.json) when joined or left, which changes the app features
 * the member sees. Data: seed/interestgroups.json.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class InterestGroupsRoutes {
    private InterestGroupsRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "clients/{cid}/golfers/{gid}/interestgroups", req -> {
            JsonObject member = self(req);
            JsonArray list = new JsonArray();
            for (JsonElement e : groups(req)) {
                JsonObject g = e.getAsJsonObject();
                list.add(Json.obj("interestGroupId", g.get("interestGroupId").getAsInt(), "name", Json.str(g, "name"),
                        "description", Json.str(g, "description"), "inGroup", inGroup(req, member, g)));
            }
            return Reply.json(list);
        });

        server.route("POST", "clients/{cid}/golfers/{gid}/interestgroups", req -> {
            JsonObject member = self(req);
            JsonElement body = req.jsonElement();
            if (!body.isJsonArray()) {
                return Reply.status(400, "a list of interest groups is expected");
            }
            synchronized (InterestGroupsRoutes.class) {
                boolean featureAffected = false;
                for (JsonElement e : body.getAsJsonArray()) {
                    JsonObject sent = e.getAsJsonObject();
                    JsonObject group = Json.require(groups(req), "interestGroupId", sent.get("interestGroupId").getAsInt());
                    boolean join = sent.has("inGroup") && sent.get("inGroup").getAsBoolean();
                    if (join == inGroup(req, member, group)) continue;
                    JsonArray members = group.getAsJsonArray("members");
                    JsonPrimitive id = new JsonPrimitive(Json.str(member, "golfer_id"));
                    if (join) {
                        members.add(id);
                    } else {
                        members.remove(id);
                    }
                    String code = Json.str(group, "groupCode");
                    if (code != null) {
                        String list = Json.str(member, "group_list");
                        String tag = "|" + code + "|";
                        if (join && !list.contains(tag)) {
                            list = list + code + "|";
                        } else if (!join) {
                            list = list.replace(tag, "|");
                        }
                        member.addProperty("group_list", list);
                        featureAffected = true;
                    }
                }
                return Reply.json(Json.obj("success", true, "featureAffected", featureAffected));
            }
        });
    }

    /** The signed member, who must be the path's member of the path's club. */
    private static JsonObject self(Req req) {
        JsonObject member = req.member();
        if (!req.param("gid").equals(Json.str(member, "golfer_id")) || !req.param("cid").equals(Json.str(member, "client_id"))) {
            throw new Reply.Failure(403, "not your interest groups");
        }
        return member;
    }

    private static JsonArray groups(Req req) {
        return req.store().area("interestgroups").getAsJsonArray("groups");
    }

    private static boolean inGroup(Req req, JsonObject member, JsonObject group) {
        return group.getAsJsonArray("members").contains(new JsonPrimitive(Json.str(member, "golfer_id")));
    }
}
