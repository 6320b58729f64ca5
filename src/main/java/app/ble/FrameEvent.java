package app.ble;

/** What a session reports about its frames; a frame that cannot be decrypted ends in a result. */
public interface FrameEvent {
    ReportResult reportDecryptionFailure();
}
