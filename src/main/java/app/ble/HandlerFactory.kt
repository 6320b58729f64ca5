/*
 * Supplies a function that builds an Android Handler for a given Looper.
 */
package app.ble

import android.os.Handler

public object HandlerFactory {
    val instance: (android.os.Looper) -> Handler = ::Handler
}
