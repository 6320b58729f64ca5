package app.ble;

import kotlin.TuplesKt;

public final class IncompleteEvent extends ErrorEvent {

    private final int secondValue;
    private final int firstValue;

    public IncompleteEvent(int firstValue, int secondValue) {
        super(ApduMessage.LevelStatus.INCOMPLETE, TuplesKt.to(StringDecoder.decodeWithTwoKeys("", '\u0081', '\u0001'), firstValue), TuplesKt.to(StringDecoder.decodeWithTwoKeys("", '\u0014', '\u0002'), secondValue));
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public final int getSecondValue() {
        return secondValue;
    }

    public final int getFirstValue() {
        return firstValue;
    }
}
