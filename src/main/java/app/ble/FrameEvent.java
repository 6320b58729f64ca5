package app.ble;

/** A unit of work of a session (a decryption failure, a property update, a credential report) that ends in a result. */
public interface FrameEvent {
    ReportResult execute();
}
