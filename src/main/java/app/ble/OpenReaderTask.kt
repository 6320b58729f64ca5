/*
 * A Runnable that, when run, builds an openReader trigger action from the stored reader and
 * opening type and hands it to CentralController.handleOpeningAction with the owner.
 */
package app.ble

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader

class OpenReaderTask(val owner: CentralController, val reader: Reader, val type: OpeningType) : Runnable {
    override fun run() {
        CentralController.handleOpeningAction(owner, OpeningTriggerAction.openReader(reader, type))
    }
}
