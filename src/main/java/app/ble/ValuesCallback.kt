/*
 * On each tick, passes the current elapsed-realtime clock to the callback, but only while the
 * values map is non-empty; the tick data is ignored.
 */
package app.ble

import android.os.SystemClock

class ValuesCallback<T>(values: Map<String, T>, callback: (Long) -> Unit) : Callback<Void?> {
   val values: Map<String, T>
   val callback: (Long) -> Unit

   init {
      this.values = values;
      this.callback = callback;
   }

   public override fun onTick(data: Void?) {
      if (!this.values.isEmpty()) {
         this.callback.invoke(SystemClock.elapsedRealtime());
      }
   }
}
