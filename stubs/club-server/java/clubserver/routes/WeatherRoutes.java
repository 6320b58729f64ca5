/*
 * Part of the club's server stand-in (see clubserver.ClubServer): a stand-in for the two weather
 * services the app's WeatherForecastService names, which can't be reached from here. The app's
 * settings weather_forecast_url / weather_aqi_url point those calls below /api/weather/. Answers
 * keep the services' JSON shape and are computed from seed/weather.json for the seeded place
 * nearest the asked one: each day takes a profile from the place's list (by date), the hours
 * follow a daily curve from the low (05:00) to the high (15:00), and sunrise and sunset are the
 * place's local times. Keys are checked against the seed's keys.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

public final class WeatherRoutes {
    private WeatherRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "weather/forecast-service/forecast/{key}/{latLong}", req -> {
            JsonObject area = req.store().area("weather");
            checkKey(area, "forecast", req.param("key"));
            String[] latLong = req.param("latLong").split(",");
            if (latLong.length != 2) throw new Reply.Failure(400, "latLong must be latitude,longitude");
            JsonObject place = nearest(area, Double.parseDouble(latLong[0]), Double.parseDouble(latLong[1]));
            // Any units value other than "si" gets US units here, while the real forecast service
            // also converts for its "ca", "uk2" and "auto" options.
            boolean si = "si".equals(req.query("units"));
            return Reply.json(forecast(place, si, ZonedDateTime.now(ZoneId.of(Json.str(place, "timezone")))));
        });

        server.route("GET", "weather/aqi-service/v3/weather/realtime", req -> {
            JsonObject area = req.store().area("weather");
            // The fields query parameter is never read and epa_aqi is always answered, whereas the
            // real realtime endpoint returns only the fields the request names.
            checkKey(area, "aqi", req.query("apikey"));
            if (req.query("lat") == null || req.query("lon") == null) throw new Reply.Failure(400, "lat and lon are required");
            double lat = Double.parseDouble(req.query("lat"));
            double lon = Double.parseDouble(req.query("lon"));
            JsonObject place = nearest(area, lat, lon);
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of(Json.str(place, "timezone")));
            // Ozone builds up in the afternoon sun.
            int hour = now.getHour();
            double aqi = place.get("aqi").getAsDouble() + (hour >= 12 && hour < 18 ? 6 : 0);
            return Reply.json(Json.obj("lat", lat, "lon", lon, "epa_aqi", Json.obj("value", aqi),
                    "observation_time", Json.obj("value", now.toInstant().truncatedTo(ChronoUnit.SECONDS).toString())));
        });
    }

    private static void checkKey(JsonObject area, String service, String key) {
        for (JsonElement k : area.getAsJsonObject("keys").getAsJsonArray(service)) {
            if (k.getAsString().equals(key)) return;
        }
        throw new Reply.Failure(403, "invalid api key");
    }

    private static JsonObject nearest(JsonObject area, double lat, double lon) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : area.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            double d = Math.pow(p.get("lat").getAsDouble() - lat, 2) + Math.pow(p.get("lon").getAsDouble() - lon, 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        if (best == null) throw new Reply.Failure(404, "no forecast for this place");
        return best;
    }

    static JsonObject forecast(JsonObject place, boolean si, ZonedDateTime now) {
        ZoneId zone = now.getZone();
        LocalDate today = now.toLocalDate();

        JsonArray daily = new JsonArray();
        // The daily block holds seven days starting today, where the real forecast service's daily
        // block also carries an eighth day.
        for (int i = 0; i < 7; i++) {
            LocalDate date = today.plusDays(i);
            JsonObject p = profile(place, date);
            daily.add(Json.obj("time", date.atStartOfDay(zone).toEpochSecond(), "icon", Json.str(p, "icon"), "summary", Json.str(p, "summary"),
                    "temperatureLow", temperature(p.get("low").getAsDouble(), si), "temperatureHigh", temperature(p.get("high").getAsDouble(), si),
                    "precipProbability", p.get("precipProbability").getAsDouble(), "precipIntensity", p.get("precipIntensity").getAsDouble(),
                    "windBearing", p.get("windBearing").getAsInt(), "windSpeed", si ? p.get("windSpeed").getAsDouble() * 0.447 : p.get("windSpeed").getAsDouble(),
                    "visibility", si ? p.get("visibility").getAsDouble() * 1.609 : p.get("visibility").getAsDouble(), "uvIndex", p.get("uvIndex").getAsInt(),
                    "sunriseTime", localTime(place, "sunrise", date, zone), "sunsetTime", localTime(place, "sunset", date, zone)));
        }

        JsonArray hourly = new JsonArray();
        ZonedDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
        // The hourly block covers 24 hours from the current hour, where the real forecast service
        // gives 48 hours by default.
        for (int i = 0; i < 24; i++) {
            ZonedDateTime t = hour.plusHours(i);
            hourly.add(Json.obj("time", t.toEpochSecond(), "icon", icon(place, t), "temperature", temperature(temperatureAt(place, t), si)));
        }

        JsonObject todayProfile = profile(place, today);
        String currentIcon = icon(place, now);
        // The latitude and longitude answered are the seeded place's, not the ones asked for, and
        // a point far from every seeded place still gets that place's forecast; the real forecast
        // service echoes the requested coordinates.
        return Json.obj("latitude", place.get("lat").getAsDouble(), "longitude", place.get("lon").getAsDouble(), "timezone", Json.str(place, "timezone"),
                "currently", Json.obj("time", now.toEpochSecond(), "icon", currentIcon, "summary", summary(currentIcon),
                        "temperature", temperature(temperatureAt(place, now), si), "nearestStormDistance", place.get("nearestStormDistance").getAsInt()),
                "hourly", Json.obj("summary", Json.str(todayProfile, "summary"), "data", hourly),
                "daily", Json.obj("data", daily));
    }

    /** The day's profile: the place's list is walked by day of the year. */
    private static JsonObject profile(JsonObject place, LocalDate date) {
        JsonArray days = place.getAsJsonArray("days");
        return days.get(date.getDayOfYear() % days.size()).getAsJsonObject();
    }

    /** Fahrenheit along the day's curve: the low at 05:00, the high at 15:00. */
    private static double temperatureAt(JsonObject place, ZonedDateTime t) {
        double h = t.getHour() + t.getMinute() / 60.0;
        LocalDate date = t.toLocalDate();
        if (h < 5) {
            date = date.minusDays(1);
            h += 24;
        }
        JsonObject p = profile(place, date);
        double low = p.get("low").getAsDouble();
        double high = p.get("high").getAsDouble();
        if (h <= 15) {
            return low + (high - low) * (1 - Math.cos(Math.PI * (h - 5) / 10)) / 2;
        }
        double nextLow = profile(place, date.plusDays(1)).get("low").getAsDouble();
        return high - (high - nextLow) * (1 - Math.cos(Math.PI * (h - 15) / 14)) / 2;
    }

    /** The day's icon, with its night form between sunset and sunrise. */
    private static String icon(JsonObject place, ZonedDateTime t) {
        String icon = Json.str(profile(place, t.toLocalDate()), "icon");
        LocalTime time = t.toLocalTime();
        boolean night = time.isBefore(LocalTime.parse(Json.str(place, "sunrise"))) || !time.isBefore(LocalTime.parse(Json.str(place, "sunset")));
        return night && icon.endsWith("-day") ? icon.replace("-day", "-night") : icon;
    }

    private static String summary(String icon) {
        switch (icon) {
            case "clear-day":
            case "clear-night":
                return "Clear";
            case "partly-cloudy-day":
            case "partly-cloudy-night":
                return "Partly Cloudy";
            case "rain":
                return "Rain";
            case "wind":
                return "Windy";
            case "thunderstorm":
                return "Thunderstorms";
            default:
                return icon.substring(0, 1).toUpperCase() + icon.substring(1).replace('-', ' ');
        }
    }

    private static double temperature(double fahrenheit, boolean si) {
        double t = si ? (fahrenheit - 32) * 5 / 9 : fahrenheit;
        return Math.round(t * 100) / 100.0;
    }

    private static long localTime(JsonObject place, String field, LocalDate date, ZoneId zone) {
        return date.atTime(LocalTime.parse(Json.str(place, field))).atZone(zone).toEpochSecond();
    }
}
