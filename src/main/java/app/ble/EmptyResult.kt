package app.ble

/** The outcome of an operation that has no callback to tell: only whether it succeeded. */
class EmptyResult(val successful: Boolean) : ReportResult {
    override fun deliver() {}
}
