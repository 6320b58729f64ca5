/*
 * Shared static helpers for the app. They read the signed-in member's id, groups and per-group
 * settings from encrypted preferences and the config held by ApplicationPS. They build
 * HttpURLConnection and Retrofit/OkHttp clients that sign requests with HMAC-SHA1 and prompt a
 * logout on HTTP 403. They also evaluate menu-item tag strings for group visibility and active
 * dates, parse colours and timestamps, and handle images, files, the camera and dialogs.
 * getSettings builds on getFilteredGroups, which builds on getGroups, and makeSecureConnection
 * needs a numeric member id and a "salt" value in secure preferences before it can sign anything.
 */
package com.tordeno.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.tordeno.android.golfer.DialogView;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.WelcomeActivity;
import com.tordeno.android.golfer.entities.SSOConfiguration;
import com.tordeno.android.golfer.resource.models.AppInfo;
import com.tordeno.android.location.ApplicationPS;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.utils.RoundedImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds no instance state; the only mutable static field is sNextGeneratedId, and everything else
 * is a constant, a static method or a nested type.
 */
public class Common {
    static final String TAG = "Common";

    public static String getMemberID(Context context) {
        // Opens the same secure preference store that getGroups, makeSecureConnection and
        // launchSignOut use, and reads the member id saved under "golfer_id"; forceLogout only
        // shows its dialog when this returns non-null.
        SecurePreferences prefs =
                new SecurePreferences(context, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        String userID = prefs.getString("golfer_id");
        return userID;
    }
    public static String getClientID(Context context) {
        Resources resources = context.getResources();
        // Resolves the "client_id" string resource by name at runtime; getIdentifier returns 0
        // when no such resource exists, and that id is passed to ApplicationPS along with the
        // "PacesetterClientID" key.
        int id =  resources.getIdentifier("client_id", "string", context.getPackageName());
        String client_id = ApplicationPS.getInstance().getStringJ("PacesetterClientID", id);
        return client_id;
    }
    public static String[] getGroups(Context context) {
        SecurePreferences prefs =
                new SecurePreferences(context, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        // The stored value is a "|"-separated list of group names.
        String groups = prefs.getString("group_list");
        Log.d("Common", "Groups String: " + groups);
        String [] groupsArr;
        try{
            // A null stored value throws here and is caught, so a member with no saved groups gets
            // an empty array instead of an exception.
            groupsArr = groups.split("\\|");
        }catch (Exception e){
            groupsArr = new String[]{};
        }
        // The first split element is always dropped. For example "|gold|silver" splits to ["",
        // "gold", "silver"] and returns ["gold", "silver"], and an empty stored string splits to
        // [""] and returns an empty array.
        if(groupsArr.length > 0) {
            String[] arrCopy = groupsArr.clone();
            groupsArr = new String[arrCopy.length - 1];
            for (int i = 1; i < arrCopy.length; i++) {
                groupsArr[i - 1] = arrCopy[i];
            }
        }
        return groupsArr;
    }
    public static String[] getFilteredGroups(Context context) {
        // Keeps only the member's groups that appear in the priority list, in priority order. For
        // example, priority [admin, member, guest] with member groups [guest, admin] gives [admin,
        // guest]. Groups missing from the priority list are dropped, and a name repeated in the
        // priority list is added once per repeat.
        List<String> groupList = Arrays.asList(Common.getGroups(context));
        List<String> groupsPriority = Arrays.asList(ApplicationPS.getInstance().getStringArray("PacesetterMenuPriority", R.array.group_priority));
        List<String> orderedGroupList = new ArrayList<>();
        Log.d("Common", "Group Priority: " + groupsPriority);
        for(int i = 0; i < groupsPriority.size(); i++){
            boolean found = false;
            for(int k = 0; k < groupList.size(); k++){
                if(groupsPriority.get(i).contentEquals(groupList.get(k))){
                    found = true;
                }
            }
            if(found) {
                orderedGroupList.add(groupsPriority.get(i));
            }
        }
        return orderedGroupList.toArray(new String[orderedGroupList.size()]);
    }
    public static Bundle getSettings(Context context) {
        Resources resources = context.getResources();
        // The highest-priority filtered group decides which "<group>_settings" array is loaded,
        // and "default" is used when the member has no recognised group.
        String [] groups = Common.getFilteredGroups(context);
        Bundle settings = new Bundle();
        String group;
        if(groups.length > 0){
            group= groups[0];
        } else {
            group = "default";
        }
        Log.d("Common", "Group: " + group);
        String [] default_settings;
        String [] member_settings;
        // If either lookup throws, both arrays are reset to empty, so the defaults are lost too
        // and only the feature flags written below remain in the Bundle.
        try {
            default_settings =
                    ApplicationPS.getInstance().getSettingsArray("default", resources.getIdentifier("default_settings", "array", context.getPackageName()));
            member_settings =
                    ApplicationPS.getInstance().getSettingsArray(group, resources.getIdentifier(group + "_settings","array", context.getPackageName()));
        }catch(Exception e){
            Log.w("Common", "Group settings not found.");
            default_settings = new String[0];
            member_settings = new String[0];
        }

        // These flags are written before the array entries, so an array entry with the same key
        // replaces the flag's value and type in the Bundle.
        settings.putBoolean("fb_enabled", ApplicationPS.getInstance().getBool("FBEnabled"));
        settings.putBoolean("cc_enabled", ApplicationPS.getInstance().getBool("CCEnabled"));
        settings.putBoolean("notifications_enabled", ApplicationPS.getInstance().getBool("NotificationsEnabled"));
        settings.putBoolean("zones_enabled", ApplicationPS.getInstance().getBool("ZonesEnabled"));
        settings.putString("payment_types", "");
        settings.putBoolean("IsPOPEnabled", ApplicationPS.getInstance().getBool("IsPOPEnabled"));
        boolean hasGolfing = ApplicationPS.getInstance().getBool("PacesetterShowStartRound");
        settings.putBoolean("has_golfing", hasGolfing);
        for(int i = 0; i < default_settings.length; i++){
            // Each entry has the form "key|value". "show_map|TRUE" is stored as boolean true,
            // because the value is compared in lowercase and Boolean.valueOf ignores case.
            // "title|Welcome" is stored as a String, and a bare "banner" with no "|" is stored as
            // the String " ".
            String [] setting = default_settings[i].split("\\|");
            if(setting.length == 1){
                settings.putString(setting[0], " ");
                Log.d("Common", "Setting:" + setting[0] + " Value: ");
            } else {
                if(setting[1].toLowerCase().contentEquals("true") || setting[1].toLowerCase().contentEquals("false")) {
                    settings.putBoolean(setting[0], Boolean.valueOf(setting[1]));
                    Log.d("Common", "Setting:" + setting[0] + " Value:" + Boolean.valueOf(setting[1]));
                } else {
                    settings.putString(setting[0], setting[1]);
                    Log.d("Common", "Setting:" + setting[0] + " Value:" + setting[1]);
                }
            }
        }
        // Member entries are written after the defaults, so they override any default with the
        // same key. This loop runs once per filtered group and is skipped when there are none, so
        // in the "default" case only the default entries and flags apply.
        for(int i = groups.length - 1; i >= 0; i--){
            for(int k = 0; k < member_settings.length; k++) {
                String[] setting = member_settings[k].split("\\|");
                if(setting.length == 1){
                    settings.putString(setting[0], " ");
                    Log.d("Common", "Setting:" + setting[0] + " Value: ");
                } else {
                    if (setting[1].toLowerCase().contentEquals("true") || setting[1].toLowerCase().contentEquals("false")) {
                        settings.putBoolean(setting[0], Boolean.valueOf(setting[1]));
                        Log.d("Common", "Setting:" + setting[0] + " Value:" + Boolean.valueOf(setting[1]));
                    } else {
                        settings.putString(setting[0], setting[1]);
                        Log.d("Common", "Setting:" + setting[0] + " Value:" + setting[1]);
                    }
                }
            }
        }
        return settings;
    }
    public static String[][] getCourses(Context context){

        // Each course string is split on "|" into its own row of fields, so rows may differ in
        // length.
        String [] courses = ApplicationPS.getInstance().getCoursesArray();
        String [][] courseOut;
        if(courses.length != 0) {
            courseOut = new String[courses.length][];
            for (int i = 0; i < courses.length; i++) {
                String[] inner = courses[i].split("\\|");
                courseOut[i] = new String[inner.length];
                for (int k = 0; k < inner.length; k++) {
                    courseOut[i][k] = inner[k];
                }
            }
        } else {
            // With no configured courses, a single row is returned holding the client name
            // followed by the course ID.
            courseOut = new String[1][2];
            courseOut[0][0] = ApplicationPS.getInstance().getStringJ("ClientName", R.string.client_name);
            courseOut[0][1] = ApplicationPS.getInstance().getStringJ("PacesetterCourseID", R.string.course_id);
        }
        return courseOut;
    }
    /**
     * Counter shared by every caller of generateViewId across threads; it starts at 1 so 0 is
     * never handed out.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Returns ids from 1 up to 0x00FFFFFF and then wraps. When the counter holds 0x00FFFFFF, that
     * value (16777215) is returned and the counter is reset to 1.
     */
    public static int generateViewId() {
        while (true) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // If another thread moved the counter between get and compareAndSet, the swap fails
            // and the loop retries, so two callers never receive the same id before a wrap.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    public static String timeFormatter(int timestamp){
        // Shorthand for an offset of zero, which gives "Just now" rather than "Right now" for
        // times within the last minute.
        return timeFormatter(timestamp, 0);
    }
    public static String timeFormatter(int timestamp, int offset){
        String result = null;
        // Both values are in whole seconds since the epoch. Example with now = 1000: timestamp 970
        // gives dif 30 and "Just now"; timestamp 1010 gives dif -10 and "Right now"; timestamp 950
        // with offset 100 gives 50 - 100 < 0 and "Right now".
        int dif = (int)(System.currentTimeMillis()/1000) - timestamp;
        if((dif - offset) <0){
            result = "Right now";
        } else if(Math.abs(dif) < 60){
            result = offset == 0 ? "Just now" : "Right now";
        } else {
            // Anything a minute or more in the past is handed to DateUtils as milliseconds,
            // producing phrases such as "5 minutes ago" relative to the current clock.
            result = (String) DateUtils.getRelativeTimeSpanString((long)timestamp*1000, System.currentTimeMillis(), 0);
        }
        return result;
    }

    /**
     * Algorithm name shared by computeSignature and generateApiSignature.
     */
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    /**
     * Computes HMAC-SHA1 of baseString keyed by the UTF-8 bytes of keyString and returns it
     * Base64-encoded. Base64.DEFAULT ends the text with a line break, unlike the NO_WRAP form
     * generateApiSignature sends in headers. Encoding and key errors are thrown to the caller
     * rather than caught.
     */
    public static String computeSignature(String baseString, String keyString) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException
    {
        SecretKeySpec secretKey = null;

        byte[] keyBytes = keyString.getBytes("UTF-8");
        secretKey = new SecretKeySpec(keyBytes, HMAC_SHA1_ALGORITHM);

        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(secretKey);

        byte[] text = baseString.getBytes("UTF-8");
        String encodedString = Base64.encodeToString(mac.doFinal(text), Base64.DEFAULT);
        return encodedString;

    }
    /**
     * The two strings are joined with no separator, so exactly one of them must supply the "/"
     * between host and path. openConnection does not connect yet, so callers can still set the
     * method and headers. Any failure is logged and yields null.
     */
    public static HttpURLConnection makeConnection(String endpoint_address, String relative_path){
        HttpURLConnection conn = null;
        try{
            URL url = new URL(endpoint_address + relative_path);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestProperty("Accept", "application/json");
            return conn;
        } catch(Exception e){
            Log.e("makeConnection", e.toString());
            // Only disconnects when the connection object was created before the failure.
            if(conn != null) {
                conn.disconnect();
            }
            return null;
        }
    }

    public static HttpURLConnection makeSecureConnection(Context context, String endpoint_address, String relativePath, String method, String queryStr, Boolean isGet){
        HttpURLConnection conn = null;
        try{
            URL url = new URL(endpoint_address + relativePath);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestProperty("Accept", "application/json");
            //Section: Calculate Signature
            // Build string to sign by first splitting out the Web Service Path of the URL
            String path = url.getPath();

            // Next, Get clean host name
            URI uri = new URI(endpoint_address); // Use java.net.URI
            // The host comes from endpoint_address alone, and getHost leaves out the port and any
            // user info.
            String normalizedHost = uri.getHost();

            // Get Method (i.e., GET, POST, etc)
            String httpVerb = method;

            // Extra string that is signed only for non-GET requests
            String httpQueryString = queryStr;

            // The query string is appended so it is covered by the signature.
            if( url.getQuery() != null) {
                // Append the URL's query string to the path
                path += "?" + url.getQuery();
            }

            // Now build the string to sign
            String protocol = url.getProtocol();
            String requestToSign =
                    TextUtils.join("\n", isGet ? new String[]{ httpVerb, protocol, normalizedHost, path, "" } : new String[]{ httpVerb, protocol, normalizedHost, path, httpQueryString == null ? "" : httpQueryString });

            //Section: Sign request
            String salt = (new SecurePreferences(context, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true)).getString("salt");
            // Integer.valueOf throws on a null or non-numeric member id, which is caught below and
            // returns null.
            Integer apiKey = Integer.valueOf(Common.getMemberID(context));
            //Section: Header Assembly
            conn.setRequestProperty("API_TIMESTAMP", Long.valueOf(System.currentTimeMillis()/1000).toString());
            conn.setRequestProperty("API_KEY_ID", apiKey.toString());
            // generateApiSignature returns an empty string if signing fails, for example when no
            // salt is stored, so the request is still built but carries an empty signature.
            conn.setRequestProperty("API_SIGNATURE", generateApiSignature(requestToSign, salt));

            return conn;
        } catch(Exception e){
            Log.e("makeSecureConnection", e.toString());
            if(conn != null) {
                conn.disconnect();
            }
            return null;
        }
    }
    /**
     * Same HMAC-SHA1 computation as computeSignature, but encoded with NO_WRAP so the value
     * contains no line breaks and fits in a single HTTP header. Any exception is logged and turned
     * into an empty string instead of being thrown.
     */
    private static String generateApiSignature(String baseString, String keyString) {
        SecretKeySpec keySpec;

        try {
            byte[] keyBytes = keyString.getBytes("UTF-8");
            keySpec = new SecretKeySpec(keyBytes, HMAC_SHA1_ALGORITHM);

            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(keySpec);

            byte[] text = baseString.getBytes("UTF-8");
            String encodedString = Base64.encodeToString(mac.doFinal(text), Base64.NO_WRAP);
            return encodedString;
        } catch (Exception ex) {
            Log.d("Common", "generateApiSignature: uh oh!", ex);
        }

        return "";
    }
    public static OkHttpClient getOkHttpClient(Boolean isGet, Context content){
        // BODY level logs the full headers and bodies of every request and response made through
        // this client.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient();
        // Application interceptors run in the order they are added. The error interceptor is
        // outermost and sees the final response, and logging is innermost, so it logs the request
        // after DefaultInterceptor and SecureInterceptor have modified it.
        client = client.newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(getErrorInterceptor(content))
                .addInterceptor(new DefaultInterceptor())
                .addInterceptor(new SecureInterceptor(isGet, content))
                .addInterceptor(logging).build();
        return client;
    }
    public static Interceptor getErrorInterceptor(Context context){
        // The 403 response is still returned to the caller after the logout prompt is triggered,
        // so callers see the failure as usual.
        return chain -> {
            Request request = chain.request();
            Response response = chain.proceed(request);
            if(response.code() == 403){
                Common.forceLogout(context);
            }
            return response;
        };
    }
    public static float convertDpToPx(float dp, Context context){
        // Scales by densityDpi / 160, the baseline density. At 480 dpi, 16 dp gives 16 × 3 = 48
        // px; the float cast keeps fractional ratios such as 420 / 160 = 2.625.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
    public static Retrofit getRetrofit(Context context){
        // Defaults to the GET form of signing.
        return getRetrofit(context, true);
    }
    public static Retrofit getRetrofitNoAuth(Context context){
        // Unsigned client: it has only DefaultInterceptor, no 403 handling, no logging, and
        // OkHttp's default timeouts.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().registerTypeAdapter(Boolean.TYPE,new BooleanTypeAdapter()).create()))
                .client(new OkHttpClient().newBuilder().addInterceptor(new DefaultInterceptor()).build())
                .build();
        return retrofit;
    }
    public static Retrofit getRetrofit(Context context, boolean isGet){
            // Signed client built by getOkHttpClient, with BooleanTypeAdapter registered for the
            // primitive boolean type.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_base_url))
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().registerTypeAdapter(Boolean.TYPE,new BooleanTypeAdapter()).create()))
                    .client(getOkHttpClient(isGet, context))
                    .build();
            return retrofit;
    }

    public static boolean hasViewPermission(Context context, String tags){
        // Visible only when the item's [a:]/[d:] dates make it active now and the member's groups
        // satisfy its [v:] rule; the date check runs first.
        return isMenuItemActive(tags) && hasViewPermission(tags);
    }
    public static boolean hasViewPermission(String tags){
        // Group names are matched with String.contains against this whole string, so a name
        // matches whenever it appears anywhere in the text.
        String groups = ApplicationPS.getInstance().getCurrentGolferGroups();
        String viewTagStr = "\\[v:(.*?)\\]";
        Pattern viewPermissionPattern = Pattern.compile(viewTagStr);
        Matcher viewPermissionPatternMatcher = viewPermissionPattern.matcher(tags);

        // Only the first [v:...] tag is read, and an item with no such tag is visible to everyone.
        if(viewPermissionPatternMatcher.find()){
            String group = viewPermissionPatternMatcher.group(1);
            String[] arr = group.split(",");
            // Comma-separated terms are tried in order. For example, with groups "gold|member",
            // "[v:silver,gold]" fails on silver, matches gold, and returns true.
            for (String permision : arr) {
                if(!permision.contains("+")){
                    permision = permision.trim();
                    if(isStringValid(groups) && groups.contains(permision)) {
                        return true;
                    } else if(permision.contains("!")){
                        permision = permision.replace("!", "");
                        return !groups.isEmpty() && !groups.contains(permision);
                    }
                }else {
                    // In the "+" form every term of the tag content must hold, whether it is a
                    // plain name that must be present or a "!name" that must be absent. With
                    // groups "gold", "[v:gold+!guest]" counts 2 of 2 and returns true.
                    int requiredCount = 0;
                    for(String p : group.split("\\+")){
                        p = p.trim();
                        if(p.contains("!")){
                            String notNeeded = p.replace("!", "");
                            if (!groups.isEmpty() && !groups.contains(notNeeded)) {
                                ++requiredCount;
                            }
                        } else {
                            if (!groups.isEmpty() && groups.contains(p)) {
                                ++requiredCount;
                            }
                        }
                    }
                    if(group.split("\\+").length == requiredCount){
                        return true;
                    }
                }
            }
            // Reached when no term matched.
            return false;
        } else {
            return true;
        }
    }
    public static boolean isMenuItemActive(String tags){
        // "[a:N]" hides the item until N seconds since the epoch, and "[d:N]" hides it from N
        // onward. The comparisons are strict, so an item whose date equals the current moment
        // still counts as active.
        Pattern availablePattern = Pattern.compile("\\[a:(.*?)\\]");
        Matcher availableMatcher = availablePattern.matcher(tags);
        Pattern disabledPattern = Pattern.compile("\\[d:(.*?)\\]");
        Matcher disabledMatches = disabledPattern.matcher(tags);
        Date now = new Date();

        Date activeDate = dateFromMatcher(availableMatcher);
        if(activeDate != null && activeDate.compareTo(now) > 0){
            return false;
        }
        Date disableDate = dateFromMatcher(disabledMatches);
        if(disableDate != null && disableDate.compareTo(now) < 0){
            return false;
        }
        return true;
    }

    private static Date dateFromMatcher(Matcher matcher) {
        // Only the first match is used. The captured text is parsed as seconds since the epoch, so
        // an empty or non-numeric value throws NumberFormatException to the caller.
        if(matcher != null && matcher.find()){
            String time = matcher.group(1);
            if(time != null){
                Date date = new Date(Long.parseLong(time) * 1000);
                return date;
            }
        }
        return null;
    }

    public static String tryGetStringFromConfigPath(String configPath){
        // Resolves a dot path: the first segment names a dictionary from ApplicationPS, middle
        // segments walk nested objects, and the last is the key. For example,
        // "theme.colors.header" reads "header" from object "colors" in dictionary "theme". A
        // one-segment path such as "theme" looks up the key "theme" inside the dictionary "theme".
        String[] arr = configPath.split("\\.");
        JSONObject dicionary = ApplicationPS.getInstance().getDictionary(arr[0]);
        for(int i = 1; i < arr.length - 1; i++){
            try {
                dicionary = dicionary.getJSONObject(arr[i]);
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing intermediate object makes the whole lookup return null.
                dicionary = null;
                break;
            }
        }
        if(dicionary != null){
            try {
                String value = dicionary.getString(arr[arr.length-1]);
                return value;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static int getColorFromConfig(String configPath, int defaultColor){
        String val = tryGetStringFromConfigPath(configPath);
        // Accepts "r,g,b" or "r,g,b,a", where a is a fraction from 0 to 1; any other number of
        // components returns defaultColor.
        if(val != null){
            String[] arr = val.split(",");
            if(arr.length == 3){
                // Components are parsed as they stand, so spaces or non-numeric text throw
                // NumberFormatException instead of falling back to defaultColor.
                int red = Integer.valueOf(arr[0]);
                int green = Integer.valueOf(arr[1]);
                int blue = Integer.valueOf(arr[2]);
                return Color.rgb(red, green, blue);
            } else if(arr.length == 4){
                // The alpha fraction is scaled to 0–255 and truncated. For example "255,128,0,0.5"
                // gives alpha 127, since 127.5 becomes 127.
                int alpha = Float.valueOf(255 * Float.valueOf(arr[3])).intValue();
                int red = Integer.valueOf(arr[0]);
                int green = Integer.valueOf(arr[1]);
                int blue = Integer.valueOf(arr[2]);
                return Color.argb(alpha, red, green, blue);
            }
        }
        return defaultColor;
    }
    public static int getColorFromString(String configValue) {
        return getColorFromString(configValue, false);
    }
    public static int getColorFromString(String configValue, boolean hasAlpha){
        // Opaque light grey, used for null input or a component count other than 3 or 4.
        int defaultColor = 0xFFDDDDDD;
        if (configValue != null){
            String[] comps = configValue.split("\\,");  // Split into RGBA Values as String.
            // When hasAlpha is true, a four-part value takes this branch and its fourth component
            // is ignored, so "0,0,0,0.25" becomes opaque black. With hasAlpha false it reaches the
            // argb branch with alpha 63, from 63.75 truncated.
            if ((comps.length == 3)||(comps.length == 4 && hasAlpha)) {   // Opaque color from the RGB values.
                return Color.rgb(Integer.parseInt(comps[0]),Integer.parseInt(comps[1]),Integer.parseInt(comps[2])); // Return Extracted
            } else if(comps.length == 4) {
                int alpha = Float.valueOf(255 * Float.valueOf(comps[3])).intValue();
                int red = Integer.parseInt(comps[0]);
                int green = Integer.parseInt(comps[1]);
                int blue = Integer.parseInt(comps[2]);
                return Color.argb(alpha, red, green, blue);
            }
        }
        return defaultColor;
    }

    public static void toggleDebugMode(Context context){
        // The flag is updated on the shared application instance before both config reloads are
        // requested.
        Boolean degugMode = !ApplicationPS.sharedInstance.degubEnabled;
        ApplicationPS.sharedInstance.degubEnabled = degugMode;
        ApplicationPS.sharedInstance.getRemoteConfig();
        ApplicationPS.sharedInstance.getLocationConfig();
        SharedPreferences sharedPref = context.getSharedPreferences("mypreferences",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("debug_mode_on", degugMode);
        // commit writes synchronously, so the "debug_mode_on" value is on disk before the report
        // and toast.
        editor.commit();
        AppInfo.sendReport(context, "debug_toggled");
        Toast.makeText(context, context.getString(R.string.debug_mode_message, degugMode ? "ON" : "OFF"), Toast.LENGTH_LONG).show();
    }
    public static void sendLogs(Context context) {
        StringBuilder log = new StringBuilder();
        String NL = System.getProperty("line.separator");
        try {
            // "-d" makes logcat dump the current buffer and exit, so the read loop ends; "-v time"
            // prefixes each line with its timestamp.
            Process process = Runtime.getRuntime().exec("logcat -d -v time");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append(NL);
            }
            // Any failure while running or reading logcat is swallowed, so nothing is sent and the
            // user sees no error.
            emailLogs(log.toString(), context);
        } catch (Exception e) {
        }
    }

    private static void emailLogs(String logs, Context context) {
        // ACTION_SENDTO with a bare "mailto:" limits the chooser to email apps. The recipients and
        // subject are fixed, and the whole log goes in the message body.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] {"developer1@mail.example","developer2@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Logs");
        emailIntent.putExtra(Intent.EXTRA_TEXT,logs);
        context.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    public static void loadMaskedImage(Context context, String url, ImageView imageView){
        if(imageView == null) return;
        // Only URLs containing "http" (which also covers https) are fetched. Anything else,
        // including null, shows the default profile icon, and the circular mask is applied in
        // every case, including after a failed download.
        if(url != null && url.contains("http")){
            Picasso.get().load(url).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    maskImage(context, imageView);
                }

                @Override
                public void onError(Exception e) {
                    imageView.setImageResource(R.drawable.user_profile_icon);
                    maskImage(context, imageView);
                }
            });
        } else {
            imageView.setImageResource(R.drawable.user_profile_icon);
            maskImage(context, imageView);
        }
    }
    public static void loadRoundedImage(Context context, String url, RoundedImageView imageView, float cornerRadius){
        if(imageView == null) return;
        // Same flow as loadMaskedImage, but rounds the view's corners instead of applying a bitmap
        // mask.
        if(url != null && url.contains("http")){
            Picasso.get().load(url).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    imageView.setCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
                }

                @Override
                public void onError(Exception e) {
                    imageView.setImageResource(R.drawable.user_profile_icon);
                    imageView.setCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
                }
            });
        } else {
            imageView.setImageResource(R.drawable.user_profile_icon);
            imageView.setCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        }
    }
    public static void maskImage(Context context, ImageView imageView){
        // The view's drawable must be a BitmapDrawable; when it is null, the method returns
        // without changes.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();

        if(bitmapDrawable == null) return;

        Canvas canvas = new Canvas();
        Bitmap sourceImage = bitmapDrawable.getBitmap();
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_mask_120);
        // The mask is stretched to the source size so the two bitmaps line up pixel for pixel.
        mask = Bitmap.createScaledBitmap(mask, sourceImage.getWidth(), sourceImage.getHeight(), false);
        // ARGB_8888 keeps an alpha channel so the area outside the mask can become transparent.
        Bitmap result = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);

        Paint maskingPaint = new Paint();
        maskingPaint.setFilterBitmap(false);
        canvas.drawBitmap(sourceImage, 0f, 0f, maskingPaint);
        // DST_IN keeps the already drawn source only where the mask is opaque, scaled by the
        // mask's alpha, which cuts the image to the mask's shape.
        maskingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0f, 0f, maskingPaint);
        maskingPaint.setXfermode(null);
        imageView.setImageBitmap( result );
    }
    public static String convertDateFormat(String inputFormat, String  outputFormat, String dateValue) {

        // Locale.US fixes month and day names in English whatever the device language.
        SimpleDateFormat input = new SimpleDateFormat(inputFormat, Locale.US);
        SimpleDateFormat output = new SimpleDateFormat(outputFormat, Locale.US);

        String converted = "";

        try {
            Date d = input.parse(dateValue);
            // An unparseable value is logged and "" is returned instead of a date string.
            converted = output.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return converted;
    }
    /**
     * Gson deserializer for booleans that also accepts 1.
     */
    static class BooleanTypeAdapter implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(
                JsonElement json,
                Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {

            // A number or string whose text is exactly "1" gives true. Other primitives go through
            // getAsBoolean, where only text equal to "true" ignoring case gives true, so 0, "1.0"
            // and "yes" all give false.
            if(json.getAsString().equalsIgnoreCase("1")) {
                return true;
            }
            return json.getAsBoolean();
        }
    }
    public static ColorStateList getCustomBackgroundTintList(){
        // The minus sign means "not checked". Both states get the same menu section colour, so the
        // tint stays the same whether or not the item is checked.
        int states[][] = {
                {-android.R.attr.state_checked},
                {android.R.attr.state_checked},
        };
        int colors[] = {
                ApplicationPS.sharedInstance.getMenuSectionColor(),
                ApplicationPS.sharedInstance.getMenuSectionColor()
        };
        return new ColorStateList(states, colors);
    }
    public static boolean isLocationEnabled(Context context){
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try{
            // A provider that throws, for example because it is absent on the device, is treated
            // as disabled.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception e){
        }
        try{
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception e){
        }
        if(gps_enabled || network_enabled){
                // Returns true only when at least one provider is on and fine location is granted,
                // so a device with only coarse location granted reports false.
                if(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
        }
        return false;
    }
    /**
     * processViewRequirements calls only onRequirementsMet; when a requirement fails it launches a
     * prompt instead of calling back.
     */
    public interface RequirementsMetListener {
        public void onRequirementsMet();
        public void onRequirementsNotMet();
    }
    public static void processViewRequirements(Context context,EnumSet<MenuItem.LaunchRequirements> flags, RequirementsMetListener listener) {
        // Each requirement counts only when its flag is present, so an empty flag set always
        // reaches onRequirementsMet.
        boolean pushAreEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

        boolean pushRequirementMet = true;
        boolean locationaRequirementMet = true;
        if(flags.contains(MenuItem.LaunchRequirements.PushNotifications) &&
                (!pushAreEnabled)){
            pushRequirementMet = false;
        }
        if(flags.contains(MenuItem.LaunchRequirements.LocationServices) &&
                !Common.isLocationEnabled(context)){
            locationaRequirementMet = false;
        }

        if(pushRequirementMet && locationaRequirementMet){
            listener.onRequirementsMet();
        }  else if(!pushRequirementMet){
            Runnable launcher = LauncherFactory.CreateLauncher(context, null, false,null, null,
                    "clientprompt", new String[]{ "push_required"});
            launcher.run();
        }  else {
            Runnable launcher = LauncherFactory.CreateLauncher(context, null, false,null, null,
                    "clientprompt", new String[]{ "location_required"});
            launcher.run();
        }

    }
    public static boolean isStringValid(String str){
        // Null, empty and whitespace-only strings are all invalid.
        if(str != null && str.trim().length()> 0){
            return true;
        }
        return false;
    }
    public static int getImageResource(Context context, String name) {
        // Strips everything from the first dot, so "flag.png" and "flag.v2.png" both look up
        // "flag". The result is 0 when no drawable has that name.
        if(isStringValid(name) && name.contains(".")){
            String[] arr = name.split("\\.");
            if(arr.length > 0){
                name = arr[0];
            } else {
                // Only reached for names made entirely of dots, such as "...", which split to an
                // empty array; the original name is then looked up unchanged.
                Log.d("Common","Image name " + name + " is not valid." );
            }
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
    public static void showAlertDialog(Context context, String title, String message, String okButtonTitle, Runnable okRunnable, Runnable onDismissRunnable){
        // Single-button alert. It is shown only when context is a FragmentActivity; otherwise
        // nothing appears and neither runnable runs.
        DialogView alert = DialogView.newInstance(title, message, okButtonTitle, null);
        if(okRunnable != null) alert.setOnPositiveButtonClickListener(() -> { okRunnable.run(); });
        if(onDismissRunnable != null) alert.setOnDismissListener(() -> { onDismissRunnable.run(); });

        if(context instanceof FragmentActivity) alert.show(((FragmentActivity)context).getSupportFragmentManager(), "dialog_view");
    }
    public static void showAlertDialog(Context context, String title, String message, String okButtonTitle, Runnable okRunnable, Runnable onDismissRunnable, int dummy){
        // Same steps as the six-argument overload above.
        DialogView alert = DialogView.newInstance(title, message, okButtonTitle, null);
        if(okRunnable != null) alert.setOnPositiveButtonClickListener(() -> { okRunnable.run(); });
        if(onDismissRunnable != null) alert.setOnDismissListener(() -> { onDismissRunnable.run(); });

        if(context instanceof FragmentActivity) alert.show(((FragmentActivity)context).getSupportFragmentManager(), "dialog_view");
    }

    public static void forceLogout(Context context) {
        // Called from the 403 interceptor. The prompt appears only when a member id is stored, and
        // pressing "Sign Out" runs launchSignOut.
        String memberId = Common.getMemberID(context);
        String message = "Please log out of the app and log back in.";
        if(memberId != null) {
            Common.showAlertDialog(context, "Error", message, "Sign Out", new Runnable() {
                @Override
                public void run() {
                    launchSignOut(context);
                }
            }, null);
        }
    }

    public static void launchSignOut(Context context) {
        // Clears every secure preference, including the member id, groups and salt, so signed
        // requests cannot be built until the member signs in again.
        SecurePreferences prefs = new SecurePreferences(context, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        prefs.clear();
        ApplicationPS.sharedInstance.isRemoteConfig = false;
        //Clear SSO data
        SharedPreferences sharedPreferences = SSOConfiguration.getEncryptedSharedPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();
        }
        ApplicationPS.sharedInstance.stopBeaconMonitoring();
        ((Activity) context).finish();
        context.startActivity(intent);
    }

    public static void showAlertDialog(Context context, String title, String message, String okButtonTitle, String cancelButtonTitle, Runnable okRunnable, Runnable cancelRunnable, Runnable onDismissRunnable){
        // Two-button variant; each runnable is attached only if non-null, and the dialog is shown
        // only for a FragmentActivity.
        DialogView alert = DialogView.newInstance(title, message, okButtonTitle, cancelButtonTitle);
        if(okRunnable != null) alert.setOnPositiveButtonClickListener(() -> { okRunnable.run(); });
        if(cancelRunnable != null) alert.setOnNegativeButtonClickListener(() -> { cancelRunnable.run(); });
        if(onDismissRunnable != null) alert.setOnDismissListener(() -> { onDismissRunnable.run(); });

        if(context instanceof FragmentActivity) alert.show(((FragmentActivity)context).getSupportFragmentManager(), "dialog_view");
    }
    public static String formatPhoneNumberWithExtension(String phoneNumberString){
        String phoneNumber = null;
        if(isStringValid(phoneNumberString)) {
            // Expects a number followed by "," or ";" and an extension. The number is formatted
            // for the device's country and the extension is re-appended after a comma, so
            // "5551234567;89" becomes the formatted number followed by ",89".
            String[] arr = phoneNumberString.split("[,;]");
            phoneNumber = PhoneNumberUtils.formatNumber(arr[0], Locale.getDefault().getCountry());
            phoneNumber += "," +arr[1];
        }
        return phoneNumber;
    }
    public static Uri getLocalBitmapUri(Context context, Bitmap bmp) {
        Uri bmpUri = null;
        try {

            // The millisecond timestamp in the name keeps successive shares from overwriting each
            // other in the app's external pictures folder.
            File file =  new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // The authority is the package name plus a fixed suffix and must match a FileProvider
            // declared for the app; launchCamera uses the same authority. Returns null if writing
            // the file fails.
            bmpUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.tordeno.android.golfer.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = "JPEG_" + Calendar.getInstance().getTime().toString() + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random characters between prefix and suffix and creates the empty
        // file at once, so each call returns a new, existing file.
        File image = File.createTempFile(
                timeStamp,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }
    public static Runnable launchCamera(Activity activity, File file, int requestCode){
        // Returns the work as a Runnable so the caller can run it later.
        Runnable runnable = () -> {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The grant flags let the camera app write into the content URI that points at the
            // app's private file.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null && file != null) {
                // Continue only if there is a target file
                if (file != null) {

                    Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".com.tordeno.android.golfer.provider", file);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    activity.startActivityForResult(takePictureIntent, requestCode);
                }
            }
        };
        return runnable;
    }
    public static void saveToFile(Context context, File file, Uri data) throws IOException {
        // The output stream is opened first, so the target file is created or truncated even if
        // the content cannot be read; both streams are closed on exit.
        try (FileOutputStream outputFile = new FileOutputStream(file);
             InputStream inputfile = context.getContentResolver().openInputStream(data)) {
            if(inputfile != null) copyStream(inputfile, outputFile);
        }
    }
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in 1 KB chunks until read returns -1. Neither stream is closed or flushed, so the
        // caller owns both.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
    public static void showFeatureUnavailableDialog(Context context) {
        // Fixed-text notice using the single-button overload, with no callbacks.
        Common.showAlertDialog(context, "Feature Unavailable", "Sorry, this feature is no longer available.", "OK", null, null);
    }
    // Input seconds from epoch, format to String relative to now or as Date
    public static String contextualStringFromTimestamp(int unixSeconds) {
        // Days are compared by YEAR and DAY_OF_YEAR in the device's time zone. "Yesterday" is
        // found by subtracting one day from now, so a timestamp on the last day of the previous
        // year still counts as yesterday on the first day of the next.
        Calendar timeActivity = Calendar.getInstance();
        timeActivity.setTimeInMillis((long)unixSeconds * 1000);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DATE, -1);

        // Today
        if (now.get(Calendar.YEAR) == timeActivity.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == timeActivity.get(Calendar.DAY_OF_YEAR)) {
            // Show the "Today" day format "Today @ h:mm a"
            String messageFormat = "'Today @ 'h:mm a";
            // Text in single quotes is printed literally and "h:mm a" is 12-hour time, so 14:05
            // today shows as "Today @ 2:05 PM".
            String timeDisplayString = DateFormat.format(messageFormat, timeActivity).toString();
            return timeDisplayString;
        }
        // Yesterday
        else if (yesterday.get(Calendar.YEAR) == timeActivity.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == timeActivity.get(Calendar.DAY_OF_YEAR)) {
            // Show the "Yesterday" day format "Yesterday @ h:mm a"
            String messageFormat = "'Yesterday @ 'h:mm a";
            String timeDisplayString = DateFormat.format(messageFormat, timeActivity).toString();
            return timeDisplayString;
        }
        // Dates older
        else {
            // Every other timestamp, including any on a future day, uses the full month/day/year
            // form.
            String messageFormat = "MM/dd/yyyy @ h:mm a";
            String dateDisplayString = DateFormat.format(messageFormat, timeActivity).toString();
            return dateDisplayString;
        }
    }
    public static void dismissKeyboard(Context context, EditText field){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to the window that holds this field.
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
    }
}
