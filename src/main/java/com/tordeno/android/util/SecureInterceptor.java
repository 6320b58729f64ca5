/*
 * OkHttp interceptor that signs each outgoing request with an HMAC-SHA1 over its method, scheme,
 * host, path with query and, optionally, its body. The key is the "salt" string read from
 * SecurePreferences, and the signature goes out with a seconds timestamp and the member id as
 * headers before the request proceeds.
 */
package com.tordeno.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class SecureInterceptor implements Interceptor {
    /**
     * When false, or for any GET, the body line of the signed text is empty.
     */
    private final Boolean signBody;
    private final Context context;
    private final String TAG = "SecureInterceptor";
    public SecureInterceptor(Boolean signBody, Context context) {
        this.signBody = signBody;
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        HttpUrl _url = originalRequest.url();
        String _method = originalRequest.method().toUpperCase();
        String _scheme = _url.scheme();
        String _host = _url.host();
        String _path = _url.encodedPath();
        String _query = _url.query();
        // Spaces in the decoded query become %20, so a query of q=a b is signed as /path?q=a%20b.
        if (_query != null && !_query.isEmpty()) {
            _path += "?" + _query.replaceAll(" ", "%20");
        }

        String[] dataToSign;
        if (originalRequest.method().equalsIgnoreCase("get") || !signBody) {
            // Five lines joined by newlines: method, scheme, host, path, body; a GET therefore
            // ends with a newline followed by an empty line.
            dataToSign = new String[]{_method, _scheme, _host, _path, ""};
        } else {
            dataToSign = new String[]{_method, _scheme, _host, _path, bodyToString(originalRequest)};
        }

        SecurePreferences p = new SecurePreferences(
                this.context, //Context
                "secure-preferences", //name of shared p
                "SECURE_PREFERENCES_KEY_PLACEHOLDER", // key
                true);
        String sk = p.getString("salt");


        // Sent as a header, but not part of the signed text.
        String apiTimestamp = (System.currentTimeMillis() / 1000L ) + "";
        String signableString = TextUtils.join("\n", dataToSign);
        Log.d(TAG, String.format("Signature Source: %s %s (%d chars)", _method, _host, signableString.length()));
        String apiSignature = generateApiSignature(signableString, sk);
        // Headers are added only when signing succeeded; otherwise the request proceeds unchanged.
        if (apiSignature != null) {
            // assume logged in. probably not defensive enough.
            originalRequest = originalRequest.newBuilder()
                    .addHeader("API_TIMESTAMP", apiTimestamp)
                    .addHeader("API_KEY_ID", Common.getMemberID(context).toString())
                    .addHeader("API_SIGNATURE", apiSignature)
                    .build();
        }

        return chain.proceed(originalRequest);
    }

    /**
     * Writes the body into an okio Buffer and decodes it as UTF-8; a request without a body gives
     * an empty string.
     */
    private static String bodyToString(Request request){
        try {
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            RequestBody _b = copy.body();
            if (_b == null) { return ""; }
            _b.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Returns the Base64 HMAC with line breaks removed, or null after logging any failure, such as
     * a null key.
     */
    private String generateApiSignature(String signature, String secretKey) {

        String secret = secretKey;
        try {
            SecretKeySpec signingKey = null;
            signingKey = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(signature.getBytes("UTF-8"));
            String result =  Base64.encodeToString(rawHmac, Base64.DEFAULT);
            return result.replace("\n", "");

        } catch (Exception e) {
            Log.d(TAG,"generateApiSignature: uh oh!", e);

        }
        return null;
    }
}
