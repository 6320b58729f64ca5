/*
 * Prepares a scan for a CentralController in one pass. It builds a reader connector and lets the
 * root opening trigger attach to the controller. It then creates a signal scanner and a started
 * signal filter, and bundles them with the device quirks and an ApduCommand2 into the controller's
 * scan callback. Finally it notifies the controller that the scan is prepared.
 */
package app.ble

import android.content.Context
import android.content.IntentFilter
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

internal class ScanTask(controller: CentralController, context: Context?, configuration: ScanConfiguration) : Runnable {
   @JvmField val controller: CentralController
   @JvmField val context: Context?
   @JvmField val configuration: ScanConfiguration

   init {
      this.controller = controller;
      this.context = context;
      this.configuration = configuration;
   }

   // Builds the connector, scanner and signal filter and hands them to the controller as one scan callback.
   public override fun run() {
      // One quirks object serves twice: its evaluate() result configures the connector, and the
      // object itself goes into the scan callback.
      val quirks: DeviceQuirks = DeviceQuirks();
      val connector: ReaderConnector = CentralController.getConnectorFactory(this.controller).createConnector(
         this.context,
         CentralController.getConnectionConfig(this.controller) as ConnectionConfig?,
         this.configuration.lockServiceCodeUuids(),
         this.controller as ConnectionListener,
         this.configuration.readerConnectionParams as ReaderConnectionParamsImpl?,
         quirks.evaluate()
      );
      // The trigger is created against the controller before the same trigger is read back below
      // for the callback.
      this.configuration.rootOpeningTrigger.create(this.controller as BleScanner);
      // Unlike the nullable cast above, this cast requires the connection config to be present, so
      // a null here throws.
      val connectionConfig: ConnectionConfig = CentralController.getConnectionConfig(this.controller) as ConnectionConfig;
      val central: CentralController = this.controller;
      val filterCreator: SignalFilterCreator = this.configuration.readerScanningParams.signalFilterCreator;
      val signalScanner: SignalScanner = central.createSignalScanner(this.configuration, connectionConfig, filterCreator);
      val rootOpeningTrigger: OpeningTriggerMediator = this.configuration.rootOpeningTrigger;
      val command: ApduCommand2 = ApduCommand2(central.getCommandChannel());
      val signalFilter: ScanSignalFilter = CentralController.getFilterFactory(central)
         .createSignalFilter(
            this.context,
            CentralController.getConnectionConfig(central) as ConnectionConfig?,
            central as ReaderCallback,
            this.configuration as ReaderSettings
         );
      // The filter is started before the callback that holds it is installed.
      signalFilter.start();
      central.setScanCallback(
         CentralController.ScanCallback(
            quirks, this.context, signalScanner, rootOpeningTrigger, command, this.configuration, signalFilter, connector
         )
      );
      IntentFilter(StringDecoder.decode("", '1', '\u0002'))
         .addAction(StringDecoder.decode("", '\u00ac', '\u0000'));
      // Runs last, after the scan callback is set, so the controller is notified only once setup
      // is complete.
      CentralController.onScanPrepared(central);
   }
}
