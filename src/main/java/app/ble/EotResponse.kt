package app.ble

import com.assaabloy.mobilekeys.api.ble.OpeningStatus

/**
 * A reader's end-of-transaction response: an APDU response whose last two bytes are the status word
 * (ISO 7816-4; 90 00 is success). Its result code is that status word.
 */
class EotResponse(private val data: ByteArray) {
    fun resultCode(): Int =
        if (data.size < 2) -1 else ((data[data.size - 2].toInt() and 0xff) shl 8) or (data[data.size - 1].toInt() and 0xff)

    fun status(): OpeningStatus = if (resultCode() == 0x9000) OpeningStatus.SUCCESS else OpeningStatus.READER_FAILURE
}
