/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the club's newsfeed, paged,
 * holding announcements (seed/newsfeed.json) and the upcoming sessions of newsfeed activities
 * (seed/activities.json), which members reserve through the activity routes. The app asks for
 * these from the host root ("/clients/..."), which ClubServer serves like "/api/...".
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class NewsfeedRoutes {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    private NewsfeedRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "clients/{cid}/newsfeed", NewsfeedRoutes::page);
        server.route("GET", "clients/{cid}/newsfeed/{nid}", NewsfeedRoutes::item);
    }

    /** Upcoming events, soonest first, then announcements, newest first; pages count from 1. */
    private static Reply page(Req req) {
        String me = memberOfClub(req);
        String tags = req.query("tags");
        int pageSize = intQuery(req, "pageSize", 60);
        int page = intQuery(req, "page", 1);
        if (pageSize < 1 || page < 1) return Reply.status(400, "bad page");

        List<JsonObject> events = new ArrayList<>();
        JsonObject activities = ActivitiesRoutes.area(req);
        for (JsonObject s : ActivitiesRoutes.sessions(activities)) {
            JsonObject v = ActivitiesRoutes.view(activities, s, me);
            if (!ActivitiesRoutes.bool(v, "is_newsfeed") || v.get("starts_at").getAsLong() <= ActivitiesRoutes.now()) continue;
            if (ActivitiesRoutes.tagsMatch(tags, Json.str(v, "tags"))) events.add(v);
        }
        events.sort(Comparator.comparingLong(v -> v.get("starts_at").getAsLong()));
        List<JsonObject> news = new ArrayList<>();
        for (JsonElement e : area(req).getAsJsonArray("announcements")) {
            JsonObject a = announcement(e.getAsJsonObject());
            if (ActivitiesRoutes.tagsMatch(tags, Json.str(a, "tags"))) news.add(a);
        }
        news.sort(Comparator.comparingLong((JsonObject a) -> a.get("announcement_datetime").getAsLong()).reversed());

        List<JsonObject> all = new ArrayList<>();
        for (JsonObject v : events) all.add(listItem(v, false));
        for (JsonObject a : news) all.add(listItem(a, true));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) items.add(all.get(i));
        return Reply.json(items);
    }

    /** One item in full: an announcement, or an event with the member's place in it. */
    private static Reply item(Req req) {
        String me = memberOfClub(req);
        String id = req.param("nid");
        String isAnnouncement = req.query("is_announcement");
        if (!"true".equalsIgnoreCase(isAnnouncement)) {
            JsonObject activities = ActivitiesRoutes.area(req);
            JsonObject s = ActivitiesRoutes.session(activities, Integer.parseInt(id));
            if (s != null) {
                JsonObject v = ActivitiesRoutes.view(activities, s, me);
                if (ActivitiesRoutes.bool(v, "is_newsfeed")) {
                    v.addProperty("is_announcement", false);
                    return Reply.json(v);
                }
            }
            if ("false".equalsIgnoreCase(isAnnouncement)) return Reply.status(404, "no such event");
        }
        JsonObject a = Json.find(area(req).getAsJsonArray("announcements"), "id", id);
        return a == null ? Reply.status(404, "no such announcement") : Reply.json(announcement(a));
    }

    private static JsonObject announcement(JsonObject seed) {
        JsonObject a = seed.deepCopy();
        ZonedDateTime at = LocalDate.now().plusDays(seed.get("day_offset").getAsInt())
                .atTime(LocalTime.parse(Json.str(seed, "time"))).atZone(ZoneId.systemDefault());
        a.remove("day_offset");
        a.remove("time");
        a.addProperty("is_announcement", true);
        a.addProperty("is_reservable", false);
        a.addProperty("launch_action_id", "1");
        a.addProperty("announcement_date_local", DATE.format(at));
        a.addProperty("announcement_time_local", ActivitiesRoutes.TIME.format(at));
        a.addProperty("announcement_datetime", at.toEpochSecond());
        return a;
    }

    private static JsonObject listItem(JsonObject full, boolean isAnnouncement) {
        long when = full.get(isAnnouncement ? "announcement_datetime" : "starts_at").getAsLong();
        ZonedDateTime at = java.time.Instant.ofEpochSecond(when).atZone(ZoneId.systemDefault());
        JsonObject item = Json.obj("id", full.get("id").getAsInt(), "is_announcement", isAnnouncement,
                "name", Json.str(full, "name"), "description", Json.str(full, "description"),
                "display_date_local", DATE.format(at), "display_time_local", ActivitiesRoutes.TIME.format(at),
                "display_timestamp", when, "hide_display_datetime", ActivitiesRoutes.bool(full, "hide_datetime"),
                "hide_spots_available", ActivitiesRoutes.bool(full, "hide_spots_available"));
        for (String f : new String[]{"image_url", "image_width_pixels", "image_height_pixels", "max_signups"}) {
            if (full.has(f)) item.add(f, full.get(f));
        }
        if (!isAnnouncement) item.add("total_signups_count", full.get("signup_count"));
        return item;
    }

    private static String memberOfClub(Req req) {
        JsonObject member = req.member();
        if (!req.param("cid").equals(Json.str(member, "client_id"))) throw new Reply.Failure(404, "no such club");
        return Json.str(member, "golfer_id");
    }

    private static int intQuery(Req req, String name, int fallback) {
        try {
            return Integer.parseInt(req.query(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JsonObject area(Req req) {
        return req.store().area("newsfeed");
    }
}
