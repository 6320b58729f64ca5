package app.ble

import android.os.AsyncTask

class AsyncActionTask<R>(task: () -> R, onSuccess: (R) -> Unit, onFailure: (Throwable) -> Unit) : AsyncTask<Void?, Void?, R?>() {
   @JvmField val task: () -> R
   @JvmField val onSuccess: (R) -> Unit
   @JvmField val onFailure: (Throwable) -> Unit
   private lateinit var error: Throwable

   init {
      this.task = task;
      this.onSuccess = onSuccess;
      this.onFailure = onFailure;
   }

   public override fun doInBackground(vararg params: Void?): R? {
      var result: R?;
      try {
         result = this.task.invoke();
      } catch (e: Throwable) {
         this.error = e;
         result = null;
      }

      return result;
   }

   // A task that threw is reported through onFailure with the stored error; any other result, null included, goes to onSuccess.
   @Suppress("UNCHECKED_CAST")
   public override fun onPostExecute(result: R?) {
      if (this::error.isInitialized) {
         this.onFailure.invoke(this.error);
      } else {
         this.onSuccess.invoke(result as R);
      }
   }
}
