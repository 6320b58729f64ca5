/*
 * Part of the club's server stand-in (see clubserver.ClubServer): bookable activity sessions, the
 * member's signups and waitlist places, spots of a session's reservation resource and the roster.
 * Newsfeed events are sessions of activities marked is_newsfeed (NewsfeedRoutes lists them).
 * Data: seed/activities.json; sessions are dated from today (day_offset, start).
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ActivitiesRoutes {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private static final String SESSION = "golfers/{id}/activities/{aid}/sessions/{sid}";

    private ActivitiesRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "golfers/{id}/activities/sessions", ActivitiesRoutes::listSessions);
        server.route("GET", "golfers/{id}/activities/sessions/my", req -> mySessions(req, false));
        server.route("GET", "golfers/{id}/activities/sessions/my/all", req -> mySessions(req, true));
        server.route("GET", SESSION + "/reservationresourcedetails", ActivitiesRoutes::spots);
        server.route("GET", SESSION, ActivitiesRoutes::roster);
        server.route("POST", SESSION, ActivitiesRoutes::signup);
        server.route("PUT", SESSION + "/cancel", ActivitiesRoutes::cancel);
        server.route("POST", SESSION + "/waitlist", ActivitiesRoutes::joinWaitlist);
        server.route("PUT", SESSION + "/waitlist/cancel", ActivitiesRoutes::leaveWaitlist);
    }

    // region listing

    private static Reply listSessions(Req req) {
        String me = Json.str(AccountRoutes.self(req), "golfer_id");
        JsonObject area = area(req);
        int weeks = intQuery(req, "weeks", 2);
        if (weeks < 1) weeks = 2;
        boolean hideIfFull = "true".equalsIgnoreCase(req.query("hide_if_full"));
        String resource = req.query("resource");
        long now = now();
        long until = now + weeks * 7L * 24 * 3600;

        List<JsonObject> views = new ArrayList<>();
        for (JsonObject s : sessions(area)) {
            JsonObject v = view(area, s, me);
            long startsAt = v.get("starts_at").getAsLong();
            if (bool(v, "is_newsfeed") || startsAt <= now || startsAt > until) continue;
            if (!tagsMatch(req.query("tags"), Json.str(v, "tags"))) continue;
            if (resource != null && !resource.isEmpty() && !resource.equalsIgnoreCase(Json.str(v, "resource_code"))) continue;
            if (hideIfFull && isFull(v)) continue;
            views.add(v);
        }
        views.sort(Comparator.comparingLong(v -> v.get("starts_at").getAsLong()));
        JsonArray list = new JsonArray();
        views.forEach(list::add);

        LocalDate today = LocalDate.now();
        JsonObject data = Json.obj("start_date", DATE.format(today), "end_date", DATE.format(today.plusWeeks(weeks)));
        data.add("sessions", list);
        return Reply.json(data);
    }

    private static Reply mySessions(Req req, boolean all) {
        String me = Json.str(AccountRoutes.self(req), "golfer_id");
        JsonObject area = area(req);
        String newsfeed = req.query("is_newsfeed");
        long now = now();
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject s : sessions(area)) {
            JsonObject v = view(area, s, me);
            if (!bool(v, "in_my_activities") && !bool(v, "in_my_waitlist")) continue;
            if (v.get("starts_at").getAsLong() <= now) continue;
            if (!all && newsfeed != null && bool(v, "is_newsfeed") != "true".equalsIgnoreCase(newsfeed)) continue;
            if (!tagsMatch(req.query("tags"), Json.str(v, "tags"))) continue;
            views.add(v);
        }
        views.sort(Comparator.comparingLong(v -> v.get("starts_at").getAsLong()));
        JsonArray list = new JsonArray();
        views.forEach(list::add);
        return Reply.json(list);
    }

    private static Reply spots(Req req) {
        AccountRoutes.self(req);
        JsonObject area = area(req);
        JsonObject s = session(area, req);
        String code = Json.str(merged(area, s), "reservation_resource_code");
        JsonObject resources = area.getAsJsonObject("reservation_resources");
        if (code == null || resources == null || !resources.has(code)) return Reply.status(404, "no reservation resource");
        JsonObject resource = resources.getAsJsonObject(code);
        JsonArray cells = new JsonArray();
        for (JsonElement e : resource.getAsJsonArray("cells")) {
            JsonObject cell = e.getAsJsonObject().deepCopy();
            cell.addProperty("available", cellTaken(area, s, Json.str(cell, "cell_identifier")) == null);
            cells.add(cell);
        }
        return Reply.json(Json.obj("resource_name", Json.str(resource, "resource_name"),
                "row_count", resource.get("row_count").getAsInt(), "col_count", resource.get("col_count").getAsInt(), "cells", cells));
    }

    private static Reply roster(Req req) {
        AccountRoutes.self(req);
        JsonObject area = area(req);
        JsonObject s = session(area, req);
        if (!bool(merged(area, s), "attendees_public")) return Reply.status(404, "the attendees of this session are not public");
        JsonArray roster = new JsonArray();
        for (JsonObject signup : entries(area, "signups", s)) {
            JsonObject member = Json.find(req.members(), "golfer_id", signup.get("golfer_id").getAsString());
            JsonObject r = Json.obj("golfer_id", signup.get("golfer_id").getAsInt(),
                    "first_name", member == null ? "Club" : Json.str(member, "first_name"),
                    "last_name", member == null ? "Member" : Json.str(member, "last_name"),
                    "created_at", signup.has("created_at") ? signup.get("created_at").getAsInt() : 0,
                    "avatar_path", member == null ? null : Json.str(member, "avatar_path"));
            for (String f : new String[]{"row_index", "col_index", "cell_identifier"}) {
                if (signup.has(f)) r.add(f, signup.get(f));
            }
            roster.add(r);
        }
        return Reply.json(roster);
    }

    // endregion

    // region changes

    private static Reply signup(Req req) {
        String me = Json.str(AccountRoutes.self(req), "golfer_id");
        JsonObject area = area(req);
        JsonObject s = session(area, req);
        JsonObject v = view(area, s, me);
        JsonObject body = req.json();
        int party = body.has("party_size") && body.get("party_size").getAsInt() > 0 ? body.get("party_size").getAsInt() : 1;

        // The signup names its session too: it must be the one the path names.
        if (!req.param("aid").equals(Json.str(body, "client_activity_id")) || !req.param("sid").equals(Json.str(body, "client_activity_session_id"))) {
            return Reply.status(400, "the signup names another session");
        }
        checkPartySize(v, party);
        if (bool(v, "in_my_activities")) return status("already_signed_up");
        checkOpen(v);
        checkForm(req, v, me, Json.str(body, "form_response_id"));

        // Spots freed while a waitlist exists are held for the members on it.
        boolean waiting = bool(v, "in_my_waitlist");
        if (!waiting && v.get("waitlist_count").getAsInt() > 0) return status("full");
        if (v.get("signup_count").getAsInt() + party > v.get("max_signups").getAsInt()) return status("full");

        JsonObject entry = Json.obj("client_activity_session_id", sid(s), "golfer_id", Integer.parseInt(me),
                "party_size", party, "created_at", now());
        String code = Json.str(v, "reservation_resource_code");
        if (code != null) {
            String cellId = Json.str(body, "cell_identifier");
            JsonObject cell = cellId == null ? null : Json.find(area.getAsJsonObject("reservation_resources").getAsJsonObject(code).getAsJsonArray("cells"), "cell_identifier", cellId);
            if (cell == null) return Reply.status(400, "choose a spot of " + code);
            if (cellTaken(area, s, cellId) != null) return status("full");
            entry.add("cell_identifier", cell.get("cell_identifier"));
            entry.add("row_index", cell.get("row_index"));
            entry.add("col_index", cell.get("col_index"));
        }
        if (v.has("registration_client_form_code")) entry.addProperty("form_response_id", Json.str(body, "form_response_id"));
        area.getAsJsonArray("signups").add(entry);
        removeEntry(area, "waitlist", s, me);
        return status("SUCCESS");
    }

    private static Reply cancel(Req req) {
        String me = Json.str(AccountRoutes.self(req), "golfer_id");
        JsonObject area = area(req);
        JsonObject s = session(area, req);
        checkCancellable(view(area, s, me));
        if (!removeEntry(area, "signups", s, me)) return Reply.status(404, "no signup to cancel");
        return Reply.ok();
    }

    private static Reply joinWaitlist(Req req) {
        String me = Json.str(AccountRoutes.self(req), "golfer_id");
        JsonObject area = area(req);
        JsonObject s = session(area, req);
        JsonObject v = view(area, s, me);
        JsonObject body = req.json();
        String size = Json.str(body, "party_size");
        int party = size == null || size.isEmpty() ? 1 : Integer.parseInt(size);

        checkPartySize(v, party);
        if (bool(v, "in_my_activities") || bool(v, "in_my_waitlist")) return status("already_signed_up");
        checkOpen(v);
        checkForm(req, v, me, Json.str(body, "form_response_id"));
        if (!bool(v, "waitlist_enabled")) return status("full");
        if (v.get("waitlist_count").getAsInt() + party > v.get("waitlist_capacity").getAsInt()) return status("full");

        area.getAsJsonArray("waitlist").add(Json.obj("client_activity_session_id", sid(s), "golfer_id", Integer.parseInt(me),
                "party_size", party, "form_response_id", Json.str(body, "form_response_id"), "created_at", now()));
        return status("SUCCESS");
    }

    private static Reply leaveWaitlist(Req req) {
        String me = Json.str(AccountRoutes.self(req), "golfer_id");
        JsonObject area = area(req);
        JsonObject s = session(area, req);
        checkCancellable(view(area, s, me));
        if (!removeEntry(area, "waitlist", s, me)) return Reply.status(404, "not on the waitlist");
        return Reply.ok();
    }

    private static void checkPartySize(JsonObject v, int party) {
        int max = Math.max(1, v.get("max_party_size").getAsInt());
        if (party < 1 || party > max) throw new Reply.Failure(400, "party size must be 1 to " + max);
    }

    private static void checkOpen(JsonObject v) {
        long now = now();
        if (v.get("signup_start_time").getAsLong() > now) throw new Reply.Failure(409, "signups have not opened");
        if (v.get("starts_at").getAsLong() <= now) throw new Reply.Failure(409, "the session has started");
    }

    private static void checkCancellable(JsonObject v) {
        long stop = v.get("cancellation_stop_time").getAsLong();
        if (stop > 0 && stop < now()) throw new Reply.Failure(409, "the cancellation window has passed");
    }

    /** A session with a registration form takes only a response the member gave to that form. */
    private static void checkForm(Req req, JsonObject v, String me, String formResponseId) {
        String code = Json.str(v, "registration_client_form_code");
        if (code == null || code.isEmpty()) return;
        JsonObject response = formResponseId == null || formResponseId.isEmpty() ? null
                : ClientFormsRoutes.response(req, formResponseId);
        if (response == null || !code.equals(Json.str(response, "form_code")) || !me.equals(Json.str(response, "golfer_id"))) {
            throw new Reply.Failure(400, "the registration form " + code + " must be filled in first");
        }
    }

    // endregion

    // region data

    static JsonObject area(Req req) {
        return req.store().area("activities");
    }

    static List<JsonObject> sessions(JsonObject area) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : area.getAsJsonArray("sessions")) list.add(e.getAsJsonObject());
        return list;
    }

    /** The session the path names, which must belong to the path's activity. */
    private static JsonObject session(JsonObject area, Req req) {
        JsonObject s = Json.require(area.getAsJsonArray("sessions"), "client_activity_session_id", req.param("sid"));
        if (!req.param("aid").equals(s.get("client_activity_id").getAsString())) throw new Reply.Failure(404, "no such session of this activity");
        return s;
    }

    static JsonObject session(JsonObject area, int sid) {
        return Json.find(area.getAsJsonArray("sessions"), "client_activity_session_id", sid);
    }

    private static int sid(JsonObject s) {
        return s.get("client_activity_session_id").getAsInt();
    }

    /** The activity's fields with the session's own on top. */
    static JsonObject merged(JsonObject area, JsonObject s) {
        JsonObject m = Json.require(area.getAsJsonArray("activities"), "client_activity_id", s.get("client_activity_id").getAsString()).deepCopy();
        for (Map.Entry<String, JsonElement> e : s.entrySet()) m.add(e.getKey(), e.getValue());
        return m;
    }

    static List<JsonObject> entries(JsonObject area, String list, JsonObject s) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : area.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("client_activity_session_id").getAsInt() == sid(s)) found.add(e.getAsJsonObject());
        }
        return found;
    }

    private static JsonObject entry(JsonObject area, String list, JsonObject s, String golferId) {
        for (JsonObject e : entries(area, list, s)) {
            if (e.get("golfer_id").getAsString().equals(golferId)) return e;
        }
        return null;
    }

    private static boolean removeEntry(JsonObject area, String list, JsonObject s, String golferId) {
        JsonObject e = entry(area, list, s, golferId);
        return e != null && area.getAsJsonArray(list).remove(e);
    }

    private static JsonObject cellTaken(JsonObject area, JsonObject s, String cellId) {
        for (JsonObject e : entries(area, "signups", s)) {
            if (cellId != null && cellId.equals(Json.str(e, "cell_identifier"))) return e;
        }
        return null;
    }

    private static int partySum(List<JsonObject> list) {
        int sum = 0;
        for (JsonObject e : list) sum += e.has("party_size") ? e.get("party_size").getAsInt() : 1;
        return sum;
    }

    /**
     * A session as the app reads it (ActivitySession, BookedSession and NewsfeedData share these
     * names), with counts and the member's own place worked out from the signups and the waitlist.
     */
    static JsonObject view(JsonObject area, JsonObject s, String golferId) {
        JsonObject v = merged(area, s);
        ZonedDateTime start = LocalDate.now().plusDays(v.get("day_offset").getAsInt())
                .atTime(LocalTime.parse(Json.str(v, "start"))).atZone(ZoneId.systemDefault());
        ZonedDateTime end = start.plusMinutes(v.get("duration_minutes").getAsInt());
        long startsAt = start.toEpochSecond();
        v.addProperty("id", sid(s));
        v.addProperty("name", Json.str(v, "activity_name"));
        v.addProperty("description", Json.str(v, "activity_description"));
        v.addProperty("starts_at", startsAt);
        v.addProperty("ends_at", end.toEpochSecond());
        v.addProperty("start_date_local", DATE.format(start));
        v.addProperty("start_time_local", TIME.format(start));
        v.addProperty("end_date_local", DATE.format(end));
        v.addProperty("end_time_local", TIME.format(end));
        v.addProperty("day_of_month", start.getDayOfMonth());
        v.addProperty("signup_start_time", startsAt - intOr(v, "signup_opens_hours", 720) * 3600L);
        v.addProperty("cancellation_stop_time", startsAt - intOr(v, "cancellation_stop_hours", 0) * 3600L);
        if (!v.has("launch_action_id")) v.addProperty("launch_action_id", "1");
        v.addProperty("is_reservable", true);
        v.addProperty("public_roster", bool(v, "attendees_public"));

        List<JsonObject> signups = entries(area, "signups", s);
        List<JsonObject> waitlist = entries(area, "waitlist", s);
        v.addProperty("signup_count", partySum(signups));
        v.addProperty("waitlist_count", partySum(waitlist));
        JsonObject mine = entry(area, "signups", s, golferId);
        JsonObject waiting = entry(area, "waitlist", s, golferId);
        v.addProperty("in_my_activities", mine != null);
        v.addProperty("in_my_waitlist", waiting != null);
        v.addProperty("waitlisted", mine == null && waiting != null);
        v.addProperty("show_waitlist_spot", waiting != null);
        v.addProperty("ordinal", waiting == null ? 0 : waitlist.indexOf(waiting) + 1);
        JsonObject own = mine != null ? mine : waiting;
        v.addProperty("party_size", own == null ? 0 : own.get("party_size").getAsInt());
        String cell = mine == null ? null : Json.str(mine, "cell_identifier");
        v.addProperty("my_cell_identifier", cell);
        v.addProperty("cell_identifier", cell);
        return v;
    }

    /** Full: no spot left, or a waitlist is open and someone is on it (as ActivitySession.getIsFull). */
    static boolean isFull(JsonObject v) {
        return v.get("signup_count").getAsInt() >= v.get("max_signups").getAsInt()
                || (bool(v, "waitlist_enabled") && v.get("waitlist_count").getAsInt() > 0);
    }

    /** No filter matches everything; otherwise any of the filter's tags (comma or pipe separated). */
    static boolean tagsMatch(String filter, String tags) {
        if (filter == null || filter.trim().isEmpty()) return true;
        List<String> have = Arrays.asList((tags == null ? "" : tags.toLowerCase()).split("[,|]"));
        for (String t : filter.toLowerCase().split("[,|]")) {
            if (!t.trim().isEmpty() && have.contains(t.trim())) return true;
        }
        return false;
    }

    static boolean bool(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() && o.get(f).getAsBoolean();
    }

    private static int intOr(JsonObject o, String f, int fallback) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsInt() : fallback;
    }

    private static int intQuery(Req req, String name, int fallback) {
        try {
            return Integer.parseInt(req.query(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static long now() {
        return Instant.now().getEpochSecond();
    }

    private static Reply status(String status) {
        return Reply.json(Json.obj("status", status));
    }

    // endregion
}
