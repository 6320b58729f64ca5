package app.ble

import com.assaabloy.mobilekeys.api.tsm.SetupAkeKey

/**
 * Helper for preparing a [SetupAkeKey]: runs the key's own setup step and then hands the key
 * to [EnvelopeProcessor] as an [Envelope].
 */
object KeySetupHelper {
    @JvmStatic
    fun prepareKey(key: SetupAkeKey) {
        key.bА04100410АА0410()
        EnvelopeProcessor.process(key as Envelope)
    }
}
