/*
 * A function object that returns true for any argument, including null.
 */
package app.ble

internal object AcceptAllPredicate : (Any?) -> Boolean
{

	override fun invoke(
		arg: Any?
	): Boolean = true

}
