/*
 * Describes an event at default level that carries ten values and has a one-entry defaults map and
 * its own equality checks. The primary constructor passes each field to ErrorEvent as a named pair
 * and turns a missing index into -1. The shorter constructor leaves both indices missing. The
 * companion holds key names decoded through StringCipher, which Java code can reach as static
 * fields.
 */
package app.ble

import java.util.Collections

/**
 * Each field is kept for equality and also passed once to ErrorEvent as a pair. The index pairs
 * receive -1 when an index is absent, so the superclass never receives null for them.
 */
data class BufferedEvent(
    private val keyType: KeyType,
    private val version: Int,
    private val expiry: Long,
    private val serial: String,
    private val validFrom: Long,
    private val counter: Long,
    private val limit: Long,
    private val label: String,
    private val startIndex: Int?,
    private val endIndex: Int?
) : ErrorEvent(
    LevelStatus.DEFAULT,
    StringCipher.decode("", '.', '\u0004') to keyType.name,
    StringCipher.decode("", '\u00f4', '\u0005') to version,
    StringCipher.decode("", '_', '\u0000') to expiry,
    StringCipher.decode("", '*', '\u0000') to serial,
    StringCipher.decodeKeyed("", '\u00d1', '\u00d2', '\u0000') to validFrom,
    StringCipher.decodeKeyed("", '#', '\u0011', '\u0000') to counter,
    StringCipher.decode("", '\u0088', '\u0004') to limit,
    StringCipher.decode("", '\u00e5', '\u0000') to label,
    // a missing index is reported as -1
    StringCipher.decodeKeyed("", 'e', '\u00e8', '\u0003') to (startIndex ?: -1),
    StringCipher.decodeKeyed("", '`', '\u0019', '\u0000') to (endIndex ?: -1)
) {
    /**
     * Builds an event without indices; both are stored as null and reported to ErrorEvent as -1.
     */
    constructor(
        keyType: KeyType,
        version: Int,
        expiry: Long,
        serial: String,
        validFrom: Long,
        counter: Long,
        limit: Long,
        label: String
    ) : this(keyType, version, expiry, serial, validFrom, counter, limit, label, null, null)

    /**
     * Returns a one-entry immutable map whose single value is 1. Because this is a getter and not
     * a stored value, the key is decoded again on every read.
     */
    override val defaults: Map<String, Number>
        get() =
            Collections.singletonMap(StringCipher.decode("", '\u00cc', '\u0000'), 1)

    companion object {
        @JvmField
        var typeKey: String =
         StringCipher.decode("", '\u001e', '\u0004')
        @JvmField
        var indexKey: String =
         StringCipher.decode("", '-', '\u0001')
        @JvmField
        var sizeKey: String = StringCipher.decode("", '\u00b5', '\u0000')
        @JvmField
        var offsetKey: String =
         StringCipher.decode("", 'U', '\u0005')
        @JvmField
        var lengthKey: String =
         StringCipher.decode("", 'k', '\u0002')
        @JvmField
        var flagsKey: String =
         StringCipher.decode("", '\u001f', '\u0003')
        @JvmField
        var tagKey: String = StringCipher.decode("", '\u00b5', '\u0003')
        @JvmField
        var valueKey: String =
            StringCipher.decode("", '\u00d2', '\u0002')
        @JvmField
        var labelKey: String =
            StringCipher.decodeKeyed("", '\u00f2', '{', '\u0001')
        @JvmField
        var stampKey: String =
         StringCipher.decode("", '\u00a2', '\u0004')
        @JvmField
        var nameKey: String = StringCipher.decodeKeyed("", 'L', 'a', '\u0003')
        @JvmField
        var codeKey: String = StringCipher.decode("", '\u001f', '\u0003')
    }

    /**
     * Compares all ten fields. Indices are compared as stored, so an event built with null indices
     * differs from one built with -1, even though both report -1 to ErrorEvent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BufferedEvent) return false
        if (keyType != other.keyType) return false
        if (version != other.version) return false
        if (expiry != other.expiry) return false
        if (serial != other.serial) return false
        if (validFrom != other.validFrom) return false
        if (counter != other.counter) return false
        if (limit != other.limit) return false
        if (label != other.label) return false
        if (startIndex != other.startIndex) return false
        if (endIndex != other.endIndex) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines fields with the usual multiply-by-31 step, and Int arithmetic wraps on
        // overflow. A null index adds 0, so null and 0 hash alike, though equals still tells them
        // apart.
        var result = keyType.hashCode()
        result =
            31 * result + version
        result =
            31 * result + expiry.hashCode()
        result =
            31 * result + serial.hashCode()
        result =
            31 * result + validFrom.hashCode()
        result =
            31 * result + counter.hashCode()
        result =
            31 * result + limit.hashCode()
        result =
            31 * result + label.hashCode()
        result =
            31 * result + (startIndex?.hashCode() ?: 0)
        result =
            31 * result + (endIndex?.hashCode() ?: 0)
        return result
    }

    /**
     * Interleaves decoded text fragments with the field values. A null index is appended as the
     * text null, not -1, unlike the pairs given to ErrorEvent.
     */
    override fun toString(): String {
        return StringBuilder(StringCipher.decodeKeyed("", '&', '\u00e0', '\u0003')).append(keyType)
            .append(StringCipher.decode("", '\u00e5', '\u0001'))
            .append(
            version
        ).append(StringCipher.decode("", '\u00fa', '\u0004'))
            .append(expiry)
            .append(StringCipher.decode("", '\u00d7', '\u0002'))
            .append(serial)
            .append(StringCipher.decode("", '\u00bc', '\u0001'))
            .append(validFrom)
            .append(StringCipher.decodeKeyed("", '\u00a0', 'N', '\u0001'))
            .append(
            counter
        ).append(StringCipher.decode("", '\u00a9', '\u0001')).append(limit)
            .append(StringCipher.decodeKeyed("", '\u00b5', '\u0012', '\u0000'))
            .append(
            label
        ).append(StringCipher.decode("", '\u00d7', '\u0003'))
            .append(
            startIndex
        ).append(StringCipher.decodeKeyed("", 'w', 'V', '\u0002'))
            .append(
            endIndex
        ).append(StringCipher.decodeKeyed("", ']', ':', '\u0001'))
            .toString()
    }
}
