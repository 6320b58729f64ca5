/*
 * Base ApduMessage storing its level and pairs, with empty defaults unless overridden.
 */
package app.ble

open class BaseParams(level: ApduMessage.LevelStatus,
                      vararg pairs: Pair<String, Any>) : ApduMessage {

    override val type: ApduMessage.LevelStatus = level
    /**
     * If a key repeats, toMap keeps the last pair's value.
     */
    override val values: Map<String, Any> = pairs.toMap()

    override val defaults: Map<String, Number>
        get() = emptyMap()

}
