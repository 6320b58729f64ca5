package app.ble;

/** A server command that was not answered here (the answer follows later, or it failed). */
public class CommandException extends Exception {
    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
