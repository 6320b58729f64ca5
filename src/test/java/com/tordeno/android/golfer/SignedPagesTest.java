/*
 * Tests the signed web page flow, in which the app fills a member's club site credentials into a
 * login form shown in a WebView. setUp installs an in-memory "AndroidKeyStore" provider and writes
 * the injection config, which names the form's element ids, the texts of the native form and the
 * URL fragments a page is matched against. openLoginPage() launches the page and feeds the web
 * view client the start and finish of the login URL by hand. The test checks that credentials are
 * asked for once, kept, and filled in on the next visit.
 */
package com.tordeno.android.golfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.location.ApplicationPS;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** A signed page: the member's site credentials are asked for once, stored, and filled in. */
@RunWith(RobolectricTestRunner.class)
public class SignedPagesTest {
    /**
     * Full URL of the login page, which contains the "web/site/login" indicator from the config.
     */
    static final String LOGIN = WebPagesTest.BASE + "web/site/login";

    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Added only when no provider of that name exists, because providers are JVM-wide and
        // outlive each test, and a second add of the same name would be refused.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new TestKeyStoreProvider());
        Club.server();
        Club.signIn(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // "ids" gives the element ids the script targets, "ui" the texts of the native form, and
        // the two indicator lists the URL fragments the loaded page is matched against.
        ApplicationPS.getInstance().config.put("PacesetterWebViewInjectionConfig", new JSONObject(
                "{\"ids\":{\"usernameTextField\":\"username\",\"passwordTextField\":\"password\",\"actionButton\":\"sign_in\"},"
                        + "\"ui\":{\"logoImageName\":\"ic_launcher.png\",\"disclaimerText\":\"Your club site account\",\"credsInvalidText\":\"Those details did not work.\"},"
                        + "\"loginPageIndicators\":[\"web/site/login\"],\"loginProcessIndicators\":[\"web/site/session\"]}"));
    }

    /** Opens the signed page and lets the web view report the login page as loaded. */
    private GolferWebView openLoginPage() {
        // The last argument "true" asks for the signed variant of the page.
        GolferWebView page = WebPagesTest.launch(host, GolferWebView.class, "Club Site", "url", "/api/web/site/login", "true");
        WebView web = page.findViewById(R.id.mWebView);
        assertEquals(LOGIN, Shadows.shadowOf(web).getLastLoadedUrl());
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // Robolectric's WebView does not load pages, so the client's callbacks are called by hand
        // in the order a real load makes them.
        client.onPageStarted(web, LOGIN, null);
        client.onPageFinished(web, LOGIN);
        // Runs the work those callbacks posted to the main looper before the test inspects the
        // screen.
        ShadowLooper.idleMainLooper();
        return page;
    }

    @Test
    public void credentialsAreAskedOnceThenFilledIntoTheLoginForm() {
        GolferWebView first = openLoginPage();
        View form = first.findViewById(R.id.sso_submit_button);
        assertEquals("Your club site account", ((TextView) first.findViewById(R.id.sso_disclaimer_text)).getText().toString());
        // A submit with empty fields must leave the error text visible.
        form.performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.sso_error_text).getVisibility());
        ((EditText) first.findViewById(R.id.sso_username_edit_text)).setText("pat42");
        ((EditText) first.findViewById(R.id.sso_password_edit_text)).setText("tee-time");
        form.performClick();
        // The script sets each field through the id given in the config and ends by clicking the
        // sign-in button. The three assertions below check this and use the script as their
        // failure message.
        String script = Shadows.shadowOf((WebView) first.findViewById(R.id.mWebView)).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("document.getElementById(\"username\").value=\"pat42\""));
        assertTrue(script, script.contains("document.getElementById(\"password\").value=\"tee-time\""));
        assertTrue(script, script.endsWith("document.getElementById(\"sign_in\").click());"));
        // Finishing the first page leaves the stored credentials in place for the second visit.
        first.finish();

        GolferWebView second = openLoginPage();
        // No native form is shown this time, because the stored credentials are filled in straight
        // away.
        assertNull(second.findViewById(R.id.sso_submit_button));
        assertTrue(Shadows.shadowOf((WebView) second.findViewById(R.id.mWebView)).getLastEvaluatedJavascript().contains("\"pat42\""));
    }

    /**
     * The device's key store, which this JVM lacks, for the encrypted preferences the site
     * credentials are kept in: AES keys made and held in memory under their alias.
     */
    public static final class TestKeyStoreProvider extends Provider {
        /**
         * Static, so keys made by any Generator are visible to every Store instance and survive
         * across tests in the same JVM.
         */
        static final Map<String, SecretKey> KEYS = new HashMap<>();

        public TestKeyStoreProvider() {
            // Registered under the platform key store's name, so code that asks for
            // "AndroidKeyStore" gets this provider's Store and AES Generator.
            super("AndroidKeyStore", 1.0, "in-memory key store for tests");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends KeyGeneratorSpi {
            private KeyGenParameterSpec spec;
            private SecureRandom random = new SecureRandom();

            @Override protected void engineInit(SecureRandom r) { }
            /**
             * Only this init sets the spec that engineGenerateKey reads, so generation needs this
             * init to have been called with a KeyGenParameterSpec first.
             */
            @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom r) { spec = (KeyGenParameterSpec) params; }
            @Override protected void engineInit(int keySize, SecureRandom r) { }

            @Override
            protected SecretKey engineGenerateKey() {
                // The spec gives the key size in bits, so a 256-bit spec yields 32 random bytes.
                byte[] key = new byte[spec.getKeySize() / 8];
                random.nextBytes(key);
                SecretKey secret = new SecretKeySpec(key, "AES");
                // Kept under the spec's alias so that the Store can hand the same key back later.
                KEYS.put(spec.getKeystoreAlias(), secret);
                return secret;
            }
        }

        public static final class Store extends KeyStoreSpi {
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            /**
             * No creation time is kept, so each call reports the current time.
             */
            @Override public Date engineGetCreationDate(String alias) { return new Date(); }
            /**
             * Only secret keys can be stored, and the password and chain are ignored.
             */
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, (SecretKey) key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            /**
             * Nothing is persisted: load and store do nothing, so KeyStore.load(null) succeeds and
             * keys live only in KEYS.
             */
            @Override public void engineStore(OutputStream stream, char[] password) { }
            @Override public void engineLoad(InputStream stream, char[] password) { }
        }
    }
}
