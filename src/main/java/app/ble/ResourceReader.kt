/*
 * Zero-argument callback returning whatever the wrapped SeosResource read yields.
 */
package app.ble

import com.assaabloy.mobilekeys.api.SeosResource

internal class ResourceReader(val resource: SeosResource) : Function0<Any?> {
    public override fun invoke(): Any? = resource.read()
}
