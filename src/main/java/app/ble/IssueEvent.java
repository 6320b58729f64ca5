package app.ble;

/**
 * Event reported after an ISSUE command.
 */
public final class IssueEvent extends ErrorEvent {

    public IssueEvent() {
        super(ApduMessage.LevelStatus.INFO);
    }
}
