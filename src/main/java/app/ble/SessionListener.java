/*
 * Receives sent, failed and received frame events, and reports whether it is listening.
 */
package app.ble;

public interface SessionListener {
    void onFrameSent(FrameEvent event);
    void onFrameError(FrameEvent event);
    boolean isListening();
    void onFrameReceived(FrameEvent event);
}
