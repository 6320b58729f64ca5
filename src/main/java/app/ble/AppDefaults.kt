/*
 * An ApduMessage at level APP_DEFAULTS with no values, whose defaults map one decoded key to -1.
 */
package app.ble

class AppDefaults : BaseParams(ApduMessage.LevelStatus.APP_DEFAULTS) {

    override val defaults: Map<String, Number>
        get() = mapOf(defaultKey to -1)

    companion object {
        // Assigned once in the companion initialiser, so other code can read it but never set it.
        var defaultKey: String = ""
            private set

        init {
            // the second decoded value replaces the first
            defaultKey = StringDecoder.decode(defaultKey, 'p', '\u0005')
            defaultKey = StringDecoder.decodeExtended("", '\u00f5', '\u00d5', '\u0003')
        }
    }

}
