package app.ble

import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosObject

/** Names object identifiers in their dotted form ("1.3.6.1..."), read from their BER encoding. */
object OidTable {
    /** The tag the callers' messages are filed under. */
    @JvmField
    val logTag: String = OidTable::class.java.simpleName

    /** The dotted form of the OID, or null when its encoding is cut short. */
    @JvmStatic
    fun nameOf(oid: Oid): String? {
        val bytes = oid.seosData()
        if (bytes.isEmpty() || bytes.last().toInt() and 0x80 != 0) {
            return null
        }
        val arcs = ArrayList<Long>()
        var value = 0L
        for (b in bytes) {
            value = (value shl 7) or (b.toLong() and 0x7F)
            if (b.toInt() and 0x80 == 0) {
                if (arcs.isEmpty()) {
                    val first = minOf(value / 40, 2L)
                    arcs.add(first)
                    arcs.add(value - first * 40)
                } else {
                    arcs.add(value)
                }
                value = 0L
            }
        }
        return arcs.joinToString(".")
    }
}

/** The simple class name of the object, for messages. */
internal fun SeosObject.simpleNameOf(): String = javaClass.simpleName
