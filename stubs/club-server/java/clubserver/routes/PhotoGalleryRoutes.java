/*
 * Part of the club's server stand-in (see clubserver.ClubServer): the club's photo albums and the
 * photos members like. Album 0 is the signed member's liked photos. Image URLs carry the cookie
 * parameters the answers give (a token only members of the club receive); an image is served
 * only with its token (every photo shows seed/images/photo.png). Data:
 * seed/photogallery.json (albums with their photos and tags, likes as golferId / photoId pairs).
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
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PhotoGalleryRoutes {
    private static final String IMAGE_URL = "http://localhost:" + ClubServer.PORT + "/api/photos/%d/image";

    private PhotoGalleryRoutes() {
    }

    public static void register(ClubServer server) {
        server.route("GET", "clients/{cid}/photoalbums", req -> {
            JsonObject member = clubMember(req);
            JsonObject area = req.store().area("photogallery");
            String memberId = Json.str(member, "golfer_id");
            List<String> wanted = tags(req.query("tags"));

            JsonArray albums = new JsonArray();
            synchronized (PhotoGalleryRoutes.class) {
                if ("true".equals(req.query("includeLikedAlbum"))) {
                    List<JsonObject> liked = liked(area, memberId);
                    albums.add(album(0, "Liked Photos", "Photos you like", liked, 0));
                }
                for (JsonElement e : area.getAsJsonArray("albums")) {
                    JsonObject a = e.getAsJsonObject();
                    if (!wanted.isEmpty() && tags(Json.str(a, "tags")).stream().noneMatch(wanted::contains)) continue;
                    List<JsonObject> photos = new ArrayList<>();
                    for (JsonElement p : a.getAsJsonArray("photos")) photos.add(p.getAsJsonObject());
                    albums.add(album(a.get("photoAlbumId").getAsInt(), Json.str(a, "photoAlbumName"), Json.str(a, "photoAlbumLastModifiedContext"),
                            photos, a.has("suggestedRotation") ? a.get("suggestedRotation").getAsInt() : 0));
                }
            }
            return Reply.json(Json.obj("albums", albums, "cookieParameters", cookies(req, member)));
        });

        server.route("GET", "clients/{cid}/photoalbums/{albumId}/photos", req -> {
            JsonObject member = clubMember(req);
            JsonObject area = req.store().area("photogallery");
            String memberId = Json.str(member, "golfer_id");
            int page = Math.max(1, intQuery(req, "page", 1));
            int pageSize = Math.max(1, intQuery(req, "pageSize", 20));

            JsonArray photos = new JsonArray();
            synchronized (PhotoGalleryRoutes.class) {
                List<JsonObject> all;
                if ("0".equals(req.param("albumId"))) {
                    all = liked(area, memberId);
                } else {
                    all = new ArrayList<>();
                    JsonObject a = Json.require(area.getAsJsonArray("albums"), "photoAlbumId", req.param("albumId"));
                    for (JsonElement p : a.getAsJsonArray("photos")) all.add(p.getAsJsonObject());
                }
                for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) {
                    JsonObject p = all.get(i);
                    int id = p.get("photoId").getAsInt();
                    photos.add(Json.obj("photoId", id, "photoWidth", p.get("photoWidth").getAsInt(), "photoHeight", p.get("photoHeight").getAsInt(),
                            "photoUrl", String.format(IMAGE_URL, id), "photoDescription", Json.str(p, "photoDescription"),
                            "photoLikedByGolfer", isLiked(area, memberId, id)));
                }
            }
            return Reply.json(Json.obj("photos", photos, "cookieParameters", cookies(req, member)));
        });

        server.route("GET", "photos/{photoId}/image", req -> {
            JsonObject area = req.store().area("photogallery");
            String club = req.query("club");
            if (club == null || !token(area, club).equals(req.query("token"))) return Reply.status(403, "no or wrong token");
            synchronized (PhotoGalleryRoutes.class) {
                if (photo(area, Integer.parseInt(req.param("photoId"))) == null) return Reply.status(404, "no such photo");
            }
            return WebRoutes.image(req, "photo.png");
        });

        server.route("POST", "photos/{photoId}/like", req -> like(req, true));
        server.route("DELETE", "photos/{photoId}/like", req -> like(req, false));
    }

    /** Likes are kept once per member and photo, so liking twice is the same as once. */
    private static Reply like(Req req, boolean liking) {
        String memberId = req.memberId();
        JsonObject area = req.store().area("photogallery");
        int photoId = Integer.parseInt(req.param("photoId"));
        synchronized (PhotoGalleryRoutes.class) {
            if (photo(area, photoId) == null) throw new Reply.Failure(404, "photoId " + photoId + " not found");
            JsonArray likes = area.getAsJsonArray("likes");
            JsonObject existing = null;
            for (JsonElement e : likes) {
                JsonObject l = e.getAsJsonObject();
                if (memberId.equals(Json.str(l, "golferId")) && l.get("photoId").getAsInt() == photoId) existing = l;
            }
            if (liking && existing == null) likes.add(Json.obj("golferId", memberId, "photoId", photoId));
            if (!liking && existing != null) likes.remove(existing);
        }
        return Reply.ok();
    }

    private static JsonObject clubMember(Req req) {
        JsonObject member = req.member();
        if (!req.param("cid").equals(Json.str(member, "client_id"))) throw new Reply.Failure(403, "not a member of this club");
        return member;
    }

    private static JsonObject album(int id, String name, String context, List<JsonObject> photos, int rotation) {
        JsonArray highlights = new JsonArray();
        for (int i = 0; i < Math.min(4, photos.size()); i++) {
            highlights.add(String.format(IMAGE_URL, photos.get(i).get("photoId").getAsInt()));
        }
        return Json.obj("photoAlbumId", id, "photoAlbumName", name, "photoAlbumPhotoCount", photos.size(),
                "photoAlbumLastModifiedContext", context, "photoAlbumHighlights", highlights,
                "photoAlbumHighlightsSuggestedRotation", rotation);
    }

    /** The member's liked photos, most recently liked first. */
    private static List<JsonObject> liked(JsonObject area, String memberId) {
        List<JsonObject> photos = new ArrayList<>();
        JsonArray likes = area.getAsJsonArray("likes");
        for (int i = likes.size() - 1; i >= 0; i--) {
            JsonObject l = likes.get(i).getAsJsonObject();
            if (!memberId.equals(Json.str(l, "golferId"))) continue;
            JsonObject p = photo(area, l.get("photoId").getAsInt());
            if (p != null) photos.add(p);
        }
        return photos;
    }

    private static boolean isLiked(JsonObject area, String memberId, int photoId) {
        for (JsonElement e : area.getAsJsonArray("likes")) {
            JsonObject l = e.getAsJsonObject();
            if (memberId.equals(Json.str(l, "golferId")) && l.get("photoId").getAsInt() == photoId) return true;
        }
        return false;
    }

    private static JsonObject photo(JsonObject area, int photoId) {
        for (JsonElement e : area.getAsJsonArray("albums")) {
            JsonObject p = Json.find(e.getAsJsonObject().getAsJsonArray("photos"), "photoId", photoId);
            if (p != null) return p;
        }
        return null;
    }

    private static List<String> tags(String text) {
        List<String> tags = new ArrayList<>();
        if (text == null) return tags;
        for (String t : text.split(",")) {
            if (!t.trim().isEmpty()) tags.add(t.trim().toLowerCase(Locale.US));
        }
        return tags;
    }

    private static int intQuery(Req req, String name, int fallback) {
        String v = req.query(name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    /** The cookie parameters: the member's club and its token. */
    private static String cookies(Req req, JsonObject member) {
        String club = Json.str(member, "client_id");
        return "club=" + club + "&token=" + token(req.store().area("photogallery"), club);
    }

    /** A token for the club, signed with the gallery's secret. */
    private static String token(JsonObject area, String club) {
        String secret = area.get("imageSecret").getAsString();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(club.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
