/*
 * Holds back at most one BufferedEvent so a following IncompleteEvent can supply its start and end
 * indexes; other messages pass through unchanged. Age is checked only when mapResponses runs.
 */
package app.ble

import android.os.SystemClock
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class EventBuffer(val maxAgeMillis: Int = 5000) : ResponseMapper {

    val logger: Logger = LoggerFactory.getLogger(EventBuffer::class.java)!!
    /**
     * Stored elapsedRealtime and the pending event; null when nothing is pending.
     */
    var lastEvent: Pair<Long, BufferedEvent>? = null

    override fun mapResponses(responses: Iterable<ApduMessage>): Iterable<ApduMessage> =
        responses.mapNotNull { response ->
            when (response) {
                is BufferedEvent -> {
                    val last = lastEvent?.second
                    // A newer event takes the slot and the older one is emitted.
                    lastEvent = SystemClock.elapsedRealtime() to response
                    if (last != null) {
                        return@mapNotNull last
                    }
                }

                is IncompleteEvent -> {
                    val last = lastEvent?.second
                    if (last != null) {
                        lastEvent = null
                        // The IncompleteEvent itself is dropped and its two values become the
                        // indexes.
                        return@mapNotNull last.copy(
                            startIndex = response.firstValue,
                            endIndex = response.secondValue
                        )
                    } else {
                        return@mapNotNull null
                    }
                }

                else -> return@mapNotNull response
            }
            null
        }.let { pairs ->
            // A buffered key event that waited too long is emitted on its own
            lastEvent?.takeIf { (now: Long, _) ->
                SystemClock.elapsedRealtime() > now + maxAgeMillis
            }
                ?.let { (_, event) ->
                    lastEvent = null
                    // With the default 5000, an event stored at 1000 ms is appended by a call
                    // after 6000 ms.
                    pairs + event
                }
                ?: pairs
        }

}
