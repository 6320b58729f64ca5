package com.tordeno.android.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

/**
 * f_url[0] is the source URL and f_url[1] the file name inside the external cache directory.
 * Returns the destination path, or "" if the download fails.
 */
public class DownloadFileFromURL extends AsyncTask<String, String, String> {
    private WeakReference<Context> contextWeakReference;

    public DownloadFileFromURL(Context context) {
        contextWeakReference = new WeakReference<>(context);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("Starting download");
    }

    protected String doInBackground(String... f_url) {
        String urlStr = "";
        InputStream input = null;
        OutputStream output = null;
        try {
            // The context is weakly held. If it has been collected, the call throws here, the
            // catch handles it, and "" is returned.
            File outDir = contextWeakReference.get().getExternalCacheDir();
            System.out.println("Downloading");
            URL url = new URL(f_url[0]);
            URLConnection conection = url.openConnection();
            conection.connect();
            conection.getContentLength();
            // The bytes are read from a second stream opened on the URL, not from the connection
            // above.
            input = new BufferedInputStream(url.openStream(), 8192);
            urlStr = outDir + "/" + f_url[1];
            output = new FileOutputStream(urlStr);

            // Buffer for copying chunks of the download to the destination file
            byte[] buffer = new byte[1024];
            int length;

            // while there are still contents of file to read, loop in
            // this block
            while ((length = input.read(buffer)) != -1) {
                // write the bytes read into the output file/stream
                output.write(buffer, 0, length);
            }

            // Close output stream/file
            output.flush();
            output.close();

            // Close input stream/file
            input.close();
        } catch (Exception e2) {
            Log.e("Error: ", "Download failed: " + e2.getMessage(), e2);
            // a file cut short is no download
            urlStr = "";
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }
        return urlStr;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    protected void onPostExecute(String file_url) {
        System.out.println("Downloaded");
    }
}
