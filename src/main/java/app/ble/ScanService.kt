/*
 * Android service that keeps a reader-mode scan session alive, optionally in the foreground.
 * onStartCommand first handles the notification extras. If BLE permission, BLE support and an
 * initialized MobileKeysApi are all present, it creates the ScanWorker and ReaderModeController
 * once, guarded by the shared running flag; otherwise it clears the flag and stops itself.
 * stopScanService clears the same flag from outside, then stops and disables BleScanService, and
 * onDestroy stops the session.
 */
package app.ble

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil

import app.ble.ssesee

import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.LoggerFactory

abstract class ScanService : Service() {

    private var controller: ScanWorker? = null
    /**
     * These open accessors read the MobileKeysApi singleton on every call, so subclasses can
     * supply their own.
     */
    open val readerConnectionController: ReaderConnectionController
        get() {
            val instance = MobileKeysApi.getInstance()
            return instance.readerConnectionController
        }

    open val scanConfiguration: ScanConfiguration
        get() {
            return readerConnectionController.scanConfiguration
        }

    open val mobileKeys: MobileKeys
        get() {
            val instance = MobileKeysApi.getInstance()
            return instance.mobileKeys
        }

    /**
     * Set only by the start that wins the running flag, and stopped in onDestroy.
     */
    private var session: ReaderModeController? = null
    /**
     * Last notification received. It is reused to return to the foreground on later starts that
     * carry neither extra.
     */
    private var notification: Notification? = null

    /**
     * Builds the controller with the application context rather than the service.
     */
    open fun createSession(
        scanConfiguration: ScanConfiguration,
        controller: ScanWorker
    ): ReaderModeController {
        val applicationContext = getApplicationContext()
        val keys = mobileKeys
        return ReaderModeController(applicationContext, scanConfiguration, controller, keys)
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        val activeSession = session
        if (activeSession != null) {
            // controller is cleared only when the session reports that it has stopped.
            activeSession.stopSession {
                controller = null
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // When both extras are present, the notification extra wins over the stop extra.
        if (intent != null) {
            val icon = intent.getParcelableExtra<Notification?>(notificationExtraKey)
            if (icon != null) {
                notification = icon
                startForeground(notificationId, icon)
            } else if (intent.hasExtra(stopExtraKey)) {
                stopForeground(true)
                notification = null
            } else {
                val current = notification
                if (current != null) {
                    startForeground(notificationId, current)
                }
            }
        }

        // Only the call that flips running from false to true builds a session. Repeat starts
        // while running go straight to START_STICKY.
        val started = running.compareAndSet(false, true)
        val context = this
        if (BleSupportHelper.hasBlePermission(context)) {
            val instance = MobileKeysApi.getInstance()
            val readyApi = instance.isInitialized() && BleSupportHelper.supportsBle(context)
            if (readyApi) {
                if (started) {
                    // The worker is looked up by a fixed key and cast to ScanWorker.
                    val worker = ScanWorker.lookup(
                        ssesee.bшш0448ш04480448ш("", '\u00ec', 'm', '\u0002')
                    ) as ScanWorker
                    controller = worker

                    val newSession = createSession(scanConfiguration, worker)
                    // onReady runs before applyCurrentMode, and the session is stored only after
                    // both calls.
                    newSession.onReady()
                    newSession.applyCurrentMode()
                    session = newSession
                }
                return START_STICKY
            }
        }

        // not running, so the next start creates the scan session
        running.set(false)
        // Reached when permission, BLE support or API initialization is missing. The flag is reset
        // even if an earlier start had set it, and the service stops itself while still returning
        // START_STICKY.
        stopSelf()
        return START_STICKY
    }

    companion object {
        private val logger = LoggerFactory.getLogger(Companion::class.java)

        @JvmField
        var notificationExtraKey: String = ssesee.bш0448шш04480448ш("", '\u0082', '\u0001')

        @JvmField
        var stopExtraKey: String = ssesee.bшш0448ш04480448ш("", '\u0080', '\u0096', '\u0003')

        /**
         * Same id for every startForeground call, so a new notification replaces the one shown.
         */
        private var notificationId: Int = 0x1b0

        /**
         * Process-wide flag, shared by all instances and by stopScanService.
         */
        private val running = AtomicBoolean(false)

        @JvmStatic
        fun stopScanService(context: Context) {
            // Does nothing unless a start has set the flag. The compare-and-set also keeps two
            // concurrent stops from both acting.
            val stopped = running.compareAndSet(true, false)
            if (!stopped) {
                return
            }
            context.stopService(Intent(context, BleScanService::class.java))
            // Turns off the BleScanService component after stopping the service.
            AndroidComponentUtil.toggleComponent(
                context, BleScanService::class.java, false
            )
        }
    }
}
