/*
 * Drives the in-app web screen under Robolectric through its WebViewClient, passing it URLs as if
 * the page's links had been tapped. It checks where each kind of link leads: an inline PDF view, a
 * toast for a cut-off download, a share intent that carries the PDF, a calendar insert intent or
 * an error dialog for an event file, and an intent for a mail link. Before each test, setUp resets
 * FileProvider's cache, starts the local club server, signs in and builds a plain host activity.
 * clubInfo then runs the launcher action that opens the screen, and Club.await polls conditions
 * until the asynchronous work is done.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordeno.android.golfer.entities.ICSConfiguration;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.util.LauncherFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.nio.file.Files;

/** Web pages in the app: a page, an inline PDF, a calendar file, a mail link. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * The launcher is given only a path beginning with /api/, yet the screen loads BASE plus
     * web/clubinfo.html, so the first test compares against this value and the other tests build
     * their link URLs from it.
     */
    static final String BASE = "http://localhost:8765/api/";

    /**
     * A bare activity that runs launcher actions; each screen under test is then built from the
     * intent it recorded.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots per authority for the JVM; this test's files are elsewhere.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so it is made accessible and read with a null
        // receiver; once it is cleared, FileProvider rebuilds its roots on next use from this
        // test's application directories.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the launcher action as a menu entry does and opens the screen it starts. */
    static <T extends Activity> T launch(Activity host, Class<T> screen, String title, String action, String... args) {
        LauncherFactory.CreateLauncher(host, null, false, title, "", action, args).run();
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Opens the club info page through a "url" action, as a menu entry would.
     */
    private GolferWebView clubInfo() {
        return launch(host, GolferWebView.class, "Club Info", "url", "/api/web/clubinfo.html");
    }

    /**
     * Taken from the shadow so that tests can call shouldOverrideUrlLoading directly and mimic a
     * tap on a link without rendering any page.
     */
    private static WebViewClient client(GolferWebView page) {
        return Shadows.shadowOf((WebView) page.findViewById(R.id.mWebView)).getWebViewClient();
    }

    @Test
    public void pageLoadsAndItsPdfLinkShowsTheDocumentInline() throws Exception {
        GolferWebView page = clubInfo();
        WebView web = page.findViewById(R.id.mWebView);
        assertEquals(BASE + "web/clubinfo.html", Shadows.shadowOf(web).getLastLoadedUrl());

        // A tapped PDF link hides the main WebView, and the document is downloaded into the
        // external cache as tempfile.pdf for a second view to display.
        client(page).shouldOverrideUrlLoading(web, BASE + "web/documents/rules.pdf");
        assertEquals(View.GONE, web.getVisibility());
        File pdf = new File(page.getExternalCacheDir(), "tempfile.pdf");
        // Waits for the file to have bytes and for the PDF view to begin decoding; checking the
        // file alone could pass before anything is shown.
        Club.await(() -> pdf.length() > 0 && PdfDocumentsTest.decodingStarted(page.findViewById(R.id.pdfWebView)));
        // Every PDF file starts with %PDF, so this shows the bytes written are the served document
        // and not an error page.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
    }

    @Test
    public void aPdfWhoseDownloadBreaksOffIsReportedNotShown() throws Exception {
        GolferWebView page = clubInfo();
        // Port 0 lets the system pick a free port, which getLocalPort reads back for the link.
        // Closing the socket at the end of the try makes accept throw, and the catch then ends the
        // server thread.
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                while (true) {
                    try (Socket client = server.accept()) {
                        // Reads and ignores up to 4096 bytes of the request before answering.
                        client.getInputStream().read(new byte[4096]);
                        // a chunk of 1024 bytes announced, then the connection drops after a few
                        client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/pdf\r\n"
                                + "Transfer-Encoding: chunked\r\n\r\n400\r\n%PDF-1.4 cut").getBytes());
                    } catch (Exception closed) {
                        // Until the socket is closed, the loop serves the same broken answer to
                        // every further connection.
                        return;
                    }
                }
            }).start();
            client(page).shouldOverrideUrlLoading(page.findViewById(R.id.mWebView), "http://localhost:" + server.getLocalPort() + "/rules.pdf");
            // Waits for any toast at all; its exact text is checked after the socket is closed.
            Club.await(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        assertEquals("Sorry, something went wrong with the PDF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheDocumentShownNotTheStartPage() throws Exception {
        GolferWebView page = clubInfo();
        client(page).shouldOverrideUrlLoading(page.findViewById(R.id.mWebView), BASE + "web/documents/rules.pdf");
        // Share is pressed straight after switching to the PDF, so the intent must carry the
        // downloaded document rather than the page that was loaded first; the started intent is
        // polled for because it may arrive after the click returns.
        page.mShareButton.performClick();
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand back the intent it found.
        Intent[] share = new Intent[1];
        Club.await(() -> (share[0] = Shadows.shadowOf(page).getNextStartedActivity()) != null);
        assertEquals("application/pdf", share[0].getType());
        android.net.Uri sent = share[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // Reads the shared URI back as a receiving app would. The first four bytes must be the PDF
        // header, and a shorter stream gives read() results of -1 that fail the comparison.
        try (java.io.InputStream in = page.getContentResolver().openInputStream(sent)) {
            assertEquals("%PDF", new String(new byte[]{(byte) in.read(), (byte) in.read(), (byte) in.read(), (byte) in.read()}));
        }
    }

    @Test
    public void calendarLinkAddsTheEventAndAMissingOneIsReported() {
        GolferWebView page = clubInfo();
        WebView web = page.findViewById(R.id.mWebView);
        // The .ics extension marks this link as a calendar file, so it leads to an insert intent
        // started for result.
        client(page).shouldOverrideUrlLoading(web, BASE + "web/events/member-dinner.ics");
        Intent[] insert = new Intent[1];
        Club.await(() -> {
            // Each call consumes one recorded start, so any other start that comes first is
            // skipped and only the one with the ADD_TO_CALENDAR request code is kept.
            org.robolectric.shadows.ShadowActivity.IntentForResult started = Shadows.shadowOf(page).getNextStartedActivityForResult();
            if (started != null && started.requestCode == GolferWebView.ADD_TO_CALENDAR) insert[0] = started.intent;
            return insert[0] != null;
        });
        assertEquals(Intent.ACTION_INSERT, insert[0].getAction());
        // title, eventLocation, beginTime and endTime are the extras that the platform's calendar
        // insert intent reads.
        assertEquals("Member Dinner", insert[0].getStringExtra("title"));
        assertEquals("Clubhouse Terrace", insert[0].getStringExtra("eventLocation"));
        // The event lasts three hours: 3 × 3600 × 1000 = 10,800,000 ms between beginTime and
        // endTime.
        assertEquals(3 * 3600 * 1000L, insert[0].getLongExtra("endTime", 0) - insert[0].getLongExtra("beginTime", 0));

        // An event file that the server does not have ends in the app's dialog instead of a
        // calendar intent.
        client(page).shouldOverrideUrlLoading(web, BASE + "web/events/no-such-event.ics");
        // Both conditions are needed because the dialog can exist before its message view can be
        // found.
        Club.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals("Unable to add this event to your calendar.", message.getText().toString());
    }

    @Test
    public void mailLinkOpensTheMailApp() {
        GolferWebView page = clubInfo();
        // The mail link is handed to the system, with the address passed through unchanged as the
        // intent's data.
        client(page).shouldOverrideUrlLoading(page.findViewById(R.id.mWebView), "mailto:office@club.test");
        Intent mail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:office@club.test", mail.getDataString());
    }

    @Test
    public void calendarFilesAreKnownByExtensionOrByTheConfiguredIndicators() throws Exception {
        // With a null configuration only the extension counts; case and a query string do not
        // matter, since ".ICS?download=1" is accepted.
        ICSConfiguration none = new ICSConfiguration(null);
        assertTrue(none.isURLAnICSFile(BASE + "web/events/a.ICS?download=1"));
        assertFalse(none.isURLAnICSFile(BASE + "web/clubinfo.html"));
        // A URL that contains a configured indicator is accepted even though it has no .ics
        // extension.
        ICSConfiguration configured = new ICSConfiguration(new JSONObject("{\"urlIndicators\":[\"/calendar/export/\"]}"));
        assertTrue(configured.isURLAnICSFile("https://club.test/calendar/export/17"));
    }
}
