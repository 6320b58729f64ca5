package app.ble;

/** The outcome of a reported operation, handed back to the caller's callback. */
public interface ReportResult {
}
