package app.ble;

import java.util.Arrays;

/**
 * One BLE frame of an APDU exchange: a header byte (frame type in the upper three bits, the number of
 * frames still to come in the lower five) followed by the payload.
 */
public class Frame {

    public enum Type {
        SINGLE(0x00),
        FIRST(0x20),
        MIDDLE(0x40),
        LAST(0x60),
        COMMAND(0x80);

        private final int code;

        Type(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** The type named by the upper three bits of a header byte. */
        public static Type fromCode(byte header) {
            int code = header & 0xE0;
            for (Type type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown frame type: " + Integer.toHexString(code));
        }
    }

    private final Type type;
    private final int remaining;
    private final byte[] payload;

    public Frame(Type type, int remaining, byte[] payload) {
        if (remaining < 0 || remaining > 0x1F) {
            throw new IllegalArgumentException("Frame count out of range: " + remaining);
        }
        this.type = type;
        this.remaining = remaining;
        this.payload = payload.clone();
    }

    public Type getType() {
        return type;
    }

    /** The number of frames of the same message still to come. */
    public int getRemaining() {
        return remaining;
    }

    public byte[] getPayload() {
        return payload.clone();
    }

    /** A command frame from the other side ends the exchange. */
    public boolean isEot() {
        return type == Type.COMMAND;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[payload.length + 1];
        bytes[0] = (byte) (type.code | remaining);
        System.arraycopy(payload, 0, bytes, 1, payload.length);
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Frame)) {
            return false;
        }
        Frame other = (Frame) o;
        return type == other.type && remaining == other.remaining && Arrays.equals(payload, other.payload);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * type.hashCode() + remaining) + Arrays.hashCode(payload);
    }

    @Override
    public String toString() {
        return type + "(" + remaining + ") " + payload.length + " bytes";
    }
}
