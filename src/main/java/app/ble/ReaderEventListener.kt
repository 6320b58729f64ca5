package app.ble

/** The party a reader session's events go to; handed on to the sessions a [ReaderStartFactory] makes. */
interface ReaderEventListener
