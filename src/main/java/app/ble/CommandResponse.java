package app.ble;

/** The answer to one server command: the acknowledgement (JSON) and the address it is sent to. */
public class CommandResponse {
    private final String body;
    private final String url;

    public CommandResponse(String body, String url) {
        this.body = body;
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }
}
