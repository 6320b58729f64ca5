package app.ble

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

/**
 * The progress of an authenticated key exchange during setup, as [SetupProgressReporter] reports it: the
 * progress, how many exchanges have run so far, and the error code (0 when there is none).
 */
internal class AkeEvent : BaseParams {

    companion object {
        private const val progressKey = "progress"
        private const val countKey = "count"
        private const val codeKey = "code"
    }

    internal constructor(progress: Int, count: Int) : super(
        level = ApduMessage.LevelStatus.INFO,
        progressKey to progress,
        countKey to count,
        codeKey to 0
    )

    internal constructor(progress: Int, count: Int, code: InternalErrorCode) : super(
        level = ApduMessage.LevelStatus.INFO,
        progressKey to progress,
        countKey to count,
        codeKey to code.name
    )
}
