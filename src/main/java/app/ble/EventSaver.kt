/*
 * Handles an event response: when it succeeded, its body is parsed as JSON into a
 * ValidEventFilter, stored on the repository, and its events written to the repository's
 * preferences.
 */
package app.ble

import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter
import com.google.gson.Gson
import java.lang.reflect.InvocationTargetException

internal class EventSaver(private val repository: EventReporter) : (EventResponse) -> Unit {

    @Override
    override fun invoke(response: EventResponse) {
        // Unsuccessful responses are ignored, leaving the current filter and preferences as they
        // are.
        response
            .takeIf(EventResponse::isSuccessful)
            ?.run {
                Gson().fromJson(body(), ValidEventFilter::class.java)
                    .also { repository.eventFilter = it }
            }
            ?.let {
                 // The editor is obtained reflectively; failures inside the call are rethrown unwrapped
                 val method = SharedPreferences::class.java.getMethod(NameCipher.decode("", '{', '\u0005'))
                 val editor = try {
                     method.invoke(repository.preferences)
                 } catch (e: InvocationTargetException) {
                     throw e.cause!!
                 } as SharedPreferences.Editor
                 // apply writes the set in the background, so a failure does not reach this
                 // caller.
                 editor
                    .putStringSet(StringCipher.decrypt("", '\u0015', '/', '\u0001'), repository.eventFilter.events)
                    .apply()
            }
    }
}
