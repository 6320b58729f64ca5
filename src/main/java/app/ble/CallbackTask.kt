/*
 * Runs the given callback once on the AsyncTask background thread and produces no result.
 */
package app.ble

import android.os.AsyncTask

class CallbackTask(val callback: () -> Unit) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        callback.invoke()
        return null
    }
}
