package app.ble;

/**
 * The environment code the applet keeps in its environment data object (tag {@link #TAG}): the code of the
 * server environment the endpoint was personalized for. An endpoint without the object has {@link #DEFAULT}.
 */
public final class EnvironmentType {
    /** The tag of the environment data object (a stand-in value of the proprietary range). */
    public static final int TAG = 0xDF11;
    public static final EnvironmentType DEFAULT = new EnvironmentType(0);

    private final int code;

    private EnvironmentType(int code) {
        this.code = code;
    }

    /** The code is the object's first byte, unsigned; an empty object is the default. */
    public static EnvironmentType fromData(byte[] data) {
        return data.length == 0 ? DEFAULT : new EnvironmentType(data[0] & 0xFF);
    }

    public int getCode() {
        return code;
    }
}
