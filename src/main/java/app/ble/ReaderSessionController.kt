/*
 * Runs BLE reader sessions on top of the mobile keys API. Startup, reconnects and queued actions
 * go to the executor as task objects. createSession builds a SessionContext when the session keys
 * accept a device. Later callbacks (fragments, state changes, timeouts, the final response,
 * disconnects) write to that context's report and turn outcomes into opened, closed or failed
 * results posted on ServiceBus. settings, connectionHandler and reportSender are lateinit, and
 * settings and reportSender must be assigned before the first createSession.
 */
package app.ble

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.SessionState
import java.util.Locale
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * One object serves as connection, session-event and beacon listener at once, so all callbacks
 * share currentSession.
 */
class ReaderSessionController(
    val executor: ScanWorker,
    val keyStore: KeyStore2,
    private val readerStartFactory: ReaderStartFactory,
    private val eventListener: ReaderEventListener
) : ReaderConnectionListener, BeaconConfig, SessionEventsListener, ConnectionCallbacks {

    val log: Logger = LoggerFactory.getLogger(ReaderSessionController::class.java)

    lateinit var settings: ReaderConfig
    /**
     * Assigned through the companion setter; releaseResources checks isInitialized so it can run
     * before assignment without an UninitializedPropertyAccessException.
     */
    lateinit var connectionHandler: AdvertiserBase
    /**
     * Replaced on each accepted createSession and never set back to null here, so callbacks
     * arriving after a disconnect still write to the last session's report.
     */
    private var currentSession: SessionContext? = null
    /**
     * When true, a disconnect of the current session's device queues a PendingActionTask with a
     * null action.
     */
    var reconnectEnabled = false
    var context: Context? = null
    private var pendingAction: (() -> Unit)? = null
    private var openStartTime: Long = 0
    var timeoutTimer: BaseSession? = null
    lateinit var reportSender: ApduCommand2

    fun initialize(context: Context) {
        executor.execute(ReaderStartTask(this, context))
    }

    /**
     * The timer is stopped before the handler disconnects.
     */
    fun releaseResources() {
        timeoutTimer?.stop()
        if (::connectionHandler.isInitialized) {
            connectionHandler.disconnect()
        }
    }

    fun reconnect() {
        executor.execute(ReconnectTask(this))
    }

    fun postAction(action: (() -> Unit)? = null) {
        executor.execute(PendingActionTask(this, action))
    }

    override fun onAuthenticated() {
    }

    override fun onCommandSent() {
    }

    /**
     * The registry removal and the disconnect note on the report happen for any device. Closing
     * the session keys and any reconnect happen only when the device is the same instance (===) as
     * the session's device.
     */
    override fun onDisconnected(bleDevice: BleDevice?, reason: SessionState) {
        DeviceRegistry.remove(bleDevice as Device?)
        currentSession?.let {
            it.report.onDisconnect(reason)
            if (bleDevice === it.device) {
                getSessionKeys().closeSession(bleDevice)
                if (reconnectEnabled) {
                    postAction()
                }
            }
        }
    }

    override fun onFragmentReceived(data: ByteArray) {
        currentSession?.let { it.report.fragmentReceived(data) }
    }

    override fun onNoDevice() {
    }

    override fun onProgress(percentage: Int) {
    }

    override fun onReaderConnectionClosed(
        reader: Reader?,
        result: OpeningResult
    ) {
        ServiceBus.getInstance(context)
            .post(ResultFactory.createClosed(reader, result))
    }

    override fun onReaderConnectionFailed(
        reader: Reader?,
        openingType: OpeningType?,
        openingStatus: OpeningStatus
    ) {
        ServiceBus.getInstance(context)
            .post(ResultFactory.createFailed(reader, openingType, openingStatus))
    }

    override fun onReaderConnectionOpened(
        reader: Reader,
        openingType: OpeningType
    ) {
        ServiceBus.getInstance(context)
            .post(ResultFactory.createOpened(reader, openingType))
    }

    /**
     * The response is wrapped as an end-of-transmission result. SUCCESS posts a closed result
     * carrying its result code, and any other status posts a failure with that status. The report
     * is sent in both cases, after the result is posted.
     */
    override fun onResponseComplete(responseData: ByteArray) {
        currentSession?.run {
            val terminator = EotResponse(responseData)
            report.onEotReceived(terminator)
            if (terminator.status() == OpeningStatus.SUCCESS) {
                val result = OpeningResult(
                    terminator.status(),
                    terminator.resultCode(),
                    action.openingType()
                )
                onReaderConnectionClosed(action.reader(), result)
            } else {
                onReaderConnectionFailed(action.reader(), action.openingType(), terminator.status())
            }
            reportSender.sendReport(report, openStartTime)
        }
    }

    override fun onSessionEnded() {
    }

    override fun onSessionIdle() {
    }

    override fun onSessionPaused() {
    }

    override fun onSessionReset() {
    }

    override fun onSessionResumed() {
    }

    /**
     * CLOSED closes the report. Any other state is logged after the decoded prefix, so a name like
     * AB_CD becomes "Ab cd", lowercased with the device's default locale.
     */
    override fun onStateChanged(state: SessionState) {
        currentSession?.let {
            if (state == SessionState.CLOSED) {
                it.report.onClose()
            } else {
                // Logs the state name with only its first letter capitalised and underscores as spaces
                val name = state.name
                it.report.logEvent(
                    Decoder.decode("", '\u00b1', '\u0002') + name[0].uppercaseChar() +
                        name.drop(1).lowercase(Locale.getDefault())
                            .replace('_', ' ')
                )
            }
        }
    }

    override fun onSessionStopped() {
    }

    /**
     * The TIMED_OUT failure is posted even without a current session, and then reader and opening
     * type are null.
     */
    override fun onTimeout(command: Command, expectedResponse: Long) {
        timeoutTimer?.setRunning(false)
        currentSession?.run { report.onTimeout(command) }
        onReaderConnectionFailed(
            currentSession?.action?.reader(),
            currentSession?.action?.openingType(),
            OpeningStatus.TIMED_OUT
        )
    }

    override fun sendFragment(data: ByteArray) {
        currentSession?.run { report.sendingFragment(data) }
    }

    /**
     * Returns null when the session keys reject the device. Otherwise it builds a
     * PROXIMITY_ENHANCED opening for this device and replaces the current session. It then resets
     * reportSender, posts the opened result, and lets the factory build the handle. settings must
     * also be a ReaderSettings, or the cast at the end throws.
     */
    override fun createSession(bleDevice: BleDevice): ConnectionHandle? {
        if (!getSessionKeys().accepts(bleDevice)) {
            return null
        }
        val openingTrigger = OpeningTriggerAction.openReader(
            BleReader(bleDevice.address(), bleDevice.name, settings.createReaderInfo()),
            OpeningType.PROXIMITY_ENHANCED
        )
        currentSession = SessionContext(
            bleDevice as Device,
            openingTrigger,
            BleSessionReport(openingTrigger)
        )
        reportSender.reset()
        bleDevice.address()
        onReaderConnectionOpened(openingTrigger.reader(), openingTrigger.openingType())
        return readerStartFactory.create(settings as ReaderSettings, this, executor, eventListener)
    }

    private fun getSessionKeys(): SessionKeys {
        // Throws ClassCastException if the MobileKeys instance is not a SessionKeysProvider.
        return (getMobileKeys() as SessionKeysProvider).sessionKeys()
    }

    fun getDefaultMobileKeys(): DefaultMobileKeys? {
        // as? yields null rather than throwing when the instance is another MobileKeys type.
        return getMobileKeys() as? DefaultMobileKeys
    }

    private fun getMobileKeys(): MobileKeys {
        return MobileKeysApi.getInstance().mobileKeys
    }

    /**
     * JvmStatic accessors let Java callers read and set connectionHandler; the getter throws if it
     * was never set.
     */
    companion object {
        @JvmStatic fun requireConnectionHandler(controller: ReaderSessionController): AdvertiserBase = controller.connectionHandler

        @JvmStatic fun setConnectionHandler(controller: ReaderSessionController, handler: AdvertiserBase) {
            controller.connectionHandler = handler
        }
    }

    /**
     * Groups what one reader session needs: the connected device, the opening it triggered and the
     * report that collects its events.
     */
    private data class SessionContext(
        val device: Device,
        val action: OpeningTriggerAction,
        val report: BleSessionReport
    )
}
