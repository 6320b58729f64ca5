package app.ble

open class BaseParams(override val type: ApduMessage.LevelStatus,
                      vararg pairs: Pair<String, Any>) : ApduMessage {

    override val values: Map<String, Any> = pairs.toMap()

    override val defaults: Map<String, Number>
        get() = emptyMap()

}
