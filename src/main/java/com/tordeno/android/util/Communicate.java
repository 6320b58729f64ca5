/*
 * Sends messages to the server in two ways. The string overloads of sendMessage split a
 * pipe-delimited spec, and handlers are picked by its fourth field. The simple and quick handlers
 * first GET an availability count for the recipient, then POST the message through WebRequest to a
 * client or round communicate endpoint; the simple one first asks the user for the text in a
 * dialog. sendFeedbackMessage and sendFormsMessage instead build a multipart POST on their own
 * AsyncTask and sign it with generateSignature, using a salt from SecurePreferences and the member
 * id. All network work finishes after the call returns, so results surface only as dialogs, toasts
 * or log lines.
 */
package com.tordeno.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Communicate {
    static final String TAG = "Communicate";

    /**
     * The pipe is escaped because split takes a regular expression; for example "a|b|c|quick|..."
     * yields params[3] = "quick". split drops empty trailing fields, which can make the array
     * shorter than the fields a handler reads.
     */
    public static void sendMessage(String parameters, Context appContext) {
        sendMessage(parameters.split("\\|"), appContext);
    }

    /**
     * Round id 0 selects the client-level communicate endpoint in the handlers.
     */
    public static void sendMessage(String[] params, Context appContext) {
        sendMessage(params, appContext, 0);
    }

    public static void sendMessage(String parameters, Context appContext, int round_id) {
        sendMessage(parameters.split("\\|"), appContext, round_id);
    }

    /**
     * The array needs at least four elements, since params[3] is read first. "quick", "server" and
     * "clubs" all take the quick path, and "configurablemessage" is checked in params[2] only when
     * params[3] matched none of them. Any other value sends nothing.
     */
    public static void sendMessage(String[] params, Context appContext, int round_id) {
        if (params[3].contentEquals("simple")) {
            sendSimpleMessage(params, appContext, round_id);
        } else if (params[3].contentEquals("quick")) {
            sendQuickMessage(params, appContext, round_id);
        } else if (params[3].contentEquals("server")) {
            sendQuickMessage(params, appContext, round_id);
        } else if (params[3].contentEquals("clubs")) {
            sendQuickMessage(params, appContext, round_id);
        } else if (params[2].contentEquals("configurablemessage")) {
            sendQuickMessage(params, appContext, round_id);
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and returns every byte read. The
     * stream is left open for the caller, and an empty stream gives an empty array.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int len = is.read(buffer);
            if (len == -1) {
                return byteBuff.toByteArray();
            }
            byteBuff.write(buffer, 0, len);
        }
    }

    /**
     * Looks up the file path for a content URI by reading the _data column of the first row. The
     * cursor is closed on both the normal and the failing path, and any error is rethrown
     * unchanged.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            String string = cursor.getString(column_index);
            if (cursor != null) {
                cursor.close();
            }
            return string;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            // Rethrowing a Throwable compiles without a throws clause because the try block throws
            // only unchecked exceptions, so th is treated as one of those.
            throw th;
        }
    }

    /**
     * Posts a feedback message as multipart form data to the client's communicate endpoint on a
     * background task and returns before the request runs. The URL is built here on the calling
     * thread, and the response body is only logged.
     */
    public static void sendFeedbackMessage(String who, Context appContext, String content, File file, Map<String, Object> dataObject) throws IOException, URISyntaxException {
        final String baseUrlRawString = appContext.getString(R.string.api_base_url);
        // The format adds no separator, so api_base_url must end with a slash: a base of B/ and
        // client id 42 give B/clients/42/communicate.
        final String urlRawString = String.format("%sclients/%s/communicate", new Object[]{baseUrlRawString, ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id)});
        new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost(urlRawString);

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The picture part is added only when a file is passed. A null message or
                // recipient goes out as an empty string, and the optional data map travels as one
                // JSON text part serialized by Gson.
                if(file != null){
                    builder.addPart("picture", new FileBody(file));
                }
                builder.addTextBody("subject", "Feedback Message");
                builder.addTextBody("message", content == null ? "" : content);
                builder.addTextBody("with", who == null ? "" : who);
                if (dataObject != null) {
                    builder.addTextBody("data", new Gson().toJson(dataObject));
                }
                HttpEntity request = builder.build();
                postRequest.setEntity(request);

                URL url = null;
                try {
                    url = new URL(urlRawString);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                String signature = "";

                // The request path plus any query string is what gets signed; with a base path of
                // /api/ and client 42, that is /api/clients/42/communicate.
                String path = url.getPath();
                if (url.getQuery() != null) {
                    path = path + "?" + url.getQuery();
                }

                URI baseUrl = null;
                try {
                    baseUrl = new URI(baseUrlRawString);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                // The host is taken from the base URL, which is the prefix of the request URL, so
                // it matches the host the request goes to.
                String hostName = baseUrl.getHost();

                // The trailing empty element makes the string end with a newline, so method,
                // protocol, host and path join as "POST\nhttps\nhost\n/path\n" before signing.
                String with = TextUtils.join("\n", new String[]{"POST", url.getProtocol(), hostName, path, ""});
                // The HMAC key is the salt string stored in SecurePreferences, and the member id
                // is sent as the key id header.
                SecurePreferences secPrefs = new SecurePreferences(appContext, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
                String secValue = secPrefs.getString("salt");
                Integer memberID = Integer.valueOf(Common.getMemberID(appContext));
                try {
                    // If HMAC setup fails, the exception is only printed and the API_SIGNATURE
                    // header is sent as an empty string.
                    signature = generateSignature(with, secValue);
                } catch (UnsupportedEncodingException e3) {
                    e3.printStackTrace();
                } catch (NoSuchAlgorithmException e4) {
                    e4.printStackTrace();
                } catch (InvalidKeyException e5) {
                    e5.printStackTrace();
                }
                postRequest.setHeader("API_SIGNATURE", signature);
                // The timestamp is in whole seconds: 1234567890123 ms becomes 1234567890. It is
                // sent only as a header and is not part of the signed string.
                postRequest.setHeader("API_TIMESTAMP", Long.valueOf(System.currentTimeMillis() / 1000).toString());
                postRequest.setHeader("API_KEY_ID", Integer.valueOf(memberID.intValue()).toString());

                HttpResponse response = null;
                try {
                    response = httpClient.execute(postRequest);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null response means execute threw. The connection manager is shut down on this
                // path as well as after logging, which releases the client's connections.
                if (response == null) {
                    httpClient.getConnectionManager().shutdown();
                    return null;
                }
                HttpEntity result = response.getEntity();

                // Reading the entity to a string consumes the body, which is logged at verbose
                // level and not returned; the task result is always null.
                try {
                    Log.v("resultblah", EntityUtils.toString(result));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                httpClient.getConnectionManager().shutdown();
                return null;
            }

            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        }.execute(new Object[0]);
    }

    /**
     * Computes HMAC-SHA1 over the UTF-8 bytes of the string, using the UTF-8 bytes of secret as
     * the key. The 20-byte digest is Base64-encoded with flag 2 (NO_WRAP), so the header value is
     * a 28-character string with no line breaks.
     */
    protected static String generateSignature(String string, String secret) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        SecretKeySpec keySpec = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(keySpec);
        byte[] rawHmac = mac.doFinal(string.getBytes("UTF-8"));
        return Base64.encodeToString(rawHmac, 2);
    }

    /**
     * Checks whether the recipient is available, then asks the user for the text in a dialog and
     * posts it. The spec needs at least eight fields: 4 recipient, 5 dialog title, 6 unavailable
     * text, 7 subject. Fields 8 (hint), 9 (thank-you title) and 10 (thank-you message) are
     * optional, so a nine-element spec keeps the default title and message.
     */
    private static void sendSimpleMessage(String[] params, final Context appContext, int round_id) {
        Log.d(TAG, "Simple message starting...");
        final String with = params[4];
        final String prompt = params[5];
        final String alertMessage = params[6];
        final String subject = params[7];
        String message = "";
        String autoRespondMessage = "Your message has been sent.";
        String autoRespondTitle = "Thank you.";
        if (params.length > 8) {
            message = params[8];
            if (params.length > 9) {
                autoRespondTitle = params[9];
                if (params.length > 10) {
                    autoRespondMessage = params[10];
                }
            }
        }
        // Final copies exist because the anonymous classes below may capture only effectively
        // final locals, and the originals are reassigned above.
        final String message2 = message;
        final String autoRespondTitle2 = autoRespondTitle;
        final String autoRespondMessage2 = autoRespondMessage;
        WebRequest wr = new WebRequest(appContext, appContext.getString(R.string.api_base_url)) {
            public void onPostExecute(String result) {
                Log.d("WebRequest", result);
                try {
                    // A count of "0" shows an Unavailable alert and stops. A reply without a count
                    // key throws JSONException, which is logged, and nothing is shown.
                    if (new JSONObject(result).getString("count").contentEquals("0")) {
                        Common.showAlertDialog(appContext, "Unavailable", alertMessage, appContext.getString(R.string.ok), null, null);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                        builder.setTitle(prompt);
                        final EditText input = new EditText(appContext);
                        // params[8] is only the hint; the text posted is whatever the user typed,
                        // possibly empty.
                        input.setHint(message2);
                        // capitalize the first letter of each sentence
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                        builder.setView(input);
                        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String value = input.getText().toString();
                                try {
                                    JSONObject postData = new JSONObject();
                                    postData.put("subject", subject);
                                    postData.put("message", value);
                                    postData.put("with", with);
                                    WebRequest wr2 = new WebRequest(appContext, appContext.getString(R.string.api_base_url)) {
                                        public void onPostExecute(String result) {
                                            Log.d("WebRequest", "Result: " + result);
                                            // Title and message are joined with no separator,
                                            // giving "Thank you.Your message has been sent." with
                                            // the defaults; duration 0 is Toast.LENGTH_SHORT. The
                                            // toast appears whatever the reply holds.
                                            Toast.makeText(appContext, autoRespondTitle2 + autoRespondMessage2, 0).show();
                                        }
                                    };
                                    String path = "";
                                    // Comparing the string form with "0" is the same as round_id
                                    // == 0. A nonzero round, say 17 for member 5, posts to
                                    // golfers/5/rounds/17/communicate.
                                    if (String.valueOf(round_id).contentEquals("0")) {
                                        path = String.format("clients/%s/communicate", new Object[]{ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id)});
                                    } else {
                                        path = String.format("golfers/%s/rounds/%s/communicate", new Object[]{Common.getMemberID(appContext), String.valueOf(round_id)});
                                    }
                                    Log.d("WebRequest", "Final path - " + path);
                                    // The POST passes the JSON body as a fourth element, where the
                                    // availability GET passes only three.
                                    wr2.execute(new String[]{path, "true", "post", postData.toString()});
                                } catch (Exception e) {
                                    Log.e("WebRequest", e.getMessage());
                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        builder.show();
                    }
                } catch (JSONException e) {
                    Log.e("WebRequest", e.getMessage());
                }
            }
        };
        // The send starts only inside this GET's callback, after a nonzero count comes back.
        String path = String.format("clients/%s/available/%s", new Object[]{ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id), with});
        Log.d(TAG, "path: " + path);
        wr.execute(new String[]{path, "true", "get"});
    }

    /**
     * Works like sendSimpleMessage but with no dialog: after a nonzero availability count it posts
     * params[8] as the message, then shows params[9] and params[10] in an alert. It needs at least
     * eleven fields and does not read params[5].
     */
    private static void sendQuickMessage(String[] params, final Context appContext, int round_id) {
        Log.d(TAG, "Simple message starting...");

        final String with = params[4];
        final String alertMessage = params[6];
        final String subject = params[7];
        final String message = params[8];
        final String autoRespondTitle = params[9];
        final String autoRespondMessage = params[10];
        WebRequest wr = new WebRequest(appContext, appContext.getString(R.string.api_base_url)) {
            public void onPostExecute(String result) {
                Log.d("WebRequest", result);
                try {
                    // The early return skips the post when the recipient is unavailable.
                    if (new JSONObject(result).getString("count").contentEquals("0")) {
                        Common.showAlertDialog(appContext, "Unavailable", alertMessage, appContext.getString(R.string.ok), null, null);
                        return;
                    }
                    try {
                        JSONObject postData = new JSONObject();
                        postData.put("subject", subject);
                        postData.put("message", message);
                        postData.put("with", with);
                        Log.d("WebRequest", "Subject: " + subject + ", Message:" + message + ", With:" + with);
                        WebRequest wr2 = new WebRequest(appContext, appContext.getString(R.string.api_base_url)) {
                            public void onPostExecute(String result) {
                                Log.d("WebRequest", "Result: " + result);
                                // The confirmation alert is shown for any reply; the result is
                                // only logged.
                                Common.showAlertDialog(appContext, autoRespondTitle, autoRespondMessage, appContext.getString(R.string.ok), null, null);
                            }
                        };
                        String path = "";
                        if (String.valueOf(round_id).contentEquals("0")) {
                            path = String.format("clients/%s/communicate", new Object[]{ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id)});
                        } else {
                            path = String.format("golfers/%s/rounds/%s/communicate", new Object[]{Common.getMemberID(appContext), String.valueOf(round_id)});
                        }
                        Log.d("WebRequest", "Final path - " + path);
                        wr2.execute(new String[]{path, "true", "post", postData.toString()});
                    } catch (Exception e) {
                        Log.e("WebRequest", e.getMessage());
                    }
                } catch (JSONException e2) {
                    Log.e("WebRequest", e2.getMessage());
                }
            }
        };
        String path = String.format("clients/%s/available/%s", new Object[]{ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id), with});
        Log.d(TAG, "path: " + path);
        wr.execute(new String[]{path, "true", "get"});
    }

    /**
     * Sends the same signed multipart POST as sendFeedbackMessage, but with a caller-supplied
     * subject and only text parts: no picture and no data part. The arguments are copied into
     * finals for the anonymous task.
     */
    public static void sendFormsMessage(String who, String emailSubject, Context appContext, String customMsg ) throws IOException, URISyntaxException {
        final String baseUrlRawString = appContext.getString(R.string.api_base_url);
        final String urlRawString = String.format("%sclients/%s/communicate", new Object[]{baseUrlRawString, ApplicationPS.getInstance().getStringJ("PacesetterClientID", R.string.client_id)});
        final String customMsgFinal = customMsg;
        final String emailSubjectFinal = emailSubject;
        final String whoFinal = who;
        final Context context = appContext;
        new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost(urlRawString);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addTextBody("subject", emailSubjectFinal);
                builder.addTextBody("message", customMsgFinal);
                builder.addTextBody("with", whoFinal);
                HttpEntity request = builder.build();
                postRequest.setEntity(request);

                URL url = null;
                try {
                    url = new URL(urlRawString);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                String path = url.getPath();
                if (url.getQuery() != null) {
                    path = path + "?" + url.getQuery();
                }

                URI baseUrl = null;
                try {
                    baseUrl = new URI(baseUrlRawString);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                String hostName = baseUrl.getHost();

                String with = TextUtils.join("\n", new String[]{"POST", url.getProtocol(), hostName, path, ""});
                SecurePreferences secPrefs = new SecurePreferences(context, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
                String secValue = secPrefs.getString("salt");
                Integer memberID = Integer.valueOf(Common.getMemberID(context));
                String signature = "";
                try {
                    signature = generateSignature(with, secValue);
                } catch (UnsupportedEncodingException e3) {
                    e3.printStackTrace();
                } catch (NoSuchAlgorithmException e4) {
                    e4.printStackTrace();
                } catch (InvalidKeyException e5) {
                    e5.printStackTrace();
                }
                postRequest.setHeader("API_SIGNATURE", signature);
                postRequest.setHeader("API_TIMESTAMP", Long.valueOf(System.currentTimeMillis() / 1000).toString());
                postRequest.setHeader("API_KEY_ID", Integer.valueOf(memberID.intValue()).toString());

                HttpResponse response = null;
                try {
                    response = httpClient.execute(postRequest);
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
                if (response == null) {
                    return null;
                }
                HttpEntity result = response.getEntity();

                try {
                    Log.v("resultblah", EntityUtils.toString(result));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        }.execute(new Object[0]);
    }
}
