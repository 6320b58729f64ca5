package app.ble

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

/**
 * The progress of a key's personalization during setup, as [SetupProgressReporter] reports it: the progress,
 * the error code (0 when there is none) and how many polls for more data came before it.
 */
internal class PersonalizeEvent : BaseParams {

    companion object {
        private const val progressKey = "progress"
        private const val codeKey = "code"
        private const val countKey = "count"
    }

    internal constructor(progress: Int, count: Int) : super(
        level = ApduMessage.LevelStatus.INFO,
        progressKey to progress,
        codeKey to 0,
        countKey to count
    )

    internal constructor(progress: Int, code: InternalErrorCode, count: Int) : super(
        level = ApduMessage.LevelStatus.INFO,
        progressKey to progress,
        codeKey to code.name,
        countKey to count
    )
}
