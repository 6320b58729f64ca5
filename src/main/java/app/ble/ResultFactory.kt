/*
 * Each create method only builds its event; Opened requires both a reader and an opening type,
 * Closed allows a null reader, and Failed allows a null reader and opening type. @JvmStatic lets
 * Java code call these as plain static methods on ResultFactory.
 */
package app.ble

import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader

/** The events posted on the [ServiceBus] as a reader connection opens, closes or fails. */
object ResultFactory {
    class Opened(val reader: Reader, val openingType: OpeningType)

    class Closed(val reader: Reader?, val result: OpeningResult)

    class Failed(val reader: Reader?, val openingType: OpeningType?, val status: OpeningStatus)

    @JvmStatic
    fun createOpened(reader: Reader, openingType: OpeningType): Opened = Opened(reader, openingType)

    @JvmStatic
    fun createClosed(reader: Reader?, result: OpeningResult): Closed = Closed(reader, result)

    @JvmStatic
    fun createFailed(reader: Reader?, openingType: OpeningType?, status: OpeningStatus): Failed =
        Failed(reader, openingType, status)
}
