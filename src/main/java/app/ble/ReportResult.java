package app.ble;

/** The outcome of a reported operation, handed back to the caller's callback. */
public interface ReportResult {
    /** Hands the outcome to the caller's callback, if there is one. */
    void deliver();
}
