package app.ble

/**
 * An event the library reports: its level, its values by name, and the counters it adds to by default.
 * The callers name the level enum in several ways (Event.LevelStatus, EventLevel.LevelStatus,
 * EventSeverity.Level, EventCodes.Code, StatusCodes.LevelStatus); they point at this one.
 */
interface ApduMessage {
    val type: LevelStatus
    val values: Map<String, Any>
    val defaults: Map<String, Number>

    enum class LevelStatus {
        DEFAULT,
        INFO,
        WARNING,
        ERROR,
        APP_DEFAULTS,
        EVENT_FILTER,
        EVENT_LIST,
        INCOMPLETE,
        VALUE,
        ABOVE_MAXIMUM;

        /** The name the event is reported and filtered under. */
        val eventName: String
            get() = name.lowercase()

        companion object {
            @JvmStatic
            fun fromName(name: String): LevelStatus = valueOf(name)
        }
    }
}

/** The level enum under its short name, as the events declared with an unqualified LevelStatus use it. */
typealias LevelStatus = ApduMessage.LevelStatus
