package app.ble

import java.util.UUID

/** What a reader side tells of itself: its identity, its UUID settings, its name and version. */
class ReaderInfo(val uuid: UUID, val uuidFactory: UuidFactory, val name: String, val version: Int)
