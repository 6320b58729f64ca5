package app.ble

import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

/** How readers are told apart while scanning: the filter each reader's signal goes through. */
interface ReaderParams {
    val signalFilterCreator: SignalFilterCreator
}
