/*
 * Builds request parameters for the EVENT_FILTER level by giving the superclass two decoded keys,
 * one paired with the event names and one with the display string.
 */
package app.ble

class EventFilterParams(
    events: List<String>,
    display: String
) : BaseParams(
    ApduMessage.LevelStatus.EVENT_FILTER,
    StringDecoder.decode("", '\u00c6', '\u0003') to events,
    StringDecoder.decodeWide("", '\u00d9', 'L', '\u0000') to display
) {
    companion object {
        @JvmField
        var label: String = StringDecoder.decode("", '\u0098', '\u0001')
    }
}
