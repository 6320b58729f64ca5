/*
 * Adapts any zero-argument function to one returning Any?, delegating each call.
 */
package app.ble

import kotlin.jvm.functions.Function0

class FunctionWrapper(val function: Function0<*>) : Function0<Any?> {

    override fun invoke(): Any? = function()
}
