/*
 * Builds the advertiser for the running Android release. From Lollipop on it returns a
 * BleAdvertiser built from the three configs; on older releases it throws instead of returning.
 */
package app.ble

import android.content.Context
import android.os.Build

import java.lang.reflect.Field
import java.util.NoSuchElementException

class AdvertiserFactory : Any() {
    companion object {
        @JvmStatic fun create(context: Context, connectionConfig: ConnectionConfig, advertiseConfig: AdvertiseConfig, beaconConfig: BeaconConfig): AdvertiserBase {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return BleAdvertiser(context, connectionConfig, advertiseConfig, beaconConfig)
            }
            // Below API 21 the running version is looked up by its VERSION_CODES name and reported as unsupported
            val fields: Array<Field> = Build.VERSION_CODES::class.java.fields
            val len = fields.size
            var i = 0
            while (i < len) {
                val field = fields[i]
                // Each constant is read as a static int with a null receiver, and the first one
                // equal to SDK_INT supplies the name appended to the exception message.
                if (field.getInt(null) == Build.VERSION.SDK_INT) {
                    val version = field.name
                    throw IllegalStateException(StringDecoder.decode("", '\u00d3', '\u0003') + version)
                }
                i++
            }
            // Reached only when no VERSION_CODES constant matches the running SDK level.
            throw NoSuchElementException(StringDecoder.decode("", 'B', '\u0003'))
        }
    }
}
