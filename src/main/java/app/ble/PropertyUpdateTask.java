package app.ble;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.UpdateProperties;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.Adler32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes updates for the given properties.
 */
public class PropertyUpdateTask implements FrameEvent {

    private static final Logger LOG = LoggerFactory.getLogger(HttpClient2.class);

    private final ReportConfig connection;

    private final MobileKeysCallback callback;

    private final SessionParams seosContext;

    private final ApplicationProperty[] properties;

    public PropertyUpdateTask(final ReportConfig connection, final MobileKeysCallback callback,
                              final SessionParams seosContext, final ApplicationProperty... properties) {
        this.connection = connection;
        this.callback = callback;
        this.seosContext = seosContext;
        this.properties = properties;
    }

    private long computeChecksum(final Map<EndpointApiProperty, String> props) {
        final Adler32 adler = new Adler32();
        for (String o : props.values()) {
            if (o != null && !o.isEmpty()) {
                adler.update(o.getBytes(Charset.forName(StringDecryptor.decrypt("", '\u00fd', '\u00f9', '\u0002'))));
            }
        }
        return adler.getValue();

    }

    private String buildDownloadUrl() {
        return MessageFormatter.formatTriple(seosContext.getEndpointInfo().getDirectDownloadURL(),
                seosContext.getEndpointInfo().getSeosId(), seosContext.getTransport().getKey());
    }

    @Override
    public ReportResult execute() {
        final Map<EndpointApiProperty, String> props =
                EndpointProperties.buildEndpointProperties(seosContext.getEndpointInfo(),
                        seosContext.getTransport(), seosContext.getApiConfiguration(), properties);
        final long checksum = computeChecksum(props);

        if (seosContext.getTransport().getChecksum() != checksum) {
            try {
                final String json = new Gson().toJson(new UpdateProperties().withProperties(props));
                final EventResponse event = connection.post(buildDownloadUrl(), json, ReportConfig.HttpMethod.POST);
                if (!event.isSuccessful()) {
                    return new CallbackResult(callback,
                            new ApiException(InternalErrorCode.INTERNAL_ERROR,
                                    new StringBuilder(StringDecryptor.decrypt("", '\u00d5', 'v', '\u0002')).append(event.getStatusCode())
                                            .append(StringDecryptor.decrypt("", '\u00b3', 'W', '\u0003')).append(event.getBody()).toString()));
                }
                seosContext.getTransport().setChecksum(checksum);
                if (seosContext.getEndpointInfo().isPersonalized()) {
                    seosContext.getTransport().recordSync(seosContext.getEndpointInfo().getSeosId(), System.currentTimeMillis());
                }
            } catch (final RequestException ex) {
                ex.getMessage();
                return new CallbackResult(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, ex));
            }
        }

        return new CallbackResult(callback);
    }
}
