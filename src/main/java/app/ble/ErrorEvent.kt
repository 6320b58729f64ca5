package app.ble

/** An event of the given level carrying name/value pairs; the base of the library's reported events. */
open class ErrorEvent(level: ApduMessage.LevelStatus, vararg pairs: Pair<String, Any>) : BaseParams(level, *pairs)
