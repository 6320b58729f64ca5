/*
 * Holds the reader session, opening trigger action and reader for one opening as a single
 * immutable value.
 */
package app.ble

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.session.ReaderSession

public data class ReaderOpening(val owner: ReaderSession, val openingTrigger: OpeningTriggerAction, val readerHandle: Reader)
