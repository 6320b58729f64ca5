package com.tordeno.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * One request to the club's server, off the main thread. execute(path, sign, method[, body[, signBody]]):
 * path is relative to the base URL; sign "true" adds the member's signature headers
 * (Common.makeSecureConnection); method is any case; body is sent as JSON; signBody "true" also signs
 * the body. onPostExecute gets the response text, or "" when the request failed, with didError and
 * responseCode set. A 403 on a signed request asks the member to sign in again (Common.forceLogout).
 */
public class WebRequest extends AsyncTask<String, Void, String> {
    public Context context;
    public String baseUrl;
    public int responseCode;
    public boolean didError;
    public String progressMessage;
    private ProgressDialog progressDialog;

    public WebRequest(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    @Override
    protected void onPreExecute() {
        if (progressMessage != null && context instanceof android.app.Activity) {
            progressDialog = ProgressDialog.show(context, null, progressMessage, true);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String path = params[0];
        boolean signed = params.length > 1 && "true".equalsIgnoreCase(params[1]);
        String method = params.length > 2 ? params[2].toUpperCase() : "GET";
        String body = params.length > 3 ? params[3] : null;
        boolean signBody = params.length > 4 && "true".equalsIgnoreCase(params[4]);
        HttpURLConnection conn = null;
        try {
            conn = signed
                    ? Common.makeSecureConnection(context, baseUrl, path, method, body, method.equals("GET") || !signBody)
                    : Common.makeConnection(baseUrl, path);
            if (conn == null) {
                didError = true;
                return "";
            }
            conn.setRequestMethod(method);
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            if (body != null && !method.equals("GET")) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            responseCode = conn.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                didError = true;
                if (responseCode == 403 && signed) {
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> Common.forceLogout(context));
                }
                return "";
            }
            return read(conn.getInputStream());
        } catch (Exception e) {
            Log.e("WebRequest", path + ": " + e);
            didError = true;
            return "";
        } finally {
            if (conn != null) conn.disconnect();
            // Dismissed here rather than in onPostExecute, which callers override.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(this::dismissProgress);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
