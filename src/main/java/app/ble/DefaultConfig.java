/*
 * An ErrorEvent fixed to ApduMessage.LevelStatus.DEFAULT and built without arguments.
 */
package app.ble;

public final class DefaultConfig extends ErrorEvent {
    public DefaultConfig() {
        super(ApduMessage.LevelStatus.DEFAULT);
    }
}
