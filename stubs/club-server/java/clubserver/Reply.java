/* Part of the club's server stand-in (see ClubServer): one HTTP answer. */
package clubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

public final class Reply {
    private static final Gson GSON = new Gson();

    final int status;
    final byte[] body;
    final String contentType;

    private Reply(int status, String body, String contentType) {
        this(status, (body == null ? "" : body).getBytes(StandardCharsets.UTF_8), contentType);
    }

    private Reply(int status, byte[] body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    /** A JSON answer: a JsonElement as it is, anything else through Gson. */
    public static Reply json(Object value) {
        String text = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
        return new Reply(200, text, "application/json");
    }

    public static Reply ok() {
        return json(Json.obj("success", true));
    }

    /** A text answer of another type (a page, a calendar file, an ASCII document). */
    public static Reply content(String contentType, String body) {
        return new Reply(200, body, contentType);
    }

    /** An answer of bytes (an image). */
    public static Reply content(String contentType, byte[] body) {
        return new Reply(200, body, contentType);
    }

    public static Reply status(int status, String message) {
        return new Reply(status, message, "text/plain");
    }

    /** Thrown by checks to end a request with this answer. */
    public static final class Failure extends RuntimeException {
        final Reply reply;

        public Failure(int status, String message) {
            super(message);
            this.reply = Reply.status(status, message);
        }
    }
}
