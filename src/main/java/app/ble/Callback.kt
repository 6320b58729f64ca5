package app.ble

/** Called on each tick of a timer with the timer's data. */
interface Callback<T> {
    fun onTick(data: T)
}
