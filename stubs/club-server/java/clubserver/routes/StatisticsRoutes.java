/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the member's golf rounds, hiding
 * a round, and statistics worked out from the visible rounds (lifetime / last n, this year, one
 * round). Data: seed/statistics.json ({"rounds": [...]}).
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StatisticsRoutes {
    private StatisticsRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "golfers/{id}/rounds", req -> {
            AccountRoutes.self(req);
            JsonArray out = new JsonArray();
            for (JsonObject round : visibleRounds(req)) {
                JsonObject r = round.deepCopy();
                r.addProperty("started_at_relative", relative(LocalDate.parse(Json.str(round, "started_at"))));
                out.add(r);
            }
            return Reply.json(out);
        });
        server.route("PUT", "golfers/{id}/rounds/{rid}", req -> {
            AccountRoutes.self(req);
            JsonObject round = Json.require(rounds(req), "round_id", req.param("rid"));
            if (!req.param("id").equals(Json.str(round, "golfer_id"))) throw new Reply.Failure(404, "round_id " + req.param("rid") + " not found");
            JsonObject body = req.json();
            if (body.has("is_visible")) round.addProperty("is_visible", body.get("is_visible").getAsInt());
            return Reply.ok();
        });
        server.route("GET", "golfers/{id}/statistics", req -> {
            AccountRoutes.self(req);
            List<JsonObject> rounds = visibleRounds(req);
            String type = req.query("stat_type"), detail = req.query("stat_detail");
            List<JsonObject> chosen = new ArrayList<>();
            String title;
            if ("count".equals(type)) {
                int n = Integer.parseInt(detail);
                chosen.addAll(rounds.subList(0, Math.min(n, rounds.size())));
                title = n >= 1000 ? "Lifetime" : "Last " + n + " Rounds";
            } else if ("timeframe".equals(type) && "currentyear".equals(detail)) {
                int year = LocalDate.now().getYear();
                for (JsonObject r : rounds) {
                    if (LocalDate.parse(Json.str(r, "started_at")).getYear() == year) chosen.add(r);
                }
                title = "This Year";
            } else if ("round".equals(type)) {
                JsonObject r = Json.require(rounds(req), "round_id", detail);
                if (!req.param("id").equals(Json.str(r, "golfer_id"))) throw new Reply.Failure(404, "round_id " + detail + " not found");
                chosen.add(r);
                title = Json.str(r, "course_name") + ", " + Json.str(r, "started_at");
            } else {
                return Reply.status(400, "unknown statistics " + type + "/" + detail);
            }
            return Reply.json(Json.obj("title", title, "rounds", chosen.size(), "stats", stats(chosen)));
        });
    }

    private static JsonArray rounds(Req req) {
        return req.store().area("statistics").getAsJsonArray("rounds");
    }

    /** The member's visible rounds, newest first. */
    private static List<JsonObject> visibleRounds(Req req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rounds(req)) {
            JsonObject r = e.getAsJsonObject();
            if (req.param("id").equals(Json.str(r, "golfer_id")) && r.get("is_visible").getAsInt() == 1) out.add(r);
        }
        out.sort((a, b) -> Json.str(b, "started_at").compareTo(Json.str(a, "started_at")));
        return out;
    }

    private static JsonArray stats(List<JsonObject> rounds) {
        JsonArray stats = new JsonArray();
        if (rounds.isEmpty()) return stats;
        double score = 0, putts = 0, fairways = 0, fairwaysPossible = 0, greens = 0, holes = 0;
        for (JsonObject r : rounds) {
            score += r.get("score").getAsInt();
            putts += r.get("putts").getAsInt();
            fairways += r.get("fairways_hit").getAsInt();
            fairwaysPossible += r.get("fairways_possible").getAsInt();
            greens += r.get("greens_in_regulation").getAsInt();
            holes += r.get("holes").getAsInt();
        }
        int n = rounds.size();
        stats.add(Json.obj("name", "Average score", "value", String.format(Locale.US, "%.1f", score / n)));
        stats.add(Json.obj("name", "Putts per round", "value", String.format(Locale.US, "%.1f", putts / n)));
        stats.add(Json.obj("name", "Fairways hit", "value", String.format(Locale.US, "%.0f%%", 100 * fairways / fairwaysPossible)));
        stats.add(Json.obj("name", "Greens in regulation", "value", String.format(Locale.US, "%.0f%%", 100 * greens / holes)));
        return stats;
    }

    private static String relative(LocalDate date) {
        long days = java.time.temporal.ChronoUnit.DAYS.between(date, LocalDate.now());
        if (days <= 0) return "today";
        if (days == 1) return "yesterday";
        if (days < 30) return days + " days ago";
        if (days < 365) return (days / 30) + " month" + (days / 30 == 1 ? "" : "s") + " ago";
        return (days / 365) + " year" + (days / 365 == 1 ? "" : "s") + " ago";
    }
}
