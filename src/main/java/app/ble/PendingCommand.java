package app.ble;

/** A unit of work queued for a session until it runs. */
public interface PendingCommand extends FrameEvent {
}
