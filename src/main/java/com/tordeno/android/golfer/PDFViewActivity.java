/*
 * Reads a "url" extra and prefixes relative paths with api_base_url. It then downloads the file as
 * "tempfile.pdf" through DownloadFileFromURL, and once the download completes, loads the local
 * file into the PDFView.
 */
package com.tordeno.android.golfer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.tordeno.android.util.DownloadFileFromURL;

/**
 * This class is an Activity that downloads and shows a PDF document.
 *
 */
public class PDFViewActivity extends Activity {

    final String TAG = "PDFViewActivity";

    String url;
    Context context;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            // getActionBar can return null when the theme has no action bar; the resulting
            // exception is ignored.
            getActionBar().hide();
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_pdfview);

        url = getIntent().getExtras().getString("url");

        final PDFView pdfView = findViewById(R.id.pdfView);

        // Anything not starting with "http", which also covers "https", is treated as relative.
        // For example, "docs/a.pdf" becomes api_base_url followed by "docs/a.pdf".
        if (!url.startsWith("http")) {
            url = getString(R.string.api_base_url) + url;
        }

        try {
            DownloadFileFromURL downloader = new DownloadFileFromURL(PDFViewActivity.this) {
                @Override
                protected void onPostExecute(String path) {
                    Uri pdfUri = Uri.parse("file://" +  path);
                    pdfView.fromUri(pdfUri).load();
                }
            };
            downloader.execute(url, "tempfile.pdf");

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e));
            Toast.makeText(PDFViewActivity.this, "Sorry, something went wrong with the PDF", Toast.LENGTH_LONG).show();
        }
    }
}
