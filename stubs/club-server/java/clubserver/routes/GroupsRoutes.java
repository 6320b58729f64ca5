/*
 * Part of the club's server stand-in (see clubserver.ClubServer): social groups and their chat.
 * Groups hold their members with a status (invited, joined) and per-member mute; messages belong to
 * a group, newest first in every list, and are archived rather than removed. Data:
 * seed/groups.json.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class GroupsRoutes {
    private static final int PAGE = 20;
    private static final String BASE = "golfers/{id}/socialgroups";

    private GroupsRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("POST", BASE, req -> {
            JsonObject me = AccountRoutes.self(req);
            String name;
            String description;
            Req.Part picture = null;
            String type = req.header("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                name = req.part("groupName") == null ? null : req.part("groupName").text();
                description = req.part("groupDescription") == null ? "" : req.part("groupDescription").text();
                picture = req.part("picture");
            } else {
                JsonObject body = req.json();
                name = Json.str(body, "groupName");
                description = Json.str(body, "groupDescription");
            }
            if (name == null || name.trim().isEmpty()) return Reply.status(400, "a group name is required");
            int id = Json.nextId(groups(req), "socialGroupId");
            JsonObject group = Json.obj("socialGroupId", id, "groupName", name.trim(), "groupDescription", description,
                    "adHoc", false, "createdBy", me.get("golfer_id").getAsInt(), "members", new JsonArray());
            if (picture != null && picture.data.length > 0) {
                group.addProperty("avatarUrl", "http://localhost:" + ClubServer.PORT + "/api/socialgroups/" + id + "/avatar.jpg");
                group.addProperty("avatarBytes", picture.data.length);
            }
            long now = now();
            group.getAsJsonArray("members").add(Json.obj("golferId", me.get("golfer_id").getAsInt(), "status", "joined",
                    "invitedAt", now, "joinedAt", now, "muted", false));
            groups(req).add(group);
            addSystemMessage(req, id, Json.str(me, "first_name") + " created the group");
            return Reply.json(Json.obj("id", id));
        });
        server.route("GET", BASE + "/{gid}", req -> {
            JsonObject me = AccountRoutes.self(req);
            JsonObject group = group(req);
            if (membership(group, me) == null) return Reply.status(404, "not a member of this group");
            JsonArray list = new JsonArray();
            list.add(render(req, group, me));
            return Reply.json(list);
        });
        server.route("GET", BASE + "/{gid}/messages", req -> {
            JsonObject me = AccountRoutes.self(req);
            JsonObject group = joinedGroup(req, me);
            String newer = req.query("newerThan");
            String older = req.query("olderThan");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : messagesOf(req, group)) {
                int id = m.get("socialGroupMessageId").getAsInt();
                if (newer != null && id <= Integer.parseInt(newer)) continue;
                if (older != null && id >= Integer.parseInt(older)) continue;
                found.add(m);
            }
            // newest first; a newer-than fetch brings every newer message, the others a page
            JsonArray out = new JsonArray();
            for (int i = found.size() - 1; i >= 0 && (newer != null || out.size() < PAGE); i--) {
                out.add(renderMessage(req, found.get(i)));
            }
            if (!found.isEmpty()) {
                membership(group, me).addProperty("lastReadMessageId", found.get(found.size() - 1).get("socialGroupMessageId").getAsInt());
            }
            return Reply.json(out);
        });
        server.route("GET", BASE + "/{gid}/messages/{mid}", req -> {
            JsonObject me = AccountRoutes.self(req);
            JsonObject group = joinedGroup(req, me);
            for (JsonObject m : messagesOf(req, group)) {
                if (Json.str(m, "socialGroupMessageId").equals(req.param("mid"))) {
                    JsonArray out = new JsonArray();
                    out.add(renderMessage(req, m));
                    return Reply.json(out);
                }
            }
            return Reply.status(404, "no such message");
        });
        server.route("POST", BASE + "/{gid}/messages", req -> {
            JsonObject me = AccountRoutes.self(req);
            JsonObject group = joinedGroup(req, me);
            String text = Json.str(req.json(), "text");
            if (text == null || text.trim().isEmpty()) return Reply.status(400, "a message needs text");
            int id = addMessage(req, group.get("socialGroupId").getAsInt(), "member", text, false, me.get("golfer_id").getAsInt());
            return Reply.json(Json.obj("id", id));
        });
        server.route("PUT", BASE + "/{gid}/messages/{mid}", req -> {
            JsonObject me = AccountRoutes.self(req);
            JsonObject group = joinedGroup(req, me);
            JsonObject message = null;
            for (JsonObject m : messagesOf(req, group)) {
                if (Json.str(m, "socialGroupMessageId").equals(req.param("mid"))) message = m;
            }
            if (message == null) return Reply.status(404, "no such message");
            if (!Json.str(message, "sentBy").equals(Json.str(me, "golfer_id"))) return Reply.status(400, "only the sender may change a message");
            JsonObject body = req.json();
            if (body.has("isArchived")) message.addProperty("isArchived", body.get("isArchived").getAsBoolean());
            if (body.has("isPinned")) message.addProperty("isPinned", body.get("isPinned").getAsBoolean());
            return Reply.json(Json.obj("id", message.get("socialGroupMessageId").getAsInt()));
        });
        server.route("POST", BASE + "/{gid}/attachments", req -> {
            JsonObject me = AccountRoutes.self(req);
            JsonObject group = joinedGroup(req, me);
            Req.Part picture = req.part("picture");
            if (picture == null || picture.data.length == 0) return Reply.status(400, "no picture");
            int next = Json.nextId(messages(req), "socialGroupMessageId");
            String url = "http://localhost:" + ClubServer.PORT + "/api/socialgroups/attachments/" + next + "/" + picture.filename;
            int id = addMessage(req, group.get("socialGroupId").getAsInt(), "member", url, true, me.get("golfer_id").getAsInt());
            Json.find(messages(req), "socialGroupMessageId", id).addProperty("attachmentBytes", picture.data.length);
            return Reply.ok();
        });
        server.route("PUT", BASE + "/{gid}/invitation", req -> {
            JsonObject me = AccountRoutes.self(req);
            JsonObject group = group(req);
            JsonObject membership = membership(group, me);
            if (membership == null || !"invited".equals(Json.str(membership, "status"))) return Reply.status(404, "no invitation to this group");
            boolean accept = req.json().has("accept") && req.json().get("accept").getAsBoolean();
            if (accept) {
                membership.addProperty("status", "joined");
                membership.addProperty("joinedAt", now());
                addSystemMessage(req, group.get("socialGroupId").getAsInt(), Json.str(me, "first_name") + " joined the group");
            } else {
                group.getAsJsonArray("members").remove(membership);
            }
            return Reply.json(Json.obj("success", true, "status", accept ? "joined" : "declined"));
        });
        server.route("POST", BASE + "/{gid}/invitations/{golferId}", req -> {
            JsonObject me = AccountRoutes.self(req);
            JsonObject group = joinedGroup(req, me);
            if (!invite(req, group, me, req.param("golferId"))) return Reply.status(400, "already in the group or no such member");
            return Reply.json(Json.obj("success", true));
        });
        server.route("POST", BASE + "/{gid}/invitations", req -> {
            JsonObject me = AccountRoutes.self(req);
            JsonObject group = joinedGroup(req, me);
            int invited = 0;
            for (JsonElement id : req.jsonElement().getAsJsonArray()) {
                if (invite(req, group, me, id.getAsString())) invited++;
            }
            return Reply.json(Json.obj("success", true, "invited", invited));
        });
        server.route("PUT", BASE + "/{gid}/mute", req -> {
            JsonObject me = AccountRoutes.self(req);
            JsonObject group = joinedGroup(req, me);
            membership(group, me).addProperty("muted", "true".equals(req.query("muted")));
            return Reply.json(Json.obj("success", true));
        });
        server.route("DELETE", BASE + "/{gid}/membership", req -> {
            JsonObject me = AccountRoutes.self(req);
            JsonObject group = joinedGroup(req, me);
            group.getAsJsonArray("members").remove(membership(group, me));
            addSystemMessage(req, group.get("socialGroupId").getAsInt(), Json.str(me, "first_name") + " left the group");
            return Reply.json(Json.obj("success", true));
        });
    }

    /** A two-person group for an accepted friendship (used by FriendsRoutes); returns its id. */
    static int createAdHoc(Req req, int golferA, int golferB) {
        int id = Json.nextId(groups(req), "socialGroupId");
        long now = now();
        JsonArray members = new JsonArray();
        for (int g : new int[]{golferA, golferB}) {
            members.add(Json.obj("golferId", g, "status", "joined", "invitedAt", now, "joinedAt", now, "muted", false));
        }
        groups(req).add(Json.obj("socialGroupId", id, "groupName", "", "groupDescription", "", "adHoc", true,
                "createdBy", golferA, "members", members));
        return id;
    }

    private static boolean invite(Req req, JsonObject group, JsonObject me, String golferId) {
        if (MembersRoutes.find(req, golferId) == null) return false;
        if (Json.find(group.getAsJsonArray("members"), "golferId", golferId) != null) return false;
        group.getAsJsonArray("members").add(Json.obj("golferId", Integer.parseInt(golferId), "status", "invited",
                "invitedBy", me.get("golfer_id").getAsInt(), "invitedAt", now(), "muted", false));
        return true;
    }

    private static JsonObject render(Req req, JsonObject group, JsonObject me) {
        JsonObject mine = membership(group, me);
        JsonObject out = Json.obj("socialGroupId", group.get("socialGroupId").getAsInt(),
                "groupName", Json.str(group, "groupName"), "groupDescription", Json.str(group, "groupDescription"),
                "avatarUrl", Json.str(group, "avatarUrl"), "adHoc", group.get("adHoc").getAsBoolean(),
                "isMuted", mine.get("muted").getAsBoolean(), "member", person(req, Json.str(me, "golfer_id")),
                "invitedAtLocal", local(mine.get("invitedAt").getAsLong()));
        if (mine.has("joinedAt")) out.addProperty("joinedAtLocal", local(mine.get("joinedAt").getAsLong()));
        JsonArray members = new JsonArray();
        for (JsonElement e : group.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (!"joined".equals(Json.str(m, "status"))) continue;
            members.add(person(req, Json.str(m, "golferId")));
            if (group.get("adHoc").getAsBoolean() && !Json.str(m, "golferId").equals(Json.str(me, "golfer_id"))) {
                JsonObject other = person(req, Json.str(m, "golferId"));
                out.addProperty("groupName", Json.str(other, "firstName") + " " + Json.str(other, "lastName"));
            }
        }
        out.add("members", members);
        out.addProperty("memberCount", members.size());
        List<JsonObject> messages = messagesOf(req, group);
        int lastRead = mine.has("lastReadMessageId") ? mine.get("lastReadMessageId").getAsInt() : 0;
        int unread = 0;
        for (JsonObject m : messages) {
            if (m.get("socialGroupMessageId").getAsInt() > lastRead && !Json.str(m, "sentBy").equals(Json.str(me, "golfer_id"))) unread++;
        }
        out.addProperty("unreadCount", unread);
        if (!messages.isEmpty()) {
            JsonObject last = messages.get(messages.size() - 1);
            out.addProperty("lastMessageBody", Json.str(last, "text"));
            out.addProperty("lastMessageSenderFirstName", Json.str(person(req, Json.str(last, "sentBy")), "firstName"));
            out.addProperty("lastUpdatedLocal", local(last.get("sentAt").getAsLong()));
        }
        return out;
    }

    private static JsonObject renderMessage(Req req, JsonObject m) {
        long sentAt = m.get("sentAt").getAsLong();
        return Json.obj("socialGroupMessageId", m.get("socialGroupMessageId").getAsInt(), "type", Json.str(m, "type"),
                "text", Json.str(m, "text"), "isImage", m.has("isImage") && m.get("isImage").getAsBoolean(),
                "sentAt", sentAt, "sentAtLocal", local(sentAt), "isNew", false,
                "isPinned", m.has("isPinned") && m.get("isPinned").getAsBoolean(), "isArchived", false,
                "sentBy", person(req, Json.str(m, "sentBy")));
    }

    /** A member as SocialGroupMember {memberId, firstName, lastName, avatarPath}. */
    private static JsonObject person(Req req, String golferId) {
        JsonObject m = MembersRoutes.find(req, golferId);
        return Json.obj("memberId", golferId, "firstName", m == null ? "" : Json.str(m, "fn"),
                "lastName", m == null ? "" : Json.str(m, "ln"), "avatarPath", m == null ? null : Json.str(m, "ap"));
    }

    private static int addMessage(Req req, int groupId, String type, String text, boolean image, int sentBy) {
        int id = Json.nextId(messages(req), "socialGroupMessageId");
        messages(req).add(Json.obj("socialGroupMessageId", id, "socialGroupId", groupId, "type", type, "text", text,
                "isImage", image, "sentBy", sentBy, "sentAt", now(), "isArchived", false, "isPinned", false));
        return id;
    }

    private static void addSystemMessage(Req req, int groupId, String text) {
        addMessage(req, groupId, "system", text, false, 0);
    }

    /** The group's messages that are not archived, oldest first. */
    private static List<JsonObject> messagesOf(Req req, JsonObject group) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : messages(req)) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("socialGroupId").getAsInt() == group.get("socialGroupId").getAsInt() && !m.get("isArchived").getAsBoolean()) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Integer.compare(a.get("socialGroupMessageId").getAsInt(), b.get("socialGroupMessageId").getAsInt()));
        return list;
    }

    private static JsonObject group(Req req) {
        return Json.require(groups(req), "socialGroupId", req.param("gid"));
    }

    /** The path's group, which the member must have joined (404 otherwise). */
    private static JsonObject joinedGroup(Req req, JsonObject me) {
        JsonObject group = group(req);
        JsonObject membership = membership(group, me);
        if (membership == null || !"joined".equals(Json.str(membership, "status"))) throw new Reply.Failure(404, "not a member of this group");
        return group;
    }

    private static JsonObject membership(JsonObject group, JsonObject me) {
        return Json.find(group.getAsJsonArray("members"), "golferId", Json.str(me, "golfer_id"));
    }

    private static JsonArray groups(Req req) {
        return req.store().area("groups").getAsJsonArray("groups");
    }

    private static JsonArray messages(Req req) {
        return req.store().area("groups").getAsJsonArray("messages");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String local(long seconds) {
        return new SimpleDateFormat("M/dd/yyyy h:mm a", Locale.US).format(new Date(seconds * 1000));
    }
}
