package app.ble;

/**
 * Event reported after an UPDATE command.
 */
public final class DefaultCommandAck extends ErrorEvent {

    public DefaultCommandAck() {
        super(ApduMessage.LevelStatus.INFO);
    }
}
