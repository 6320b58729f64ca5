/*
 * Builds BaseParams holding a level entry and an error code entry, with the status picked from the
 * maxLevel argument rather than from level; the code entry is 0 unless an InternalErrorCode is
 * given, in which case it holds that code's name.
 */
package app.ble

import app.ble.ApduMessage.LevelStatus
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

internal class ErrorResult : BaseParams
{
	constructor(level: Int, maxLevel: Int): super(statusForLevel(maxLevel), levelKey to level, codeKey to 0)
	constructor(level: Int, maxLevel: Int, code: InternalErrorCode)
		: super(statusForLevel(maxLevel), levelKey to level, codeKey to code.name)

	companion object
	{

		private var levelKey: String = StringObfuscation.decode("", '9', '\u0005')
		private var codeKey: String = StringObfuscation.decodeWithKey("", '\u008a', '\u00f9', '\u0000')

		private var maxLevel = 2

		// levels above the maximum share one status, the others are looked up by name
		private fun statusForLevel(level: Int): LevelStatus = when
		{
			// For example, a maxLevel argument of 3 exceeds the threshold of 2 and gives
			// ABOVE_MAXIMUM.
			level > maxLevel -> LevelStatus.ABOVE_MAXIMUM
			else             -> LevelStatus.fromName(StringObfuscation.decode("", 'm', '\u0000') + level)
		}

	}

}
