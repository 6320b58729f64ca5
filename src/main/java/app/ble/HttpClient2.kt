package app.ble

import com.assaabloy.mobilekeys.api.tsm.Environment
import okhttp3.Call
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.CookieJar
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.bouncycastle.util.encoders.Base64
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * Default [ReportConfig] implementation backed by OkHttp, configured with optional certificate
 * pinning derived from the supplied [Environment]s and a [CookieStore].
 *
 * The timeouts are in milliseconds. Unless [secureSocket] is set, only modern TLS connection
 * specs are allowed.
 */
open class HttpClient2 @JvmOverloads constructor(
    /** Server environments (host/public-key pairs) used for TLS pinning; optional. */
    environments: List<Environment>? = null,
    connectionTimeout: Int = DEFAULT_CONNECT_TIMEOUT,
    readTimeout: Int = DEFAULT_READ_TIMEOUT,
    writeTimeout: Int = DEFAULT_WRITE_TIMEOUT,
    secureSocket: Boolean = false,
) : ReportConfig {
    private val logger: Logger = LoggerFactory.getLogger(HttpClient2::class.java)
    private val cookieJar = CookieStore()
    private val client: OkHttpClient

    init {
        val specs = listOf(ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build())

        val builder = OkHttpClient.Builder()
            .connectTimeout(connectionTimeout.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout.toLong(), TimeUnit.MILLISECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .cookieJar(cookieJar as CookieJar)
        if (!secureSocket) {
            builder.connectionSpecs(specs)
        }

        // Pin the public keys of every configured environment when supplied; otherwise rely on
        // the system trust store unchanged.
        environments?.let { envs ->
            val pinnerBuilder = CertificatePinner.Builder()
            for (env in envs) {
                pinnerBuilder.add(env.host(), env.publicKey())
            }
            builder.certificatePinner(pinnerBuilder.build())
        }

        client = builder.build()
    }

    /**
     * Builds an [okhttp3.Call] for a request with the supplied [method] and [url], sending the
     * provided [mediaType] in two headers. Any user info of the URL is Base64-encoded and sent in
     * a further header.
     */
    private fun buildRequest(
        method: ReportConfig.HttpMethod,
        url: URL,
        mediaType: String,
        content: String?,
    ): Call {
        val b = Request.Builder()
            .url(url)
            .addHeader(StringDecoder.decodeKeyed("", 0x0017.toChar(), '3', 3.toChar()), mediaType)
            .addHeader(StringDecoder.decode("", 0x0099.toChar(), 0.toChar()), mediaType)

        val body: RequestBody? = if (method != ReportConfig.HttpMethod.GET && content != null) {
            val type = if (content.isNotEmpty() && mediaType == StringDecoder.decode("", 0x0030.toChar(), 1.toChar())) {
                jsonMediaType
            } else {
                MediaType.parse(mediaType)
            }
            RequestBody.create(type, content)
        } else null

        b.method(method.name, body)

        url.userInfo?.let { userInfo ->
            val auth = Base64.encode(userInfo.toByteArray(charset)).let { String(it, charset) }
            b.addHeader(
                StringDecoder.decodeKeyed("", 0x00ec.toChar(), 0x00c4.toChar(), 2.toChar()),
                StringDecoder.decode("", 0x00cd.toChar(), 0.toChar()) + auth,
            )
        }

        return client.newCall(b.build())
    }

    /**
     * Materialises an [EventResponse] from a finished OkHttp [response]; a 503 status is turned
     * into a [RequestException].
     */
    private fun parseResponse(response: Response, url: URL): EventResponse {
        val status = response.code()
        val body = response.body()?.string()

        if (status == 503) {
            throw RequestException(StringDecoder.decode("", 0x00a8.toChar(), 0.toChar()))
        }
        return EventResponse(status, body)
    }

    override fun sendRequest(
        url: String,
        mediaType: String,
        content: String?,
        method: ReportConfig.HttpMethod,
    ): EventResponse {
        try {
            val parsed = URL(url)
            val response = buildRequest(method, parsed, mediaType, content).execute()
            return parseResponse(response, parsed)
        } catch (e: Exception) {
            throw RequestException(e.message, e)
        }
    }

    override fun get(url: String, method: ReportConfig.HttpMethod): EventResponse {
        return sendRequest(url, StringDecoder.decode("", 0x0006.toChar(), 2.toChar()), null, method)
    }

    override fun post(url: String, content: String?, method: ReportConfig.HttpMethod): EventResponse {
        return sendRequest(url, StringDecoder.decode("", 0x0013.toChar(), 2.toChar()), content, method)
    }

    override fun createRequestTask(url: String, method: ReportConfig.HttpMethod): () -> EventResponse {
        return RequestTask(this, url, method)
    }

    companion object {
        /** Set from an encoded value when the class is loaded. */
        @JvmField
        var tag: String = ""

        init {
            tag = StringDecoder.decodeKeyed(tag, 0x00ad.toChar(), '5', 3.toChar())
        }

        private val charset: Charset = Charset.forName(StringDecoder.decode("", 'B', 1.toChar()))
        private val jsonMediaType: MediaType? =
            MediaType.parse(StringDecoder.decodeKeyed("", 0x00cc.toChar(), 0x00da.toChar(), 2.toChar()))

        /** Default connect timeout, in milliseconds. */
        const val DEFAULT_CONNECT_TIMEOUT = 6_000

        /** Default per-read timeout, in milliseconds. */
        const val DEFAULT_READ_TIMEOUT = 15_000

        /** Default per-write timeout, in milliseconds. */
        const val DEFAULT_WRITE_TIMEOUT = 5_000
    }
}
