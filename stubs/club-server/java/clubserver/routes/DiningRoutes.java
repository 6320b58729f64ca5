/*
 * Part of the club's server stand-in (see clubserver.ClubServer): dining reservations through the
 * club's reservation system. Venues with shifts and a cover count per time slot, availability,
 * holds, bookings (creating the member's booker profile when needed), the member's upcoming
 * reservations and cancelling one. Data: seed/dining.json. A seeded reservation gives its day as
 * dayOffset (days from today), turned into a date when the data is first read.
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
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DiningRoutes {
    private static final String BASE = "clients/{cid}/diningreservations/";
    private static final DateTimeFormatter DISPLAY_TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

    private DiningRoutes() {
    }

    public static void register(ClubServer clubServer) {
        // One request at a time changes the dining data.
        Routes server = (method, pattern, handler) -> clubServer.route(method, pattern, req -> {
            synchronized (DiningRoutes.class) {
                return handler.handle(req);
            }
        });
        server.route("GET", BASE + "tags", req -> {
            member(req);
            return Reply.json(area(req).get("tags"));
        });

        server.route("GET", BASE + "{integ}/venues", req -> {
            member(req);
            String integ = integration(req);
            JsonArray venues = new JsonArray();
            for (JsonElement e : area(req).getAsJsonArray("venues")) {
                JsonObject v = e.getAsJsonObject();
                if (integ.equals(Json.str(v, "integration"))) {
                    venues.add(Json.obj("venueId", Json.str(v, "venueId"), "venueName", Json.str(v, "venueName"),
                            "groupId", Json.str(v, "groupId")));
                }
            }
            JsonObject body = new JsonObject();
            body.add("cursor", null);
            body.add("venues", venues);
            return Reply.json(body);
        });

        server.route("GET", BASE + "{integ}/venues/{venueId}/availability", req -> {
            member(req);
            JsonObject venue = venue(req);
            int partySize = number(req.query("partySize"));
            LocalDate date = date(req.query("date"));
            LocalTime start = time(req.query("startTime"));
            LocalTime end = time(req.query("endTime"));
            if (date == null || start == null || end == null || partySize < 1) {
                return Reply.status(400, "partySize, date, startTime and endTime are required");
            }
            JsonArray times = new JsonArray();
            if (partySize <= venue.get("maxPartySize").getAsInt()) {
                for (JsonElement s : venue.getAsJsonArray("shifts")) {
                    JsonObject shift = s.getAsJsonObject();
                    for (LocalTime slot : slots(venue, shift)) {
                        // An end at or before the start (a window past midnight) runs to the day's end.
                        boolean inWindow = !slot.isBefore(start) && (!end.isAfter(start) || !slot.isAfter(end));
                        if (inWindow && LocalDateTime.of(date, slot).isAfter(LocalDateTime.now())
                                && coversTaken(req, venue, date, slot) + partySize <= venue.get("coversPerSlot").getAsInt()) {
                            times.add(Json.obj("venueId", Json.str(venue, "venueId"), "secondaryId", Json.str(shift, "shiftId"),
                                    "venueName", Json.str(venue, "venueName"), "date", date.toString(), "time", slot.toString()));
                        }
                    }
                }
            }
            return Reply.json(Json.obj("times", times));
        });

        server.route("GET", BASE + "{integ}/venuegroups/{groupId}/golfers/{golferId}/booker", req -> {
            JsonObject member = member(req);
            integration(req);
            if (!Json.str(member, "golfer_id").equals(req.param("golferId"))) {
                throw new Reply.Failure(403, "not your booker profile");
            }
            JsonObject booker = booker(req, req.param("golferId"), req.param("groupId"));
            if (booker == null) {
                return Reply.json(Json.obj("success", false, "canAutoCreateBooker", true,
                        "errorMessage", "No guest profile was found for you at this venue."));
            }
            JsonObject body = Json.obj("success", true, "canAutoCreateBooker", true);
            body.add("booker", bookerJson(booker));
            return Reply.json(body);
        });

        server.route("POST", BASE + "{integ}/venues/{venueId}/hold_availability", req -> {
            JsonObject member = member(req);
            JsonObject venue = venue(req);
            JsonObject body = req.json();
            String refusal = null;
            LocalDate date = date(Json.str(body, "date"));
            LocalTime time = time(Json.str(body, "time"));
            int partySize = body.has("partySize") ? body.get("partySize").getAsInt() : 0;
            JsonObject shift = Json.find(venue.getAsJsonArray("shifts"), "shiftId", Json.str(body, "secondaryId"));
            if (!Json.str(venue, "venueId").equals(Json.str(body, "primaryId")) || shift == null || date == null || time == null
                    || !slots(venue, shift).contains(time) || partySize < 1 || partySize > venue.get("maxPartySize").getAsInt()) {
                refusal = "That time is not offered at this venue.";
            } else if (!LocalDateTime.of(date, time).isAfter(LocalDateTime.now())) {
                refusal = "That time has already passed.";
            } else if (coversTaken(req, venue, date, time) + partySize > venue.get("coversPerSlot").getAsInt()) {
                refusal = "Sorry, that time was just taken. Please choose another.";
            }
            if (refusal != null) {
                return Reply.json(Json.obj("success", false, "errorMessage", refusal));
            }
            JsonArray holds = area(req).getAsJsonArray("holds");
            int seconds = area(req).get("holdTimeSeconds").getAsInt();
            String holdId = "H-" + nextNumber(req, "nextHold");
            holds.add(Json.obj("holdId", holdId, "venueId", Json.str(venue, "venueId"), "shiftId", Json.str(shift, "shiftId"),
                    "date", date.toString(), "time", time.toString(), "partySize", partySize,
                    "golferId", Json.str(member, "golfer_id"), "expiresAt", System.currentTimeMillis() + seconds * 1000L));
            return Reply.json(Json.obj("success", true, "holdId", holdId, "holdTimeSeconds", String.valueOf(seconds),
                    "availabilityId", Json.str(venue, "venueId") + "/" + date + "/" + time,
                    "availabilitySecondaryId", Json.str(shift, "shiftId")));
        });

        server.route("POST", BASE + "{integ}/venues/{venueId}/book_availability", req -> {
            JsonObject member = member(req);
            JsonObject venue = venue(req);
            JsonObject body = req.json();
            String golferId = Json.str(member, "golfer_id");
            if (!golferId.equals(Json.str(body, "golferId"))) {
                throw new Reply.Failure(403, "a booking is made by the signed-in member");
            }
            JsonObject hold = Json.find(area(req).getAsJsonArray("holds"), "holdId", Json.str(body, "holdId"));
            if (hold == null || !golferId.equals(Json.str(hold, "golferId")) || !Json.str(venue, "venueId").equals(Json.str(hold, "venueId"))) {
                return refused("We could not find your hold on this time. Please choose the time again.");
            }
            if (hold.get("expiresAt").getAsLong() < System.currentTimeMillis()) {
                area(req).getAsJsonArray("holds").remove(hold);
                return refused("Your hold on this time has expired. Please choose the time again.");
            }
            if (!body.has("partySize") || body.get("partySize").getAsInt() != hold.get("partySize").getAsInt()) {
                return refused("The party size does not match the time you held.");
            }
            int partySize = hold.get("partySize").getAsInt();
            JsonArray guests = body.has("guests") && body.get("guests").isJsonArray() ? body.getAsJsonArray("guests") : new JsonArray();
            if (guests.size() > partySize - 1) {
                return refused("You have invited more members than your party has seats.");
            }
            for (JsonElement g : guests) {
                if (MembersRoutes.find(req, g.getAsString()) == null) {
                    return refused("One of the invited members is not a member of the club.");
                }
            }
            JsonObject tags = area(req).getAsJsonObject("tags");
            String badTag = unknownTag(body, "specialOccasions", tags);
            if (badTag == null) badTag = unknownTag(body, "dietaryRestrictions", tags);
            if (badTag != null) {
                return refused("\"" + badTag + "\" is not an option here.");
            }
            String groupId = Json.str(venue, "groupId");
            JsonObject booker = booker(req, golferId, groupId);
            if (booker == null) {
                String phone = Json.str(body, "phone");
                if (phone == null || phone.trim().isEmpty()) {
                    return refused("A phone number is needed to create your guest profile.");
                }
                booker = Json.obj("bookerId", "bk-" + golferId + "-" + groupId, "golferId", golferId, "groupId", groupId,
                        "firstName", Json.str(member, "first_name"), "lastName", Json.str(member, "last_name"),
                        "email", Json.str(member, "email"), "phone", phone.trim(), "dietaryRestrictions", new ArrayList<String>());
                area(req).getAsJsonArray("bookers").add(booker);
            }

            int number = nextNumber(req, "nextReservation");
            String reservationId = "R-" + number;
            String reference = "DR" + (100000 + number * 7919 % 900000);
            JsonObject reservation = Json.obj("reservationId", reservationId, "integration", integration(req),
                    "venueId", Json.str(venue, "venueId"), "golferId", golferId, "bookerId", Json.str(booker, "bookerId"),
                    "date", Json.str(hold, "date"), "time", Json.str(hold, "time"), "partySize", partySize,
                    "notes", Json.str(body, "notes"), "status", "booked", "referenceCode", reference);
            reservation.add("specialOccasions", body.has("specialOccasions") ? body.get("specialOccasions") : new JsonArray());
            reservation.add("dietaryRestrictions", body.has("dietaryRestrictions") ? body.get("dietaryRestrictions") : new JsonArray());
            reservation.add("guests", guests);
            area(req).getAsJsonArray("reservations").add(reservation);
            area(req).getAsJsonArray("holds").remove(hold);
            return Reply.json(Json.obj("success", true, "clientId", req.param("cid"), "id", reservationId,
                    "clientReferenceCode", reservationId, "reservationReferenceCode", reference));
        });

        server.route("GET", BASE + "{integ}/reservations", req -> {
            JsonObject member = member(req);
            String integ = integration(req);
            String golferId = Json.str(member, "golfer_id");
            if (!golferId.equals(req.query("golferId"))) {
                throw new Reply.Failure(403, "only your own reservations");
            }
            List<JsonObject> upcoming = new ArrayList<>();
            for (JsonElement e : reservations(req)) {
                JsonObject r = e.getAsJsonObject();
                if (integ.equals(Json.str(r, "integration")) && golferId.equals(Json.str(r, "golferId"))
                        && "booked".equals(Json.str(r, "status")) && !LocalDate.parse(Json.str(r, "date")).isBefore(LocalDate.now())) {
                    upcoming.add(r);
                }
            }
            upcoming.sort((a, b) -> (Json.str(a, "date") + Json.str(a, "time")).compareTo(Json.str(b, "date") + Json.str(b, "time")));
            JsonArray list = new JsonArray();
            for (JsonObject r : upcoming) {
                JsonObject venue = Json.find(area(req).getAsJsonArray("venues"), "venueId", Json.str(r, "venueId"));
                list.add(Json.obj("reservationId", Json.str(r, "reservationId"),
                        "venue", venue != null ? Json.str(venue, "venueName") : Json.str(r, "venueId"),
                        "date", Json.str(r, "date"), "time", LocalTime.parse(Json.str(r, "time")).format(DISPLAY_TIME),
                        "partySize", r.get("partySize").getAsInt(), "note", Json.str(r, "notes")));
            }
            return Reply.json(Json.obj("reservations", list));
        });

        server.route("DELETE", BASE + "{integ}/reservations/{reservationId}/cancel", req -> {
            JsonObject member = member(req);
            String integ = integration(req);
            JsonObject r = Json.find(reservations(req), "reservationId", req.param("reservationId"));
            if (r == null || !integ.equals(Json.str(r, "integration")) || !Json.str(member, "golfer_id").equals(Json.str(r, "golferId"))) {
                return Reply.json(Json.obj("success", false, "errorMessage", "Reservation not found."));
            }
            if (!"booked".equals(Json.str(r, "status"))) {
                return Reply.json(Json.obj("success", false, "errorMessage", "This reservation is already canceled."));
            }
            if (LocalDateTime.of(LocalDate.parse(Json.str(r, "date")), LocalTime.parse(Json.str(r, "time"))).isBefore(LocalDateTime.now())) {
                return Reply.json(Json.obj("success", false, "errorMessage", "This reservation has already taken place."));
            }
            r.addProperty("status", "canceled");
            return Reply.json(Json.obj("success", true));
        });
    }

    private interface Routes {
        void route(String method, String pattern, ClubServer.Handler handler);
    }

    private static JsonObject area(Req req) {
        return req.store().area("dining");
    }

    /** The signed member, who must belong to the club in the path. */
    private static JsonObject member(Req req) {
        JsonObject member = req.member();
        if (!req.param("cid").equals(Json.str(member, "client_id"))) {
            throw new Reply.Failure(403, "not a member of this club");
        }
        return member;
    }

    /** The path's integration, which the club must use ("SEVEN_ROOMS" and "sevenrooms" name the same one). */
    private static String integration(Req req) {
        String integ = req.param("integ").toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
        for (JsonElement e : area(req).getAsJsonArray("integrations")) {
            if (e.getAsString().equals(integ)) return integ;
        }
        throw new Reply.Failure(404, "the club does not use " + req.param("integ"));
    }

    private static JsonObject venue(Req req) {
        JsonObject venue = Json.require(area(req).getAsJsonArray("venues"), "venueId", req.param("venueId"));
        if (!integration(req).equals(Json.str(venue, "integration"))) {
            throw new Reply.Failure(404, "venueId " + req.param("venueId") + " not found");
        }
        return venue;
    }

    /** The seatings of a shift: every slotMinutes from its start up to its last seating. */
    private static List<LocalTime> slots(JsonObject venue, JsonObject shift) {
        List<LocalTime> slots = new ArrayList<>();
        int step = venue.get("slotMinutes").getAsInt();
        LocalTime last = LocalTime.parse(Json.str(shift, "lastSeating"));
        for (LocalTime t = LocalTime.parse(Json.str(shift, "start")); !t.isAfter(last); t = t.plusMinutes(step)) {
            slots.add(t);
            if (t.plusMinutes(step).isBefore(t)) break;
        }
        return slots;
    }

    /** Covers booked or held (holds still live) at a venue's seating. */
    private static int coversTaken(Req req, JsonObject venue, LocalDate date, LocalTime time) {
        int covers = 0;
        for (JsonElement e : reservations(req)) {
            JsonObject r = e.getAsJsonObject();
            if (sameSeating(r, venue, date, time) && "booked".equals(Json.str(r, "status"))) covers += r.get("partySize").getAsInt();
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : area(req).getAsJsonArray("holds")) {
            JsonObject h = e.getAsJsonObject();
            if (sameSeating(h, venue, date, time) && h.get("expiresAt").getAsLong() > now) covers += h.get("partySize").getAsInt();
        }
        return covers;
    }

    private static boolean sameSeating(JsonObject o, JsonObject venue, LocalDate date, LocalTime time) {
        return Json.str(venue, "venueId").equals(Json.str(o, "venueId")) && date.toString().equals(Json.str(o, "date"))
                && time.toString().equals(Json.str(o, "time"));
    }

    /** The reservations, seeded ones given a date from their dayOffset on first read. */
    private static JsonArray reservations(Req req) {
        JsonArray reservations = area(req).getAsJsonArray("reservations");
        for (JsonElement e : reservations) {
            JsonObject r = e.getAsJsonObject();
            if (r.has("dayOffset")) {
                r.addProperty("date", LocalDate.now().plusDays(r.remove("dayOffset").getAsInt()).toString());
            }
        }
        return reservations;
    }

    private static JsonObject booker(Req req, String golferId, String groupId) {
        for (JsonElement e : area(req).getAsJsonArray("bookers")) {
            JsonObject b = e.getAsJsonObject();
            if (golferId.equals(Json.str(b, "golferId")) && groupId.equals(Json.str(b, "groupId"))) return b;
        }
        return null;
    }

    private static JsonObject bookerJson(JsonObject booker) {
        JsonObject json = Json.obj("bookerId", Json.str(booker, "bookerId"), "firstName", Json.str(booker, "firstName"),
                "lastName", Json.str(booker, "lastName"), "email", Json.str(booker, "email"), "phone", Json.str(booker, "phone"));
        json.add("dietaryRestrictions", booker.get("dietaryRestrictions"));
        return json;
    }

    /** The first tag of body's list that the club does not offer, or null. */
    private static String unknownTag(JsonObject body, String kind, JsonObject tags) {
        if (!body.has(kind) || !body.get(kind).isJsonArray()) return null;
        for (JsonElement t : body.getAsJsonArray(kind)) {
            if (!tags.getAsJsonArray(kind).contains(t)) return t.getAsString();
        }
        return null;
    }

    /**
     * A refused booking. Its errorMessage carries the reservation system's answer: JSON whose
     * "response" is itself JSON with the message under "msg".
     */
    private static Reply refused(String message) {
        String response = Json.obj("msg", message).toString();
        return Reply.json(Json.obj("success", false, "errorMessage", Json.obj("status", 400, "response", response).toString()));
    }

    private static int nextNumber(Req req, String counter) {
        int n = area(req).get(counter).getAsInt();
        area(req).addProperty(counter, n + 1);
        return n;
    }

    private static int number(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static LocalDate date(String text) {
        try {
            return text == null ? null : LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static LocalTime time(String text) {
        try {
            return text == null ? null : LocalTime.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
