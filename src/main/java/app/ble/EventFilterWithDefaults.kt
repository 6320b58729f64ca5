/*
 * Maps each message through filterEvent, keeping order and dropping those for which it returns
 * null.
 */
package app.ble

internal interface EventFilterWithDefaults : ResponseMapper {

    override fun mapResponses(responses: Iterable<ApduMessage>) =
        responses.mapNotNull {
                response -> filterEvent(response) }

    fun filterEvent(response: ApduMessage) : ApduMessage?
    }
