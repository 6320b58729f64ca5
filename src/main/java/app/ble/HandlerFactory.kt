package app.ble

import android.os.Handler

public object HandlerFactory {
    val instance = ::Handler
}
