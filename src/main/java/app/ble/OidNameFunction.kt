/*
 * Maps a SeosObject to a name: an Oid is looked up in OidTable, and every other kind of object
 * gives null.
 */
package app.ble

import com.assaabloy.seos.access.domain.Oid
import com.assaabloy.seos.access.domain.SeosObject

internal object OidNameFunction : (SeosObject) -> String?
{

	override fun invoke(seosObject: SeosObject): String?
	{
		return when (seosObject)
		{
			is Oid -> OidTable.nameOf(seosObject)
			else ->
			{
				// the warning text is built but not logged
				OidTable.logTag
				StringObfuscation.decode("", '(', '\u0005')
				StringObfuscation.decode("", '1', '\u0004') + seosObject.simpleNameOf()
				null
			}
		}
	}

}
