/*
 * Builds request parameters for the EVENT_LIST level by giving the superclass one decoded key
 * paired with the event names.
 */
package app.ble

class EventListParams(
    events: List<String>,
) : BaseParams(
    ApduMessage.LevelStatus.EVENT_LIST,
    StringDecoder.decodeWide("", '@', '\u00af', '\u0000') to events
) {
    companion object {
        @JvmField
        var label: String = StringDecoder.decode("", '\u00c8', '\u0000')
    }
}
