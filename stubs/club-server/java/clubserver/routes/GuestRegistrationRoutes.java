/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the guests members register for
 * access to the club. Each member sees, adds, edits and removes only their own guests; the club's
 * config (the kinds of pass a guest can have) and the two feature flags come with the list.
 * Data: seed/guestregistration.json; a seeded guest gives its dates as startsInDays / endsInDays
 * (days from today), turned into Unix seconds (start of that day, end of that day) when first read.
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
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class GuestRegistrationRoutes {
    private GuestRegistrationRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "clients/{cid}/golfers/{gid}/guests", req -> {
            String memberId = owner(req);
            JsonObject area = area(req);
            long now = System.currentTimeMillis() / 1000;
            String name = req.query("filterName");
            String permanent = req.query("isPermanent");
            String active = req.query("isActive");
            String future = req.query("isFuture");

            List<JsonObject> found = new ArrayList<>();
            synchronized (GuestRegistrationRoutes.class) {
                for (JsonElement e : area.getAsJsonArray("guests")) {
                    JsonObject g = e.getAsJsonObject();
                    if (!memberId.equals(Json.str(g, "golferId"))) continue;
                    if (name != null && !name.trim().isEmpty() && !displayName(g).toLowerCase(Locale.US).contains(name.trim().toLowerCase(Locale.US))) continue;
                    boolean isPermanent = g.get("guestIsPermanent").getAsBoolean();
                    long starts = g.get("guestStartsAt").getAsLong();
                    long ends = g.get("guestEndsAt").getAsLong();
                    if (permanent != null && isPermanent != "1".equals(permanent)) continue;
                    // A permanent guest is always active; a temporary one between its two dates.
                    boolean isActive = isPermanent || (starts <= now && now <= ends);
                    boolean isExpired = !isPermanent && ends < now;
                    if ("1".equals(active) && !isActive) continue;
                    if ("0".equals(active) && !isExpired) continue;
                    if ("1".equals(future) && (isPermanent || starts <= now)) continue;
                    found.add(g);
                }
            }
            found.sort(Comparator.comparing(g -> displayName(g).toLowerCase(Locale.US)));

            JsonArray guests = new JsonArray();
            for (JsonObject g : found) {
                JsonObject copy = g.deepCopy();
                copy.remove("golferId");
                guests.add(copy);
            }
            return Reply.json(Json.obj("config", area.get("config"), "guests", guests,
                    "companyEnabled", area.get("companyEnabled").getAsBoolean(),
                    "permanentEnabled", area.get("permanentEnabled").getAsBoolean()));
        });

        // Adds a guest (guestId 0) or replaces the member's guest with that id; re-inviting is an
        // edit of the dates.
        server.route("POST", "clients/{cid}/golfers/{gid}/guests/{guestId}", req -> {
            String memberId = owner(req);
            JsonObject area = area(req);
            JsonObject body = req.json();
            boolean isCompany = body.has("guestIsCompany") && body.get("guestIsCompany").getAsBoolean();
            boolean isPermanent = body.has("guestIsPermanent") && body.get("guestIsPermanent").getAsBoolean();
            String first = text(body, "guestFirstName");
            String last = text(body, "guestLastName");
            String company = text(body, "guestCompanyName");
            if (isCompany ? company.isEmpty() : (first.isEmpty() || last.isEmpty())) {
                throw new Reply.Failure(400, isCompany ? "a company guest needs a company name" : "a guest needs a first and a last name");
            }
            if (isCompany && !area.get("companyEnabled").getAsBoolean()) throw new Reply.Failure(400, "company guests are not offered");
            if (isPermanent && !area.get("permanentEnabled").getAsBoolean()) throw new Reply.Failure(400, "permanent guests are not offered");
            long starts = body.has("guestStartsAt") ? body.get("guestStartsAt").getAsLong() : 0;
            long ends = body.has("guestEndsAt") ? body.get("guestEndsAt").getAsLong() : 0;
            if (!isPermanent && ends < starts) throw new Reply.Failure(400, "the access ends before it starts");

            int configId = body.has("configId") ? body.get("configId").getAsInt() : 0;
            JsonObject option = null;
            JsonArray options = area.getAsJsonObject("config").getAsJsonArray("options");
            if (configId != 0) {
                option = Json.find(options, "optionId", configId);
                if (option == null) throw new Reply.Failure(400, "no such option " + configId);
            }

            synchronized (GuestRegistrationRoutes.class) {
                JsonArray guests = area.getAsJsonArray("guests");
                int guestId = Integer.parseInt(req.param("guestId"));
                JsonObject guest;
                if (guestId == 0) {
                    guestId = Json.nextId(guests, "guestId");
                    guest = Json.obj("guestId", guestId, "golferId", memberId);
                    guests.add(guest);
                } else {
                    guest = Json.require(guests, "guestId", guestId);
                    if (!memberId.equals(Json.str(guest, "golferId"))) throw new Reply.Failure(404, "guestId " + guestId + " not found");
                }
                guest.addProperty("guestFirstName", isCompany ? "" : first);
                guest.addProperty("guestLastName", isCompany ? "" : last);
                guest.addProperty("guestCompanyName", isCompany ? company : "");
                guest.addProperty("guestIsCompany", isCompany);
                guest.addProperty("guestHostNote", text(body, "guestHostNote"));
                guest.addProperty("configAttributeTypeId", option == null ? 0 : option.get("optionTypeId").getAsInt());
                guest.addProperty("configId", configId);
                guest.addProperty("configName", option == null ? null : Json.str(option, "optionName"));
                guest.addProperty("guestIsPermanent", isPermanent);
                guest.addProperty("guestStartsAt", starts);
                guest.addProperty("guestEndsAt", ends);
                return Reply.json(Json.obj("guestId", guestId));
            }
        });

        server.route("DELETE", "clients/{cid}/golfers/{gid}/guests/{guestId}", req -> {
            String memberId = owner(req);
            JsonObject area = area(req);
            synchronized (GuestRegistrationRoutes.class) {
                JsonArray guests = area.getAsJsonArray("guests");
                JsonObject guest = Json.require(guests, "guestId", req.param("guestId"));
                if (!memberId.equals(Json.str(guest, "golferId"))) throw new Reply.Failure(404, "guestId " + req.param("guestId") + " not found");
                guests.remove(guest);
            }
            return Reply.ok();
        });
    }

    /** The signed member, who must be the path's member and belong to the path's club. */
    private static String owner(Req req) {
        JsonObject member = req.member();
        if (!req.param("gid").equals(Json.str(member, "golfer_id"))) throw new Reply.Failure(403, "not your guests");
        if (!req.param("cid").equals(Json.str(member, "client_id"))) throw new Reply.Failure(403, "not a member of this club");
        return Json.str(member, "golfer_id");
    }

    private static JsonObject area(Req req) {
        JsonObject area = req.store().area("guestregistration");
        synchronized (GuestRegistrationRoutes.class) {
            ZoneId zone = ZoneId.systemDefault();
            LocalDate today = LocalDate.now(zone);
            for (JsonElement e : area.getAsJsonArray("guests")) {
                JsonObject g = e.getAsJsonObject();
                if (g.has("startsInDays")) {
                    g.addProperty("guestStartsAt", today.plusDays(g.remove("startsInDays").getAsLong()).atStartOfDay(zone).toEpochSecond());
                }
                if (g.has("endsInDays")) {
                    g.addProperty("guestEndsAt", today.plusDays(g.remove("endsInDays").getAsLong() + 1).atStartOfDay(zone).toEpochSecond() - 1);
                }
            }
        }
        return area;
    }

    private static String displayName(JsonObject g) {
        return g.get("guestIsCompany").getAsBoolean() ? text(g, "guestCompanyName") : (text(g, "guestFirstName") + " " + text(g, "guestLastName")).trim();
    }

    private static String text(JsonObject o, String field) {
        String s = Json.str(o, field);
        return s == null ? "" : s.trim();
    }
}
