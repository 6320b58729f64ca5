/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the club's event calendars and
 * the members' reservation requests for their events. Data: seed/calendar.json (events dated
 * from today).
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class CalendarRoutes {
    private static final DateTimeFormatter EVENT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** How CalendarRequestActivity writes a chosen time. */
    private static final String REQUEST_TIME = "MMM dd, yyyy, hh:mm a";

    private CalendarRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "clients/{cid}/calendar/{id}", req -> {
            JsonObject member = req.member();
            if (!req.param("cid").equals(Json.str(member, "client_id"))) return Reply.status(404, "no such club");
            JsonObject calendars = area(req).getAsJsonObject("calendars");
            if (!calendars.has(req.param("id"))) return Reply.status(404, "no such calendar");
            JsonArray events = new JsonArray();
            for (JsonElement e : calendars.getAsJsonObject(req.param("id")).getAsJsonArray("events")) {
                events.add(view(e.getAsJsonObject()));
            }
            JsonObject data = new JsonObject();
            data.add("events", events);
            return Reply.json(data);
        });
        server.route("POST", "golfers/{id}/eventrequest/{eid}", CalendarRoutes::request);
    }

    /** A reservation request: party size of at least 1, and a chosen time inside the event. */
    private static Reply request(Req req) {
        JsonObject member = AccountRoutes.self(req);
        JsonObject event = event(req, req.param("eid"));
        if (event == null) return Reply.status(404, "no such event");
        if (event.get("allow_requests").getAsInt() == 0) return Reply.status(409, "this event takes no requests");
        JsonObject body = req.json();
        int size;
        try {
            size = Integer.parseInt(Json.str(body, "size").trim());
        } catch (RuntimeException e) {
            return Reply.status(400, "party size is required");
        }
        if (size < 1) return Reply.status(400, "party size must be at least 1");

        String time = Json.str(body, "time_date");
        if (time != null && !time.isEmpty()) {
            if (event.get("allow_time_choice").getAsInt() == 0) return Reply.status(400, "this event has no time choice");
            LocalDateTime start = start(event);
            try {
                Date chosen = new SimpleDateFormat(REQUEST_TIME, Locale.getDefault()).parse(time);
                long at = chosen.getTime() / 1000;
                long from = start.atZone(ZoneId.systemDefault()).toEpochSecond();
                long to = start.plusHours(event.get("duration").getAsLong()).atZone(ZoneId.systemDefault()).toEpochSecond();
                if (at < from || at > to) return Reply.status(400, "the time is outside the event");
            } catch (ParseException e) {
                return Reply.status(400, "unreadable time " + time);
            }
        }

        area(req).getAsJsonArray("requests").add(Json.obj("social_event_id", event.get("social_event_id").getAsInt(),
                "golfer_id", Json.str(member, "golfer_id"), "size", size, "notes", Json.str(body, "notes"),
                "confirmation", Json.str(body, "confirmation"), "time_date", time, "caddie", Json.str(body, "caddie"), "created_at", System.currentTimeMillis() / 1000));
        return Reply.ok();
    }

    private static JsonObject event(Req req, String id) {
        for (Map.Entry<String, JsonElement> c : area(req).getAsJsonObject("calendars").entrySet()) {
            JsonObject e = Json.find(c.getValue().getAsJsonObject().getAsJsonArray("events"), "social_event_id", id);
            if (e != null) return e;
        }
        return null;
    }

    private static LocalDateTime start(JsonObject event) {
        return LocalDate.now().plusDays(event.get("day_offset").getAsInt()).atTime(LocalTime.parse(Json.str(event, "time")));
    }

    /** An event as CalendarEvent reads it, with its date worked out from day_offset and time. */
    private static JsonObject view(JsonObject event) {
        JsonObject v = event.deepCopy();
        v.remove("day_offset");
        v.remove("time");
        v.addProperty("event_date", EVENT_DATE.format(start(event)));
        return v;
    }

    private static JsonObject area(Req req) {
        return req.store().area("calendar");
    }
}
