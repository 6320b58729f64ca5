/*
 * An error event whose level is always fixed to ERROR.
 */
package app.ble;

public final class GenericErrorEvent extends ErrorEvent {
    public GenericErrorEvent() {
        super(ApduMessage.LevelStatus.ERROR);
    }
}
