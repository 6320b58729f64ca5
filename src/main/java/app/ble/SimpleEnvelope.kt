/*
 * Open Envelope implementation that returns the bytes and info it was built with.
 */
package app.ble

open class SimpleEnvelope(override val bytes:ByteArray,
    override val info: Envelope.Info) : Envelope
