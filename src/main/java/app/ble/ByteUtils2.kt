/*
 * Converts between hex strings and bytes through HexUtils, and packs a UUID into a 16-byte array.
 */
package app.ble

import com.assaabloy.mobilekeys.common.tools.HexUtils

import java.nio.ByteBuffer
import java.util.UUID

fun hexToBytes(hex: String): ByteArray {
    return HexUtils.toBytes(hex)
}

fun bytesToHex(bytes: ByteArray): String {
    return HexUtils.toHex(bytes)
}

fun uuidToBytes(uuid: UUID): ByteArray {
    // ByteBuffer is big-endian by default, so bytes 0–7 hold the most significant bits.
    val buffer = ByteBuffer.wrap(ByteArray(16))
    buffer.putLong(uuid.mostSignificantBits)
    buffer.putLong(uuid.leastSignificantBits)
    return buffer.array()
}
