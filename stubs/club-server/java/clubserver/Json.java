/* Part of the club's server stand-in (see ClubServer): small JSON helpers over Gson. */
package clubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Json {
    private static final Gson GSON = new Gson();

    private Json() {
    }

    /** An object from name/value pairs: obj("a", 1, "b", "x"). */
    public static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    /** The first element of array whose field has the value (compared as text), or null. */
    public static JsonObject find(JsonArray array, String field, Object value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** Like find, but a missing element ends the request with 404. */
    public static JsonObject require(JsonArray array, String field, Object value) {
        JsonObject o = find(array, field, value);
        if (o == null) throw new Reply.Failure(404, field + " " + value + " not found");
        return o;
    }

    /** The largest integer value of field in array, plus one (for new ids). */
    public static int nextId(JsonArray array, String field) {
        int max = 0;
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field)) max = Math.max(max, o.get(field).getAsInt());
        }
        return max + 1;
    }

    public static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }
}
