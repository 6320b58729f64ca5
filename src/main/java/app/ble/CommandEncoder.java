package app.ble;

import java.util.Arrays;

/** A command sent in a command frame: one command byte followed by its data (may be null). */
public class CommandEncoder {
    private final byte commandByte;
    private byte[] data;

    public CommandEncoder(byte commandByte, byte[] data) {
        this.commandByte = commandByte;
        this.data = data == null ? null : data.clone();
    }

    /** Reads a command from a command frame's payload: the first byte is the command, the rest its data. */
    public CommandEncoder(byte[] payload) {
        if (payload == null || payload.length == 0) {
            throw new IllegalArgumentException("Empty command payload");
        }
        this.commandByte = payload[0];
        this.data = payload.length > 1 ? Arrays.copyOfRange(payload, 1, payload.length) : null;
    }

    /** Sets the data sent with the command. */
    public CommandEncoder write(byte[] data) {
        this.data = data == null ? null : data.clone();
        return this;
    }

    public byte getCommandByte() {
        return commandByte;
    }

    public byte[] getData() {
        return data == null ? null : data.clone();
    }
}
