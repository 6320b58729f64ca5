package app.ble

/**
 * The UUID settings of a group of readers. Only what the scan side reads is here: whether the group's readers
 * advertise short-lived (ephemeral) identities, which [ConnectionPool] counts while they are in range.
 */
class UuidFactory(val isEphemeral: Boolean)
