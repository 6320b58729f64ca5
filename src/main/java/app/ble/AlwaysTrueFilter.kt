/*
 * Accepts every value, null included, by always returning true.
 */
package app.ble

object AlwaysTrueFilter : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean {
        return accept(item)
    }

    fun accept(record: Any?): Boolean {
        return true
    }
}
