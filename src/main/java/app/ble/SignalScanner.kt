/*
 * Reader scanner in which each created device gets its own signal filter, made by the given
 * creator for that reader's name.
 */
package app.ble

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

class SignalScanner(
   settings: ReaderSettings,
   connectionConfig: ConnectionConfig,
   params: ReaderParams,
   modeHost: ModeHost,
   signalFilterCreator: SignalFilterCreator
) : ReaderScanner<Reader>(settings, connectionConfig, params, modeHost) {
   private val signalFilterCreator: SignalFilterCreator

   init {
      this.signalFilterCreator = signalFilterCreator;
   }

   /**
    * The source must be a ReaderDevice; callers receive its snapshotReader() result instead of the
    * device itself.
    */
   override fun unwrap(source: Reader): Reader {
      return (source as ReaderDevice).snapshotReader() as Reader;
   }

   override fun createDevice(readerName: String, deviceInfo: DeviceInfo): ReaderDevice {
      return ReaderDevice(
         readerName, deviceInfo.resolveDevice(), deviceInfo, this.signalFilterCreator.createFilter(readerName)
      );
   }
}
