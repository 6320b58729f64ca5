/*
 * When invoked, looks up the scan service's controller and, if there is one, has it execute a
 * CallRunnable bound to that controller; with no controller nothing happens.
 */
package app.ble

import kotlin.jvm.internal.Lambda

internal class ScanCallbackAction(host: ScanService) : Lambda<Unit>(0), Function0<Unit> {
   @JvmField val host: ScanService

   init {
      this.host = host;
   }

   fun dispatch() {
      val controller: BleController? = ScanService.getController(this.host);
      if (controller != null) {
         controller.execute(CallRunnable(controller) as Runnable);
      }
   }

   override fun invoke() {
      this.dispatch();
   }
}
