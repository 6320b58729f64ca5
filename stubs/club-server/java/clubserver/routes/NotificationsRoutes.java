/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the member's notifications list,
 * deleting a notification, answering its survey or its event invitation, and the receipt of a
 * proximity push. Data: seed/notifications.json; a seeded notification gives its age as
 * minutes_ago, turned into Unix seconds (created_at) when the list is first read.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class NotificationsRoutes {
    private NotificationsRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "golfers/{id}/notifications", req -> {
            String memberId = Json.str(AccountRoutes.self(req), "golfer_id");
            JsonArray list = new JsonArray();
            long now = System.currentTimeMillis() / 1000;
            for (JsonElement e : area(req).getAsJsonArray("notifications")) {
                JsonObject n = e.getAsJsonObject();
                synchronized (NotificationsRoutes.class) {
                    if (n.has("minutes_ago")) n.addProperty("created_at", now - n.remove("minutes_ago").getAsLong() * 60);
                }
                if (!Json.str(n, "golfer_id").equals(memberId) || n.get("deleted").getAsBoolean()) continue;
                list.add(view(req, n, memberId, now));
            }
            // Newest first.
            java.util.List<JsonElement> sorted = new java.util.ArrayList<>();
            list.forEach(sorted::add);
            sorted.sort((a, b) -> Long.compare(b.getAsJsonObject().get("created_at").getAsLong(), a.getAsJsonObject().get("created_at").getAsLong()));
            JsonArray out = new JsonArray();
            sorted.forEach(out::add);
            return Reply.json(out);
        });
        server.route("PUT", "golfers/{id}/notifications/{nid}/delete/secure", req -> {
            String memberId = Json.str(AccountRoutes.self(req), "golfer_id");
            JsonObject n = own(Json.require(area(req).getAsJsonArray("notifications"), "golfer_notification_id", req.param("nid")), memberId);
            n.addProperty("deleted", true);
            return Reply.ok();
        });
        server.route("PUT", "golfers/{id}/surveys/{sid}/deletenotification", req -> {
            String memberId = Json.str(AccountRoutes.self(req), "golfer_id");
            own(Json.require(area(req).getAsJsonArray("surveys"), "golfer_survey_id", req.param("sid")), memberId);
            JsonObject n = Json.require(area(req).getAsJsonArray("notifications"), "golfer_survey_id", req.param("sid"));
            n.addProperty("deleted", true);
            return Reply.ok();
        });
        server.route("PUT", "golfers/{id}/surveys/{sid}", req -> {
            String memberId = Json.str(AccountRoutes.self(req), "golfer_id");
            JsonObject survey = own(Json.require(area(req).getAsJsonArray("surveys"), "golfer_survey_id", req.param("sid")), memberId);
            String answer = Json.str(req.json(), "answer");
            if (answer == null || answer.trim().isEmpty()) return Reply.status(400, "an answer is required");
            if (Json.str(survey, "answer") != null) return Reply.status(409, "survey already answered");
            survey.addProperty("answer", answer.trim());
            survey.addProperty("answered_at", System.currentTimeMillis() / 1000);
            return Reply.ok();
        });
        server.route("PUT", "golfers/{id}/socialevents/{eid}", req -> {
            String memberId = Json.str(AccountRoutes.self(req), "golfer_id");
            JsonObject event = Json.require(area(req).getAsJsonArray("social_events"), "event_id", req.param("eid"));
            JsonObject body = req.json();
            boolean attending = "1".equals(Json.str(body, "isAttending"));
            String attendeesText = Json.str(body, "attendees");
            int attendees;
            if (!attending) {
                attendees = 0;
            } else if (attendeesText == null || attendeesText.trim().isEmpty()) {
                attendees = 1;
            } else {
                try {
                    attendees = Integer.parseInt(attendeesText.trim());
                } catch (NumberFormatException e) {
                    return Reply.status(400, "attendees must be a number");
                }
                if (attendees < 1) return Reply.status(400, "attendees must be at least 1");
            }
            JsonArray replies = event.getAsJsonArray("replies");
            JsonObject previous = Json.find(replies, "golfer_id", memberId);
            int taken = 0;
            for (JsonElement r : replies) {
                if (r != previous) taken += r.getAsJsonObject().get("attendees").getAsInt();
            }
            if (taken + attendees > event.get("capacity").getAsInt()) return Reply.status(409, "the event is full");
            if (previous != null) replies.remove(previous);
            replies.add(Json.obj("golfer_id", Integer.parseInt(memberId), "is_attending", attending, "attendees", attendees));
            return Reply.ok();
        });
        server.route("PUT", "golfers/{id}/received_proximity_push/{nid}", req -> {
            String memberId = Json.str(AccountRoutes.self(req), "golfer_id");
            JsonObject push = Json.require(area(req).getAsJsonArray("proximity_pushes"), "notification_id", req.param("nid"));
            JsonArray received = push.getAsJsonArray("received_by");
            if (Json.find(received, "golfer_id", memberId) == null) {
                received.add(Json.obj("golfer_id", Integer.parseInt(memberId), "received_at", System.currentTimeMillis() / 1000));
            }
            return Reply.ok();
        });
    }

    /** A notification as the app reads it (notification.models.Notification). */
    private static JsonObject view(Req req, JsonObject n, String memberId, long now) {
        JsonObject v = new JsonObject();
        v.addProperty("golfer_notification_id", Json.str(n, "golfer_notification_id"));
        v.addProperty("header", Json.str(n, "header"));
        v.add("created_at", n.get("created_at"));
        v.addProperty("created_at_relative", relative(now - n.get("created_at").getAsLong()));
        if (n.has("launcher")) v.addProperty("launcher", n.get("launcher").toString());
        if (n.has("golfer_survey_id")) {
            JsonObject s = Json.require(area(req).getAsJsonArray("surveys"), "golfer_survey_id", n.get("golfer_survey_id"));
            v.add("survey_payload", Json.obj("isCompleted", Json.str(s, "answer") != null ? "1" : "0",
                    "golferSurveyId", Json.str(s, "golfer_survey_id"), "surveyText", Json.str(s, "survey_text")));
        }
        if (n.has("social_event_id")) {
            JsonObject ev = Json.require(area(req).getAsJsonArray("social_events"), "event_id", n.get("social_event_id"));
            JsonObject reply = Json.find(ev.getAsJsonArray("replies"), "golfer_id", memberId);
            v.addProperty("extra_id", Json.str(ev, "event_id"));
            v.addProperty("extra_type", "socialevent");
            v.add("json_payload", Json.obj("rsvpRequired", ev.get("rsvp_required").getAsBoolean() ? "1" : "0",
                    "eventName", Json.str(ev, "event_name"), "eventLocation", Json.str(ev, "event_location"),
                    "eventDescription", Json.str(ev, "event_description"), "eventDate", Json.str(ev, "event_date"),
                    "eventDuration", Json.str(ev, "event_duration"), "hasReplied", reply != null ? "1" : "0",
                    "isAttending", reply != null && reply.get("is_attending").getAsBoolean() ? "1" : "0",
                    "attendees", reply != null ? Json.str(reply, "attendees") : ""));
            v.addProperty("is_attending", reply != null && reply.get("is_attending").getAsBoolean() ? "1" : "0");
        }
        return v;
    }

    private static JsonObject own(JsonObject o, String memberId) {
        if (!Json.str(o, "golfer_id").equals(memberId)) throw new Reply.Failure(404, "not found");
        return o;
    }

    private static String relative(long seconds) {
        if (seconds < 60) return "just now";
        if (seconds < 3600) return plural(seconds / 60, "minute");
        if (seconds < 86400) return plural(seconds / 3600, "hour");
        return plural(seconds / 86400, "day");
    }

    private static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }

    private static JsonObject area(Req req) {
        return req.store().area("notifications");
    }
}
