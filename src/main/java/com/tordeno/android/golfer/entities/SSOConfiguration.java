/*
 * Loads a web-login injection configuration from the application dictionary, keeps the matching
 * credentials in encrypted shared preferences, and combines both into a JavaScript snippet that
 * fills in and submits a page's login form. The constructor reads element ids, names, selector
 * paths, event names, UI texts and URL indicator lists into fields. isUrlLoginPage and
 * isUrlLoginProcess test URLs against regexes built from those lists. generateJavascript reads the
 * stored pair and either emits the script at once or asks the caller to collect credentials first,
 * answering through the same callback. saveCredentials and invalidateCredentials write or clear
 * that pair. The Parcel form carries the UI texts, ids, regexes, invalid flag and override key.
 */
package com.tordeno.android.golfer.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.tordeno.android.location.ApplicationPS;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSOConfiguration implements Parcelable {

    /**
     * Supplied by the caller of generateJavascript. javascriptCreated receives the script, or null
     * when the encrypted preferences cannot be opened. collectCredentials is called only when no
     * complete stored pair exists.
     */
    public interface GenerateJavascriptCallbacks {
        public void javascriptCreated(String javascript);
        public void collectCredentials(CollectCredentialsCallbacks cb);
    }

    /**
     * Handed to collectCredentials; calling credentialsSet builds the script from the given pair
     * and delivers it through the callbacks held in mGenerateJavascriptCallbacks.
     */
    public interface CollectCredentialsCallbacks {
        public void credentialsSet(String username, String password);
    }

    private String mLogoImageName;
    private String mDisclaimerText;
    private String mCredsInvalidText;
    /**
     * Element locators come in three groups (ids, names, selector paths); the text-field and
     * reenter builders use the first one set, ids before names before paths.
     */
    private String mUsernameTextFieldId;
    private String mPasswordTextFieldId;
    private String mActionButtonId;
    private String mFormId;
    private String mReenterButtonId;
    /**
     * Alternation regexes built from the indicator arrays, or null when none were configured; null
     * makes the matching URL test return false.
     */
    private String mLoginPageRegex;
    private String mLoginProcessRegex;
    private String mUsernameTextFieldName;
    private String mPasswordTextFieldName;
    private String mActionButtonName;
    private String mFormName;
    private String mReenterButtonName;
    private String mUsernameTextFieldPath;
    private String mPasswordTextFieldPath;
    private String mActionButtonPath;
    private String mFormPath;
    private String mReenterButtonPath;
    private String mUsernameTextFieldEventName;
    private String mPasswordTextFieldEventName;
    private String mUsernameTextFieldPlaceholder;
    private String mPasswordTextFieldPlaceholder;
    /**
     * Prefix for the stored credential keys; it is empty when no override key was given, so each
     * override key keeps its own pair.
     */
    private String mOverrideKey;
    private String mOnDidLoadJavascript;
    /**
     * Set by invalidateCredentials and cleared when newly collected credentials produce a script.
     */
    private boolean mLastCredsInvalid;
    /**
     * Holds the caller's callbacks only while credentials are being collected; it is cleared after
     * the script is delivered.
     */
    private GenerateJavascriptCallbacks mGenerateJavascriptCallbacks;

    /**
     * Throws when the dictionary yields no config. org.json also throws when the required "ui"
     * object, its three strings or the "loginPageIndicators" array is missing; every other section
     * is optional.
     */
    public SSOConfiguration(String overrideKey) throws Exception
    {
        JSONObject ssoConfig;
        // A non-empty override key selects a nested object of the dictionary; otherwise the whole
        // dictionary is the config.
        if(overrideKey != null && overrideKey.length() > 0){
            ssoConfig = ApplicationPS.getInstance().getDictionary("PacesetterWebViewInjectionConfig").getJSONObject(overrideKey);
            mOverrideKey = overrideKey;
        }else{
            ssoConfig = ApplicationPS.getInstance().getDictionary("PacesetterWebViewInjectionConfig");
            mOverrideKey = "";
        }

        if(ssoConfig == null){
            throw new Exception("SSO config was not found");
        }

        if(ssoConfig.has("ids")) {
            JSONObject ids = ssoConfig.getJSONObject("ids");
            if(ids.has("usernameTextField")){
                mUsernameTextFieldId = ids.getString("usernameTextField");
            }
            if(ids.has("passwordTextField")) {
                mPasswordTextFieldId = ids.getString("passwordTextField");
            }
            if(ids.has("actionButton")) {
                mActionButtonId = ids.getString("actionButton");
            }
            if(ids.has("form")){
                mFormId = ids.getString("form");
            }
            if(ids.has("reenterButton")) {
                mReenterButtonId = ids.getString("reenterButton");
            }
        }

        if(ssoConfig.has("names")) {
            JSONObject names = ssoConfig.getJSONObject("names");
            if(names.has("usernameTextField")){
                mUsernameTextFieldName = names.getString("usernameTextField");
            }
            if(names.has("passwordTextField")) {
                mPasswordTextFieldName = names.getString("passwordTextField");
            }
            if(names.has("actionButton")) {
                mActionButtonName = names.getString("actionButton");
            }
            if(names.has("form")){
                mFormName = names.getString("form");
            }
            if(names.has("reenterButton")) {
                mReenterButtonName = names.getString("reenterButton");
            }
        }

        if(ssoConfig.has("paths")) {
            JSONObject names = ssoConfig.getJSONObject("paths");
            if(names.has("usernameTextField")){
                mUsernameTextFieldPath = names.getString("usernameTextField");
            }
            if(names.has("passwordTextField")) {
                mPasswordTextFieldPath = names.getString("passwordTextField");
            }
            if(names.has("actionButton")) {
                mActionButtonPath = names.getString("actionButton");
            }
            if(names.has("form")){
                mFormPath = names.getString("form");
            }
            if(names.has("reenterButton")) {
                mReenterButtonPath = names.getString("reenterButton");
            }
        }

        if(ssoConfig.has("events")) {
            JSONObject names = ssoConfig.getJSONObject("events");
            if(names.has("usernameTextField")){
                mUsernameTextFieldEventName = names.getString("usernameTextField");
            }
            if(names.has("passwordTextField")) {
                mPasswordTextFieldEventName = names.getString("passwordTextField");
            }
        }

        JSONObject ui = ssoConfig.getJSONObject("ui");

        // Any extension is cut at the first dot: "logo.png" gives "logo" and "a.b.png" gives "a".
        mLogoImageName = ui.getString("logoImageName");
        if(mLogoImageName != null && mLogoImageName.contains(".")){
            mLogoImageName = mLogoImageName.split("\\.")[0];
        }

        mDisclaimerText = ui.getString("disclaimerText");
        mCredsInvalidText = ui.getString("credsInvalidText");

        // Each indicator becomes one alternative with forward slashes escaped, so ["a/login",
        // "auth"] gives "(a\/login|auth)". Other characters keep their regex meaning, so a dot
        // matches any character. An empty array leaves the regex null.
        JSONArray loginPageIndicators = ssoConfig.getJSONArray("loginPageIndicators");
        String loginPageUrlRegex = null;
        if(loginPageIndicators != null && loginPageIndicators.length() > 0){
            loginPageUrlRegex = "(";
            for(int i = 0; i < loginPageIndicators.length(); i++) {
                loginPageUrlRegex = loginPageUrlRegex + loginPageIndicators.getString(i).replaceAll("/", Matcher.quoteReplacement("\\/"));
                if(i == loginPageIndicators.length() - 1){
                    loginPageUrlRegex = loginPageUrlRegex + ")";
                }else {
                    loginPageUrlRegex = loginPageUrlRegex + "|";
                }
            }
        }

        mLoginPageRegex = loginPageUrlRegex;

        // Built the same way as the page indicators, but this whole section is optional.
        if(ssoConfig.has("loginProcessIndicators")) {
            JSONArray loginProcessIndicators = ssoConfig.getJSONArray("loginProcessIndicators");
            String loginProcessUrlRegex = null;
            if (loginProcessIndicators != null && loginProcessIndicators.length() > 0) {
                loginProcessUrlRegex = "(";
                for (int i = 0; i < loginProcessIndicators.length(); i++) {
                    loginProcessUrlRegex = loginProcessUrlRegex + loginProcessIndicators.getString(i).replaceAll("/", Matcher.quoteReplacement("\\/"));
                    if (i == loginProcessIndicators.length() - 1) {
                        loginProcessUrlRegex = loginProcessUrlRegex + ")";
                    } else {
                        loginProcessUrlRegex = loginProcessUrlRegex + "|";
                    }
                }
            }

            mLoginProcessRegex = loginProcessUrlRegex;
        }

        if(ssoConfig.has("onDidLoad")){
            mOnDidLoadJavascript = ssoConfig.getString("onDidLoad");
        }

        if(ssoConfig.has("placeholders")) {
            JSONObject placeholders = ssoConfig.getJSONObject("placeholders");
            if (placeholders.has("usernameTextField")) {
                mUsernameTextFieldPlaceholder = placeholders.getString("usernameTextField");
            }
            if (placeholders.has("passwordTextField")) {
                mPasswordTextFieldPlaceholder = placeholders.getString("passwordTextField");
            }
        }

        // Missing or empty placeholders fall back to fixed English labels.
        if(mUsernameTextFieldPlaceholder == null || mUsernameTextFieldPlaceholder.length() == 0){
            mUsernameTextFieldPlaceholder = "Username";
        }

        if(mPasswordTextFieldPlaceholder == null || mPasswordTextFieldPlaceholder.length() == 0){
            mPasswordTextFieldPlaceholder = "Password";
        }
    }

    /**
     * A complete stored pair yields the script synchronously. An empty or missing username or
     * password hands collection to the caller; the collected pair is turned into the script but is
     * not stored by this method.
     */
    public void generateJavascript(Context context, GenerateJavascriptCallbacks cb) {
        SharedPreferences sharedPreferences = getEncryptedSharedPreferences(context);
        if(sharedPreferences == null){
            cb.javascriptCreated(null);
            return;
        }

        String username = sharedPreferences.getString(getSecureUsernameKey(), null);
        String password = sharedPreferences.getString(getSecurePasswordKey(), null);

        if(username == null || username.length() == 0 || password == null || password.length() == 0){
            mGenerateJavascriptCallbacks = cb;
            // Fresh credentials reset the invalid flag before the script is delivered, and the
            // held callbacks are released afterwards.
            cb.collectCredentials((username1, password1) -> {
                mLastCredsInvalid = false;
                mGenerateJavascriptCallbacks.javascriptCreated(javascript(username1, password1));
                mGenerateJavascriptCallbacks = null;
            });
        }else{
            cb.javascriptCreated(javascript(username,password));
        }
    }

    public Boolean isUrlLoginPage(String url){
        if(mLoginPageRegex == null){
            return false;
        }

        Pattern loginRegex = Pattern.compile(mLoginPageRegex);
        Matcher loginRegexMatcher = loginRegex.matcher(url);

        if (loginRegexMatcher.find()) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Same test as isUrlLoginPage, run against the optional login-process indicators.
     */
    public Boolean isUrlLoginProcess(String url){
        if(mLoginProcessRegex == null){
            return false;
        }

        Pattern loginProcessRegex = Pattern.compile(mLoginProcessRegex);
        Matcher loginProcessRegexMatcher = loginProcessRegex.matcher(url);

        if (loginProcessRegexMatcher.find()) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Removes both stored values with a synchronous commit and raises the invalid flag that
     * getLastCredsInvalid reports. Nothing changes, the flag included, when the preferences cannot
     * be opened.
     */
    public void invalidateCredentials(Context context){
        SharedPreferences sharedPreferences = getEncryptedSharedPreferences(context);
        if(sharedPreferences == null){
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(getSecureUsernameKey());
        editor.remove(getSecurePasswordKey());
        editor.commit();

        mLastCredsInvalid = true;
    }

    /**
     * Stores the pair as given under the override-prefixed keys with a synchronous commit;
     * generateJavascript later treats an empty value as missing.
     */
    public void saveCredentials(Context context, String username, String password){
        SharedPreferences sharedPreferences = getEncryptedSharedPreferences(context);
        if(sharedPreferences == null){
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getSecureUsernameKey(),username);
        editor.putString(getSecurePasswordKey(),password);
        editor.commit();
    }

    /**
     * Called only from generateJavascript, once a username and password are available.
     */
    private String javascript(String username, String password){
        // Builds the script that fills in the credentials and triggers the login action;
        // nothing is done when either text field is missing from the page.
        String usernameTextFieldJavascript = usernameTextFieldJavascript();
        String passwordTextFieldJavascript = passwordTextFieldJavascript();
        // Example with ids "u" and "p", button "go" and no events:
        // null!=document.getElementById("u")&&null!=document.getElementById("p")&&(…value="x",…value="y",document.getElementById("go").click()).
        // The comma sequence sets the username, dispatches its optional event, sets the password
        // and its optional event, then runs the action. Any reenter click follows the action
        // inside the parentheses.
        return String.format("null!=%s&&null!=%s&&(%s%s,%s%s,%s%s);",
                usernameTextFieldJavascript,
                passwordTextFieldJavascript,
                usernameTextFieldValueSetJavascript(username),
                mUsernameTextFieldEventName != null ? "," + usernameTextFieldJavascript + ".dispatchEvent(new Event('" + mUsernameTextFieldEventName + "', { bubbles: true }))" : "",
                passwordTextFieldValueSetJavascript(password),
                mPasswordTextFieldEventName != null ? "," + passwordTextFieldJavascript + ".dispatchEvent(new Event('" + mPasswordTextFieldEventName + "', { bubbles: true }))" : "",
                actionJavascript(),
                reenterJavascript());
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal.
    private String escapeJavascriptString(String value){
        // Null passes through unchanged. Backslashes are doubled first, so the backslashes added
        // for quotes and line breaks are not doubled again: a"b becomes a\"b and a\b becomes a\\b.
        if(value == null){
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Returns a JavaScript expression for the username field: by id, then the first element with
     * the name, then the selector path; the result is empty when none is configured.
     */
    private String usernameTextFieldJavascript(){
        if(mUsernameTextFieldId != null){
            return "document.getElementById(\"" + mUsernameTextFieldId + "\")";
        }

        if(mUsernameTextFieldName != null){
            return "document.getElementsByName(\"" + mUsernameTextFieldName + "\")[0]";
        }

        if(mUsernameTextFieldPath != null){
            return documentSelectorForPath(mUsernameTextFieldPath);
        }

        return "";
    }

    /**
     * With an event name configured, the value is written as an attribute and the script then
     * dispatches that event; otherwise the value property is assigned. In both cases the username
     * is escaped for a double-quoted literal.
     */
    private String usernameTextFieldValueSetJavascript(String username){
        if(mUsernameTextFieldEventName != null) {
            return usernameTextFieldJavascript() + ".setAttribute(\"value\", \"" + escapeJavascriptString(username) + "\")";
        }else{
            return usernameTextFieldJavascript() + ".value=\"" + escapeJavascriptString(username) + "\"";
        }
    }

    /**
     * Uses the same lookup order as the username field.
     */
    private String passwordTextFieldJavascript(){
        if(mPasswordTextFieldId != null){
            return "document.getElementById(\"" + mPasswordTextFieldId + "\")";
        }

        if(mPasswordTextFieldName != null){
            return "document.getElementsByName(\"" + mPasswordTextFieldName + "\")[0]";
        }

        if(mPasswordTextFieldPath != null){
            return documentSelectorForPath(mPasswordTextFieldPath);
        }

        return "";
    }

    /**
     * Makes the same choice between attribute and property as the username setter.
     */
    private String passwordTextFieldValueSetJavascript(String password){
        if(mPasswordTextFieldEventName != null){
            return passwordTextFieldJavascript() + ".setAttribute(\"value\", \"" + escapeJavascriptString(password) + "\")";
        }else{
            return passwordTextFieldJavascript() + ".value=\"" + escapeJavascriptString(password) + "\"";
        }
    }

    /**
     * Picks one submit action in this order: click by button id, submit by form id, click by
     * button name, submit by form path, click by button path. The result is empty when none is
     * configured.
     */
    private String actionJavascript(){
        if(mActionButtonId != null){
            return "document.getElementById(\"" + mActionButtonId + "\").click()";
        }

        if(mFormId != null){
            return "document.getElementById(\"" + mFormId + "\").submit()";
        }

        if(mActionButtonName != null){
            return "document.getElementsByName(\"" + mActionButtonName + "\")[0].click()";
        }

        if(mFormPath != null){
            return documentSelectorForPath(mFormPath) + ".submit()";
        }

        if(mActionButtonPath != null){
            return documentSelectorForPath(mActionButtonPath) + ".click()";
        }

        return "";
    }

    /**
     * The leading comma adds the click to the end of the generated comma sequence.
     */
    private String reenterJavascript(){
        // Tried by id, then name, then path; the empty result adds nothing to the sequence.
        if(mReenterButtonId != null){
            return ",document.getElementById(\"" + mReenterButtonId + "\").click()";
        }

        if(mReenterButtonName != null){
            return ",document.getElementsByName(\"" + mReenterButtonName + "\")[0].click()";
        }

        if(mReenterButtonPath != null){
            return "," + documentSelectorForPath(mReenterButtonPath) + ".click()";
        }

        return "";
    }

    /**
     * Splits the path at ">" and chains one lookup per segment, starting at document: "#main>.btn"
     * becomes document.getElementById("main").getElementsByClassName("btn")[0].
     */
    private String documentSelectorForPath(String path){
        String[] elements = path.split(">");
        String returnVal = "";
        for (String element : elements) {
            // Segments of two characters or fewer are skipped. If the first segment is skipped,
            // the next kept one starts the chain at document.
            if(element.length()>2) {
                // The first character acts as a marker and is dropped: a leading dot means a class
                // lookup, any other character an id lookup. A class segment containing a comma
                // goes to querySelectorAll unchanged. Class and selector lookups take their first
                // result.
                Boolean byId = element.charAt(0) != '.';
                Boolean showAll = element.contains(",");
                returnVal += (returnVal.length() == 0 ? "document":"") + "." + (byId ? "getElementById(\"":showAll ? "querySelectorAll(\"":"getElementsByClassName(\"") + (!showAll?element.substring(1):element) + "\")" + (!byId?"[0]":"");
            }
        }
        return returnVal;
    }

    /**
     * Opens the fixed encrypted preferences file, creating the AES-256-GCM master key on first
     * use. It returns null on I/O or security failure, and every caller here checks for null
     * before use.
     */
    public static SharedPreferences getEncryptedSharedPreferences(Context context){
        try {
            return EncryptedSharedPreferences.create(
                    "secure_prefs_sso_file_name",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        }catch (IOException e){
            return null;
        }catch (GeneralSecurityException e){
            return null;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the boolean travels as one
     * byte, 1 for true. Fields not read here stay null.
     */
    protected SSOConfiguration(Parcel in) {
        mLogoImageName = in.readString();
        mDisclaimerText = in.readString();
        mCredsInvalidText = in.readString();
        mLastCredsInvalid = in.readByte() != 0;
        mUsernameTextFieldId = in.readString();
        mPasswordTextFieldId = in.readString();
        mActionButtonId = in.readString();
        mFormId = in.readString();
        mReenterButtonId = in.readString();
        mLoginPageRegex = in.readString();
        mLoginProcessRegex = in.readString();
        mOverrideKey = in.readString();
    }

    /**
     * Required by Parcelable: createFromParcel delegates to the Parcel constructor, and newArray
     * only allocates.
     */
    public static final Creator<SSOConfiguration> CREATOR = new Creator<SSOConfiguration>() {
        @Override
        public SSOConfiguration createFromParcel(Parcel in) {
            return new SSOConfiguration(in);
        }

        @Override
        public SSOConfiguration[] newArray(int size) {
            return new SSOConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay in step with the Parcel constructor, so a new field goes at the
     * same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLogoImageName);
        dest.writeString(mDisclaimerText);
        dest.writeString(mCredsInvalidText);
        dest.writeByte((byte) (mLastCredsInvalid ? 1 : 0));
        dest.writeString(mUsernameTextFieldId);
        dest.writeString(mPasswordTextFieldId);
        dest.writeString(mActionButtonId);
        dest.writeString(mFormId);
        dest.writeString(mReenterButtonId);
        dest.writeString(mLoginPageRegex);
        dest.writeString(mLoginProcessRegex);
        dest.writeString(mOverrideKey);
    }

    public String getOnDidLoadJavascript() {
        return mOnDidLoadJavascript;
    }

    public String getLogoImageName() {
        return mLogoImageName;
    }

    public String getDisclaimerText() {
        return mDisclaimerText;
    }

    public String getCredsInvalidText() {
        return mCredsInvalidText;
    }

    /**
     * True after invalidateCredentials, until newly collected credentials produce a script.
     */
    public boolean getLastCredsInvalid() {
        return mLastCredsInvalid;
    }

    /**
     * With override key "golf" this gives "golfsecure_prefs_sso_username"; with no override key it
     * is just the suffix.
     */
    private String getSecureUsernameKey(){
        return mOverrideKey + "secure_prefs_sso_username";
    }

    private String getSecurePasswordKey(){
        return mOverrideKey + "secure_prefs_sso_password";
    }

    public String getUsernameTextFieldPlaceholder(){
        return mUsernameTextFieldPlaceholder;
    }

    public String getPasswordTextFieldPlaceholder(){
        return mPasswordTextFieldPlaceholder;
    }
}
