/*
 * Keeps the set of event names that may be reported and drops messages whose type is not in it.
 * Construction loads that set from shared preferences, or uses every level's event name when
 * nothing is stored. It then starts a GET request whose result goes to an EventSaver holding this
 * repository, but only if a report URL could be built. The URL comes from app info with a path
 * suffix naming the device manufacturer, model, OS release and app username.
 */
package app.ble

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build
import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.HashSet
import java.util.concurrent.Executor
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EventRepository(
    context: Context,
    appUsername: String,
    override val preferences: SharedPreferences,
    private val settings: ReportConfig,
    private val url: String? = buildUrl(AppInfo2.getInfo(context), appUsername),
    private val executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR
) : EventFilterWithDefaults, EventReporter {

    override var eventFilter: ValidEventFilter
    constructor(context: Context, appUsername: String) : this(
            context = context,
            appUsername = appUsername,
            preferences = AppPreferences.getDefaultPreferences(context),
            settings = HttpClient2()
    )

    init {
        // The fallback set is non-null, so the `!!` holds when the key is absent.
        eventFilter = ValidEventFilter(
            preferences.getStringSet(
                StringDecoder.decode("", '3', '\u0002'),
                getAllEventNames()
            )!!
        )
        // Runs after eventFilter is set, so anything reached from the request task that reads the
        // filter sees it initialised.
        execute()
    }

    private fun execute() {
        if (url != null) {
            runTask(
                settings.createRequestTask(
                    url,
                    ReportConfig.HttpMethod.GET
                ).createTask(ErrorHandler::invoke, EventSaver(this))
            )
        }
    }

    private fun runTask(task: AsyncTask<Void, Void, *>) {
        // On the default thread pool executor, this task may overlap with other tasks and with
        // later reads of eventFilter.
        task.executeOnExecutor(executor)
    }

    private fun getAllEventNames(): Set<String> {
        val events = HashSet<String>()
        // One name per level; levels sharing a name collapse to one entry in the set.
        for (levelStatus in ApduMessage.LevelStatus.values()) {
            events.add(levelStatus.eventName)
        }
        return events
    }

    override fun mapResponses(responses: Iterable<ApduMessage>): List<ApduMessage> {
        return super<EventFilterWithDefaults>.mapResponses(responses)
    }

    override fun filterEvent(event: ApduMessage): ApduMessage? {
        val eventFilter = event.type.eventName
        // The match is on the exact string. A message whose type name is missing from the set
        // returns null, which callers treat as filtered out.
        return if (this.eventFilter.events.contains(eventFilter)) {
            event
        } else {
            null
        }
    }

    companion object {
        private var keyPrefix = ""
        private var keySuffix = ""
        private val logger: Logger =
            LoggerFactory.getLogger(EventRepository::class.java)

        private fun buildUserAgent(appUsername: String): String =
            StringBuilder(StringDecoder.decodeWide("", '\u00bc', '\u00db', '\u0000'))
                .append(Build.MANUFACTURER)
                .append('/')
                .append(Build.MODEL)
                .append('/')
                .append(Build.VERSION.RELEASE)
                .append(StringDecoder.decode("", '=', '\u0000'))
                .append(appUsername)
                .append('/')
                .toString()

        /**
         * Parses the string, then rebuilds it from protocol, host, port and path only. The agent
         * text is appended to the path, and user info, query and fragment are dropped. An input
         * without an explicit port has port -1, which the rebuilt URI also leaves out. Either
         * parse failure returns null instead of throwing.
         */
        private fun buildUrl(uri: String, appUsername: String): String? {
            val agent = buildUserAgent(appUsername)
            return try {
                val url = URL(uri)
                URI(
                    url.protocol,
                    null,
                    url.host,
                    url.port,
                    url.path + agent,
                    null,
                    null
                ).toURL().toExternalForm()
            } catch (e: MalformedURLException) {
                null
            } catch (e: URISyntaxException) {
                null
            }
        }

        init {
            keyPrefix = StringDecoder.decode(keyPrefix, '\u009b', '\u0000')
            keySuffix = StringDecoder.decode(keySuffix, '\u0080', '\u0000')
        }
    }
}
