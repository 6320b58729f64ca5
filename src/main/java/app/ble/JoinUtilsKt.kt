/*
 * Joins an iterable into one delimited string, applying toString to each element unless a
 * transform is passed.
 */
package app.ble

fun <T> joinWithTransform(delimiter: CharSequence, collection: Iterable<T>, transform: (T) -> String = { it.toString() }): String =
    collection.joinToString(delimiter) { transform(it) }

fun <T> joinWith(delimiter: CharSequence, collection: Iterable<T>) = joinWithTransform(delimiter, collection)
