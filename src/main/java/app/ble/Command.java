package app.ble;

/** A command sent to the reader outside the APDU flow, known by its name. */
public class Command {
    public final String name;

    public Command(String name) {
        this.name = name;
    }
}
