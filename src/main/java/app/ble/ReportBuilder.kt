/*
 * Checks each credential's status in list order and collects the names of ready ones. If the loop
 * finishes, a non-empty list is sent to the connection callback. A failed status or an
 * ApiException instead sends the names gathered so far plus the failing name, and ends execution
 * with a MigrationException. The result wraps the mobile-keys callback when one was given,
 * otherwise an empty result flagged true.
 */
package app.ble

import com.assaabloy.mobilekeys.api.MigrationException
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.LoggerFactory

class ReportBuilder(
    private val items: List<CredentialOps>,
    private val connectionCallback: ConnectionCallback? = null,
    private val callback: MobileKeysCallback? = null
) : FrameEvent {
    private val logger = LoggerFactory.getLogger(ReportBuilder::class.java)

    override fun execute(): ReportResult {
        logger.info(StringBuilder().append(items.size).append(StringDecoder.decode("", '\u00a8', 'q', '\u0002')).toString())
        // Filled in list order; a failure hands over this partial list, so for [A ready, B failed]
        // it holds only A.
        val successfulCredentials = mutableListOf<String>()

        items.forEach { credential: CredentialOps ->
            logger.debug(StringBuilder(StringDecoder.decodeCompact("", '\u0087', '\u0000')).append(CredentialNames.nameOf(credential)).toString())
            try {
                // IDLE is only logged as a warning and other statuses are ignored, so neither
                // counts as success nor stops the loop.
                when (credential.getStatus()) {
                    CredentialOps.Status.READY -> successfulCredentials.add(CredentialNames.nameOf(credential))
                    CredentialOps.Status.FAILED -> reportFailure(successfulCredentials, CredentialNames.nameOf(credential))
                    CredentialOps.Status.IDLE -> logger.warn(StringBuilder(StringDecoder.decode("", '\u00d5', 'L', '\u0002')).append(CredentialNames.nameOf(credential)).toString())
                    else -> {}
                }
            } catch (e: ApiException) {
                // A failed status lookup is handled like a FAILED status, with the exception kept
                // as the cause.
                reportFailure(successfulCredentials, CredentialNames.nameOf(credential), e)
            }
        }

        // When no credential is ready, for example when all are IDLE, no success callback is made.
        if (successfulCredentials.isNotEmpty()) {
            connectionCallback?.onResponse(EventListParams(successfulCredentials))
        }

        return if (callback != null) CallbackResult(callback) else EmptyResult(true)
    }


    /**
     * Declared Nothing because it always throws, so one failure skips every remaining item.
     */
    private fun reportFailure(successfulCredentials: MutableList<String>, credential: String, e: ApiException? = null): Nothing {
        logger.error(StringBuilder(StringDecoder.decode("", '\u0095', '\u0014', '\u0003')).append(credential).append(StringDecoder.decode("", '\u001f', 'Ü', '\u0001')).toString())
        connectionCallback?.onResponse(EventFilterParams(successfulCredentials, credential))
        // The cause is chained only when one exists; otherwise a message-only exception is thrown.
        e?.let { throw MigrationException(StringDecoder.decodeCompact("", 'Y', '\u0000') + credential, it) }
            ?: run { throw MigrationException(StringDecoder.decodeCompact("", '\u00f0', '\u0001') + credential) }
    }
}
