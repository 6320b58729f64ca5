package app.ble

import com.assaabloy.mobilekeys.api.tsm.Environment
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * [HttpClient2] that pins [ServerEnvironment.ALL_ENVIRONMENTS] unless a single [Environment]
 * is given.
 */
class EnvironmentHttpClient : HttpClient2 {

    /** Targets [ServerEnvironment.ALL_ENVIRONMENTS] with the default timeouts. */
    constructor() : super(ServerEnvironment.ALL_ENVIRONMENTS)

    /** Targets [ServerEnvironment.ALL_ENVIRONMENTS] with the given timeouts, in milliseconds. */
    constructor(
        connectTimeout: Int,
        readTimeout: Int,
        writeTimeout: Int,
    ) : super(
        environments = ServerEnvironment.ALL_ENVIRONMENTS,
        connectionTimeout = connectTimeout,
        readTimeout = readTimeout,
        writeTimeout = writeTimeout,
        secureSocket = false,
    )

    private val logger: Logger = LoggerFactory.getLogger(EnvironmentHttpClient::class.java)

    /** Pins only the supplied [environment], with the default timeouts. */
    constructor(environment: Environment) : super(listOf(environment))

    companion object {
        /** Set from an encoded value when the class is loaded. */
        @JvmField
        var tag: String = ""

        init {
            tag = StringDecoder.decodeKeyed(tag, 0x006b.toChar(), 0x0083.toChar(), 3.toChar())
        }
    }
}
