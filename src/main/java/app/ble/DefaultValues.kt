/*
 * Builds BaseParams with DEFAULT level status and a one-entry defaults map that sets keyName to 1.
 */
package app.ble

import app.ble.ApduMessage.LevelStatus

internal class DefaultValues : BaseParams(LevelStatus.DEFAULT)
{

	override val defaults: Map<String, Number>
		get() = mapOf(keyName to 1)

	companion object
	{

		val keyName: String = StringObfuscation.decodeWithKey("", '\u0083', '\u00ab', '\u0002')

	}

}
