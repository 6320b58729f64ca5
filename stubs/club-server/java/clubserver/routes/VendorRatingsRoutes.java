/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the club's vendors by category
 * and the members' reviews of them. A vendor's rating is the average of its reviews and is
 * computed on every read, so a new or changed review shows at once. Each member has at most one
 * review per vendor; writing again replaces it. Reviewer names come from the members
 * (seed/account.json) or the seed's other reviewers. Data: seed/vendorratings.json;
 * a review's daysAgo turns into updated_date (Unix seconds) when first read.
 */
package clubserver.routes;

import clubserver.ClubServer;
import clubserver.Json;
import clubserver.Reply;
import clubserver.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class VendorRatingsRoutes {
    private VendorRatingsRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "clients/{cid}/vendors", req -> {
            clubMember(req);
            JsonObject area = area(req);
            JsonArray categories = new JsonArray();
            synchronized (VendorRatingsRoutes.class) {
                for (JsonElement c : area.getAsJsonArray("categories")) {
                    JsonObject category = c.getAsJsonObject();
                    JsonArray vendors = new JsonArray();
                    for (JsonElement v : area.getAsJsonArray("vendors")) {
                        JsonObject vendor = v.getAsJsonObject();
                        if (vendor.get("status_id").getAsInt() == 1 && category.get("id").getAsString().equals(Json.str(vendor, "category_id"))) {
                            vendors.add(vendor(req, area, vendor, category));
                        }
                    }
                    categories.add(Json.obj("category_name", Json.str(category, "name"), "vendors", vendors));
                }
            }
            return Reply.json(categories);
        });

        server.route("GET", "clients/{cid}/vendors/{vid}", req -> {
            clubMember(req);
            JsonObject area = area(req);
            synchronized (VendorRatingsRoutes.class) {
                JsonObject vendor = Json.require(area.getAsJsonArray("vendors"), "id", req.param("vid"));
                return Reply.json(vendor(req, area, vendor, Json.require(area.getAsJsonArray("categories"), "id", Json.str(vendor, "category_id"))));
            }
        });

        // The signed member's own review leads page 1; the others follow, newest first.
        server.route("GET", "clients/{cid}/vendors/{vid}/reviews", req -> {
            String memberId = Json.str(clubMember(req), "golfer_id");
            JsonObject area = area(req);
            int pageSize = Math.max(1, intQuery(req, "pageSize", 4));
            int page = Math.max(1, intQuery(req, "page", 1));
            JsonArray result = new JsonArray();
            synchronized (VendorRatingsRoutes.class) {
                Json.require(area.getAsJsonArray("vendors"), "id", req.param("vid"));
                List<JsonObject> reviews = reviews(area, req.param("vid"));
                reviews.sort((a, b) -> {
                    boolean aOwn = memberId.equals(Json.str(a, "reviewer_id"));
                    boolean bOwn = memberId.equals(Json.str(b, "reviewer_id"));
                    if (aOwn != bOwn) return aOwn ? -1 : 1;
                    return Long.compare(b.get("updated_date").getAsLong(), a.get("updated_date").getAsLong());
                });
                for (int i = (page - 1) * pageSize; i < Math.min(reviews.size(), page * pageSize); i++) {
                    result.add(review(req, area, reviews.get(i)));
                }
            }
            return Reply.json(result);
        });

        server.route("POST", "clients/{cid}/vendors/{vid}/reviews", req -> {
            String memberId = Json.str(clubMember(req), "golfer_id");
            JsonObject area = area(req);
            JsonObject body = req.json();
            int rating = body.has("rating") && !body.get("rating").isJsonNull() ? body.get("rating").getAsInt() : 0;
            if (rating < 1 || rating > 5) throw new Reply.Failure(400, "a rating from 1 to 5 is required");
            String comment = Json.str(body, "comment");
            synchronized (VendorRatingsRoutes.class) {
                JsonObject vendor = Json.require(area.getAsJsonArray("vendors"), "id", req.param("vid"));
                JsonObject own = null;
                for (JsonObject r : reviews(area, Json.str(vendor, "id"))) {
                    if (memberId.equals(Json.str(r, "reviewer_id"))) own = r;
                }
                if (own == null) {
                    own = Json.obj("id", Json.nextId(area.getAsJsonArray("reviews"), "id"), "vendor_id", Json.str(vendor, "id"), "reviewer_id", memberId);
                    area.getAsJsonArray("reviews").add(own);
                }
                own.addProperty("rating", rating);
                own.addProperty("comment", comment == null ? "" : comment.trim());
                own.addProperty("updated_date", System.currentTimeMillis() / 1000);
                return Reply.json(review(req, area, own));
            }
        });
    }

    private static JsonObject clubMember(Req req) {
        JsonObject member = req.member();
        if (!req.param("cid").equals(Json.str(member, "client_id"))) throw new Reply.Failure(403, "not a member of this club");
        return member;
    }

    private static JsonObject area(Req req) {
        JsonObject area = req.store().area("vendorratings");
        synchronized (VendorRatingsRoutes.class) {
            long now = System.currentTimeMillis() / 1000;
            for (JsonElement e : area.getAsJsonArray("reviews")) {
                JsonObject r = e.getAsJsonObject();
                if (r.has("daysAgo")) r.addProperty("updated_date", now - r.remove("daysAgo").getAsLong() * 86400);
            }
        }
        return area;
    }

    private static List<JsonObject> reviews(JsonObject area, String vendorId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : area.getAsJsonArray("reviews")) {
            if (vendorId.equals(Json.str(e.getAsJsonObject(), "vendor_id"))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The vendor as the app reads it, with its rating, count and latest reviewer computed. */
    private static JsonObject vendor(Req req, JsonObject area, JsonObject vendor, JsonObject category) {
        JsonObject out = vendor.deepCopy();
        List<JsonObject> reviews = reviews(area, Json.str(vendor, "id"));
        double sum = 0;
        JsonObject latest = null;
        for (JsonObject r : reviews) {
            sum += r.get("rating").getAsInt();
            if (latest == null || r.get("updated_date").getAsLong() > latest.get("updated_date").getAsLong()) latest = r;
        }
        out.addProperty("category_name", Json.str(category, "name"));
        out.addProperty("rating", reviews.isEmpty() ? 0 : Math.round(sum / reviews.size() * 10) / 10.0);
        out.addProperty("total_ratings", reviews.size());
        out.addProperty("last_reviewer_name", latest == null ? null : name(req, area, Json.str(latest, "reviewer_id")).get(0));
        return out;
    }

    private static JsonObject review(Req req, JsonObject area, JsonObject r) {
        List<String> name = name(req, area, Json.str(r, "reviewer_id"));
        return Json.obj("id", r.get("id").getAsInt(), "reviewer_id", Json.str(r, "reviewer_id"),
                "reviewer_first_name", name.get(1), "reviewer_last_name", name.get(2), "reviewer_avatar_path", name.get(3),
                "updated_date", String.valueOf(r.get("updated_date").getAsLong()), "comment", Json.str(r, "comment"),
                "rating", r.get("rating").getAsInt());
    }

    /** [full name, first, last, avatar] of a reviewer. */
    private static List<String> name(Req req, JsonObject area, String id) {
        JsonObject p = Json.find(req.members(), "golfer_id", id);
        if (p == null) p = Json.find(area.getAsJsonArray("reviewers"), "id", id);
        String first = p == null ? "" : Json.str(p, "first_name");
        String last = p == null ? "" : Json.str(p, "last_name");
        List<String> out = new ArrayList<>();
        out.add((first + " " + last).trim());
        out.add(first);
        out.add(last);
        out.add(p == null ? null : Json.str(p, "avatar_path"));
        return out;
    }

    private static int intQuery(Req req, String name, int fallback) {
        String v = req.query(name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }
}
