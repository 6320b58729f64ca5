package app.ble

/**
 * Returns both values as a pair when neither is null and [predicate] accepts them, otherwise calls [otherwise].
 */
inline fun <T, U> requireBoth(
    first: T?,
    second: U?,
    predicate: (T, U) -> Boolean = { _, _ -> true },
    otherwise: () -> Nothing
): Pair<T, U> {
    if (first == null || second == null || !predicate(first, second)) {
        otherwise()
    }
    return Pair(first, second)
}

fun isNull(value: Any?): Boolean = value == null

fun isNotNull(value: Any?): Boolean = value != null

/**
 * Evaluates [condition] and calls [otherwise] when it is false.
 */
fun requireCondition(condition: () -> Boolean, otherwise: () -> Nothing): Boolean {
    val result = condition()
    if (!result) {
        otherwise()
    }
    return result
}

/**
 * Returns the receiver when it is not null and [predicate] accepts it, otherwise calls [otherwise].
 */
inline fun <T> T?.requireThat(predicate: (T) -> Boolean = { true }, otherwise: () -> Nothing): T {
    if (this == null || !predicate(this)) {
        otherwise()
    }
    return this
}

/**
 * Returns [value] when it is not null and [predicate] accepts it, otherwise calls [otherwise].
 */
inline fun <T> requireValue(value: T?, predicate: (T) -> Boolean = { true }, otherwise: () -> Nothing): T {
    if (value == null || !predicate(value)) {
        otherwise()
    }
    return value
}

fun simpleClassName(value: Any): String =
    value.javaClass.simpleName ?: StringDecoder.decodeString("", 'H', '\u0000')

/**
 * Pulls values from [next] until it returns null and passes each one to [action].
 */
fun <T : Any> forEachGenerated(next: () -> T?, action: (T) -> Unit) {
    for (item in generateSequence { next() }) {
        action(item)
    }
}

fun <T, U : T> ifNotEqual(value: T, other: U, action: (T) -> Unit) {
    if (value != other) {
        action(value)
    }
}

fun <T> isAnyOf(value: T, vararg candidates: T): Boolean = candidates.contains(value)

private inline fun <reified T> simpleNameOf(): String =
    T::class.java.simpleName ?: StringDecoder.decodeString("", '\u007f', '\u0000')

fun <T> iterableOf(value: T): Iterable<T> = listOf(value)

private inline fun <reified T> requireBoolean(obj: Any?, otherwise: () -> Nothing): T {
    if (obj is Boolean) {
        if (!obj) {
            otherwise()
        }
        return obj as T
    }
    if (obj !is T) {
        otherwise()
    }
    return obj
}

fun requireTrue(condition: Boolean, otherwise: () -> Nothing): Boolean {
    if (!condition) {
        otherwise()
    }
    return condition
}

/**
 * Runs [block] with a new [CloseableScope] and closes the scope afterwards.
 */
inline fun <T> withCloseableScope(block: (CloseableScope) -> T): T = CloseableScope().use(block)

@Suppress("UNCHECKED_CAST")
fun <T, U : T> ifEqual(value: T, other: U, action: (U) -> Unit) {
    if (value == other) {
        action(value as U)
    }
}

fun isEmptyOrNull(text: CharSequence?): Boolean = text == null || text.length == 0
