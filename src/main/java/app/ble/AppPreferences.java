/*
 * Implements AppInfoProvider over Android SharedPreferences and device services. It reports device
 * facts (manufacturer, model, OS version, SIM operator, NFC, BLE, HCE and hardware-feature state)
 * and reads and writes flags, longs, strings and a generated UUID in one preference file. The
 * constructor runs a migration of two older preference files into that file, unless the static
 * migrated flag is set, and then may start the shared ServiceState. Most preference access is
 * reflective: a Context or SharedPreferences method is looked up by a decoded name and invoked,
 * and any InvocationTargetException is unwrapped so its cause reaches the caller unchecked through
 * sneakyThrow.
 */
package app.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppPreferences implements AppInfoProvider {

    private static final Logger LOG = LoggerFactory.getLogger(AppPreferences.class);
    /**
     * Used for every preference lookup, system-service query and package-manager call, and kept
     * for the object's lifetime.
     */
    private final Context context;
    /**
     * Public static key names shared by all instances. The static initializer below replaces each
     * one with its decoded value.
     */
    public static String keyCardId = "";
    public static String keySecretKey = "";
    public static String keySessionKey = "";
    public static String keySdkVersion = "";
    public static String keyManufacturer = "";
    /**
     * Set when the instance is created, on the elapsedRealtime clock, which keeps counting through
     * deep sleep and ignores wall-clock changes. getUptimeSinceInit measures from this value.
     */
    private long initTimestamp = SystemClock.elapsedRealtime();

    private static String keyTimestamp = "";
    public static String keyNfcEnabled = "";
    public static String keyLastCheck = "";
    public static String keyInstanceId = "";
    public static String keyIsActive = "";
    public static String keyToken = "";
    public static String keyCardKey = "";

    /**
     * Static, so one value covers every instance in the process. The constructor runs migration
     * only while it is false.
     */
    private static boolean migrated = false;

    static {
        // Runs once when the class is loaded, before any instance or caller can read these fields.
        // decode takes two extra arguments and decodeWithOffset takes three, and each field keeps
        // its own argument set.
        keyNfcEnabled = StringDecoder.decode(keyNfcEnabled, (char) 5, (char) 2);
        keyLastCheck = StringDecoder.decodeWithOffset(keyLastCheck, (char) 235, (char) 135, (char) 0);
        keyCardKey = StringDecoder.decode(keyCardKey, 'L', (char) 0);
        keySecretKey = StringDecoder.decode(keySecretKey, 'g', (char) 1);
        keySessionKey = StringDecoder.decode(keySessionKey, '\u0082', (char) 0);
        keySdkVersion = StringDecoder.decodeWithOffset(keySdkVersion, (char) 219, (char) 142, (char) 1);
        keyToken = StringDecoder.decodeWithOffset(keyToken, (char) 144, 'R', (char) 2);
        keyCardId = StringDecoder.decodeWithOffset(keyCardId, (char) 166, 'S', (char) 3);
        keyInstanceId = StringDecoder.decodeWithOffset(keyInstanceId, (char) 250, 'N', (char) 0);
        keyIsActive = StringDecoder.decodeWithOffset(keyIsActive, (char) 15, '\n', (char) 2);
        keyManufacturer = StringDecoder.decode(keyManufacturer, (char) 238, (char) 1);
        keyTimestamp = StringDecoder.decode(keyTimestamp, 's', (char) 1);
    }

    /**
     * Order matters: legacy values are copied in before any other method reads the current file,
     * and only then may the shared service be started.
     */
    public AppPreferences(Context context) {
        this.context = context;
        if (!migrated) migrateLegacyPreferences();
        ensureServiceStarted();
    }

    // Copies values from older preference files into the current one, then clears and deletes the old files.
    private void migrateLegacyPreferences() {
        // Any failure, including the unwrapped cause of a reflective call, is rethrown unchecked
        // by the outer catch, so the constructor fails instead of continuing with a partly
        // migrated file.
        try {
            String legacyName = StringDecoder.decodeWithOffset("", '\\', '?', (char) 1);
            // Finds a Context method taking (String, int) by decoded name. It is invoked with mode
            // 0, which is MODE_PRIVATE on Android.
            Method getPrefsMethod = Context.class.getMethod(NameDecoder.decodeWithOffset("", (char) 253, 'C', (char) 1), String.class, int.class);
            Object legacyResult;
            try {
                legacyResult = getPrefsMethod.invoke(context, legacyName, 0);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so the outer catch sees the exception the target
                // method threw, not InvocationTargetException.
                throw e.getCause();
            }
            SharedPreferences legacy = (SharedPreferences) legacyResult;
            // First migration branch. It runs only when the legacy file holds this marker key;
            // otherwise the first legacy file is left untouched.
            if (legacy.contains(StringDecoder.decodeWithOffset("", (char) 142, '<', (char) 1))) {
                SharedPreferences preferences = getPreferences();
                Method editMethod = SharedPreferences.class.getMethod(NameDecoder.decodeWithOffset("", (char) 27, (char) 179, (char) 2));
                Object editorResult;
                try {
                    editorResult = editMethod.invoke(preferences);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                SharedPreferences.Editor editor = (SharedPreferences.Editor) editorResult;
                String flagKey = StringDecoder.decode("", (char) 254, (char) 0);
                String sourceName = StringDecoder.decode("", (char) 129, (char) 2);
                Method sourceMethod = Context.class.getMethod(NameDecoder.decode("", 'a', (char) 3), String.class, int.class);
                Object sourceResult;
                try {
                    sourceResult = sourceMethod.invoke(context, sourceName, 0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // Copies a boolean from the source file into the current file under flagKey, using
                // false when the source has no value. commit writes synchronously, so the copy is
                // stored before the old file is cleared below.
                editor.putBoolean(flagKey, ((SharedPreferences) sourceResult).getBoolean(StringDecoder.decode("", 'l', (char) 4), false)).commit();

                String oldName = StringDecoder.decodeWithOffset("", ';', ']', (char) 1);
                Method oldMethod = Context.class.getMethod(NameDecoder.decodeWithOffset("", (char) 251, (char) 175, (char) 3), String.class, int.class);
                Object oldResult;
                try {
                    oldResult = oldMethod.invoke(context, oldName, 0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                SharedPreferences old = (SharedPreferences) oldResult;
                Method oldEditMethod = SharedPreferences.class.getMethod(NameDecoder.decode("", '#', (char) 4));
                Object oldEditor;
                try {
                    oldEditor = oldEditMethod.invoke(old);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ((SharedPreferences.Editor) oldEditor).clear().commit();
                // Runs after the old file's editor has been cleared and committed, so its entries
                // are already empty even if the file on disk cannot be deleted.
                deleteLegacyFile(StringDecoder.decodeWithOffset("", (char) 176, (char) 142, (char) 3));
            }

            // Second migration branch, independent of the first. It moves a long value out of
            // another legacy file in the same steps.
            String oldNfcName = StringDecoder.decodeWithOffset("", (char) 208, (char) 183, (char) 0);
            Method oldNfcMethod = Context.class.getMethod(NameDecoder.decode("", '*', (char) 3), String.class, int.class);
            Object oldNfcResult;
            try {
                oldNfcResult = oldNfcMethod.invoke(context, oldNfcName, 0);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            SharedPreferences oldNfc = (SharedPreferences) oldNfcResult;
            // Skips the whole second branch when the marker key is absent, so a device that never
            // had this file does no writes here.
            if (oldNfc.contains(StringDecoder.decode("", 'U', (char) 5))) {
                SharedPreferences preferences = getPreferences();
                Method editMethod = SharedPreferences.class.getMethod(NameDecoder.decode("", '0', (char) 0));
                Object editorResult;
                try {
                    editorResult = editMethod.invoke(preferences);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                SharedPreferences.Editor editor = (SharedPreferences.Editor) editorResult;
                String longKey = StringDecoder.decodeWithOffset("", (char) 217, (char) 191, (char) 2);
                String sourceName = StringDecoder.decode("", 'y', (char) 4);
                Method sourceMethod = Context.class.getMethod(NameDecoder.decode("", 'p', (char) 4), String.class, int.class);
                Object sourceResult;
                try {
                    sourceResult = sourceMethod.invoke(context, sourceName, 0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // Uses -1 when the source has no value, the same sentinel that getStoredLong and
                // getStoredTimestamp return for absent entries.
                editor.putLong(longKey, ((SharedPreferences) sourceResult).getLong(StringDecoder.decodeWithOffset("", 'M', (char) 191, (char) 0), -1L)).commit();

                String oldNfcEditName = StringDecoder.decodeWithOffset("", '<', (char) 144, (char) 2);
                Method oldNfcEditPrefsMethod = Context.class.getMethod(NameDecoder.decodeWithOffset("", 'l', (char) 26, (char) 0), String.class, int.class);
                Object oldNfcEditResult;
                try {
                    oldNfcEditResult = oldNfcEditPrefsMethod.invoke(context, oldNfcEditName, 0);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                SharedPreferences oldNfcEdit = (SharedPreferences) oldNfcEditResult;
                Method oldEditMethod = SharedPreferences.class.getMethod(NameDecoder.decodeWithOffset("", 'c', (char) 141, (char) 3));
                Object oldEditor;
                try {
                    oldEditor = oldEditMethod.invoke(oldNfcEdit);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ((SharedPreferences.Editor) oldEditor).clear().commit();
                // Clearing comes first here too, so a failed delete still leaves no migrated data
                // in the old file.
                deleteLegacyFile(StringDecoder.decode("", (char) 255, (char) 1));
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Opens the current preference file through a reflected (String, int) Context method with mode
     * 0. Callers fetch the file this way on each use rather than holding it in a field.
     */
    private SharedPreferences getPreferences() {
        try {
            String name = StringDecoder.decodeWithOffset("", '\u0018', 'g', (char) 3);
            Method method = Context.class.getMethod(NameDecoder.decode("", 'h', (char) 2), String.class, int.class);
            Object result;
            try {
                result = method.invoke(context, name, 0);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (SharedPreferences) result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Appends a fixed decoded suffix, so setLongFor and getStoredLong given the same keyName
     * address the same entry. For example, after setLongFor("x", 42), getStoredLong("x") returns
     * 42, while a raw "x" entry written elsewhere is not seen.
     */
    private String keyFor(String keyName) {
        return keyName + StringDecoder.decode("", 'S', (char) 5);
    }

    /**
     * Static, so code holding only a Context can open a preference file without constructing an
     * instance, and so without running the migration or service start.
     */
    public static SharedPreferences getDefaultPreferences(Context context) {
        try {
            String name = StringDecoder.decode("", (char) 184, (char) 3);
            Method method = Context.class.getMethod(NameDecoder.decode("", 'k', (char) 5), String.class, int.class);
            Object result;
            try {
                result = method.invoke(context, name, 0);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (SharedPreferences) result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void deleteLegacyFile(String name) {
        // Builds a path from the parent of the app's files directory plus a decoded subdirectory,
        // then appends a decoded suffix to name. The file is deleted only if it exists, and a
        // failed delete throws nothing.
        String path = context.getFilesDir().getParent() + File.separator + StringDecoder.decode("", (char) 254, (char) 5);
        File f = new File(path, name + StringDecoder.decodeWithOffset("", (char) 185, (char) 247, (char) 3));
        if (f.exists() && !f.delete()) f.getAbsolutePath();
    }

    /**
     * Stores enabled under a decoded key with a synchronous commit. Reflective failures surface
     * unchecked through sneakyThrow rather than as the declared checked exceptions.
     */
    @Override
    public void setEnabledFlag(boolean enabled) throws IllegalAccessException, NoSuchMethodException {
        try {
            SharedPreferences preferences = getPreferences();
            Method method = SharedPreferences.class.getMethod(NameDecoder.decodeWithOffset("", (char) 164, 'Y', (char) 1));
            Object editor;
            try {
                editor = method.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor).putBoolean(StringDecoder.decode("", (char) 2, (char) 3), enabled).commit();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns -1 when nothing is stored for keyFor(keyName). Callers cannot tell a stored -1 from
     * a missing entry.
     */
    @Override
    public long getStoredLong(String keyName) {
        return getPreferences().getLong(keyFor(keyName), -1L);
    }

    /**
     * Queries package info for a decoded package name. If that package is not found, it returns a
     * decoded fallback string instead of throwing.
     */
    @Override
    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(StringDecoder.decode("", (char) 253, (char) 4), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return StringDecoder.decodeWithOffset("", (char) 15, (char) 155, (char) 3);
        }
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Milliseconds since this instance was built. For example, an instance built at 10,000 ms and
     * queried at 12,500 ms returns 2,500.
     */
    @Override
    public long getUptimeSinceInit() {
        return SystemClock.elapsedRealtime() - initTimestamp;
    }

    /**
     * Reads through a reflected (String, String) getter with a null default, so an absent key
     * yields null, not an empty string.
     */
    @Override
    public String getStoredString() {
        try {
            SharedPreferences preferences = getPreferences();
            String key = StringDecoder.decode("", (char) 215, (char) 4);
            Method method = SharedPreferences.class.getMethod(NameDecoder.decodeWithOffset("", (char) 221, (char) 143, (char) 0), String.class, String.class);
            Object result;
            try {
                result = method.invoke(preferences, key, null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (String) result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns a decoded fallback when the telephony service is unavailable or reports an empty
     * operator name; otherwise it returns the operator name.
     */
    @Override
    public String getSimOperatorName() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decode("", (char) 22, (char) 4));
        if (tm == null || tm.getSimOperatorName().isEmpty()) {
            return StringDecoder.decodeWithOffset("", (char) 222, '\"', (char) 0);
        }
        return tm.getSimOperatorName();
    }

    /**
     * Stores the argument as the value under a decoded key, with a synchronous commit.
     */
    @Override
    public void setStoredString(String key) throws IllegalAccessException, NoSuchMethodException {
        try {
            SharedPreferences preferences = getPreferences();
            Method method = SharedPreferences.class.getMethod(NameDecoder.decodeWithOffset("", (char) 31, (char) 248, (char) 2));
            Object editor;
            try {
                editor = method.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor).putString(StringDecoder.decodeWithOffset("", (char) 128, '?', (char) 3), key).commit();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns null when no value is stored under the decoded key, because null is passed as the
     * getter's default.
     */
    @Override
    public String getStoredToken() throws IllegalAccessException, NoSuchMethodException {
        try {
            SharedPreferences preferences = getPreferences();
            String key = StringDecoder.decode("", (char) 192, (char) 1);
            Method method = SharedPreferences.class.getMethod(NameDecoder.decodeWithOffset("", (char) 217, '(', (char) 0), String.class, String.class);
            Object result;
            try {
                result = method.invoke(preferences, key, null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (String) result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns false when the decoded key has never been written.
     */
    @Override
    public boolean isStoredFlagSet() {
        return getPreferences().getBoolean(StringDecoder.decodeWithOffset("", (char) 190, 'o', (char) 3), false);
    }

    /**
     * Starts ServiceState only when it is not already active and DeviceCheck reports the context
     * as supported. While ServiceState.active is true, calls do nothing.
     */
    @Override
    public void ensureServiceStarted() {
        if (!ServiceState.active && DeviceCheck.isSupported(context)) {
            ServiceState.start();
        }
    }

    /**
     * Android keeps only a weak reference to the listener, so the caller must hold its own
     * reference for callbacks to continue. Pair this with unregisterPreferenceListener on the same
     * object.
     */
    public void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public String getPrefsFileName() {
        return StringDecoder.decode("", 's', (char) 0);
    }

    /**
     * Stores the argument as a long under one fixed decoded key, unlike setLongFor, whose key is
     * built by keyFor from a caller-given name.
     */
    @Override
    public void setStoredLong(long key) {
        try {
            SharedPreferences preferences = getPreferences();
            Method method = SharedPreferences.class.getMethod(NameDecoder.decode("", (char) 210, (char) 2));
            Object editor;
            try {
                editor = method.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor).putLong(StringDecoder.decodeWithOffset("", (char) 170, '*', (char) 3), key).commit();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Writes val under keyFor(keyName) with a synchronous commit, the entry that
     * getStoredLong(keyName) reads back.
     */
    @Override
    public void setLongFor(String keyName, long val) {
        try {
            SharedPreferences preferences = getPreferences();
            Method method = SharedPreferences.class.getMethod(NameDecoder.decode("", (char) 31, (char) 5));
            Object editor;
            try {
                editor = method.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor).putLong(keyFor(keyName), val).commit();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns false when the NFC service or its default adapter is missing, as on a device without
     * NFC, and also when NFC is switched off.
     */
    @Override
    public boolean isNfcEnabled() {
        NfcManager nfcManager = (NfcManager) context.getSystemService(StringDecoder.decode("", (char) 161, (char) 3));
        if (nfcManager == null) return false;
        NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
        return nfcAdapter != null && nfcAdapter.isEnabled();

    }

    /**
     * Creates a UUID through a reflected static method invoked with a null receiver, stores its
     * string form under a decoded key, and returns that same string. Each call overwrites any
     * previously stored value.
     */
    @Override
    public String generateAndStoreUuid() {
        try {
            Method uuidMethod = UUID.class.getMethod(NameDecoder.decode("", (char) 184, (char) 0));
            Object generated;
            try {
                generated = uuidMethod.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String uuid = ((UUID) generated).toString();
            SharedPreferences preferences = getPreferences();
            Method editMethod = SharedPreferences.class.getMethod(NameDecoder.decodeWithOffset("", 'B', '(', (char) 1));
            Object editor;
            try {
                editor = editMethod.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor).putString(StringDecoder.decode("", '{', (char) 1), uuid).commit();
            return uuid;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean isServiceActive() {
        // Reads the shared static flag, so every instance reports the same state.
        return ServiceState.active;
    }

    @Override
    public long getStoredTimestamp() {
        // Returns -1 when the decoded key has no stored value.
        return getPreferences().getLong(StringDecoder.decode("", (char) 20, (char) 1), -1L);
    }

    @Override
    public boolean isHceEnabled() {
        return AndroidComponentUtil.isComponentEnabled(context, HceService.class);
    }

    @Override
    public boolean isBleSupported() {
        return BleSupportHelper.supportsBle(context);
    }

    /**
     * Stores value as a string under a decoded key, with a synchronous commit.
     */
    @Override
    public void setStoredValue(String value) {
        try {
            SharedPreferences preferences = getPreferences();
            Method method = SharedPreferences.class.getMethod(NameDecoder.decode("", (char) 255, (char) 5));
            Object editor;
            try {
                editor = method.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((SharedPreferences.Editor) editor).putString(StringDecoder.decodeWithOffset("", (char) 157, (char) 203, (char) 2), value).commit();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns null when the decoded key is absent, because null is the getter's default.
     */
    @Override
    public String getStoredSecret() throws IllegalAccessException, NoSuchMethodException {
        try {
            SharedPreferences preferences = getPreferences();
            String key = StringDecoder.decode("", (char) 133, (char) 1);
            Method method = SharedPreferences.class.getMethod(NameDecoder.decode("", (char) 189, (char) 2), String.class, String.class);
            Object result;
            try {
                result = method.invoke(preferences, key, null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (String) result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean hasHardwareFeature() {
        // Asks the package manager whether the device declares the feature named by the decoded
        // string.
        return context.getPackageManager().hasSystemFeature(StringDecoder.decode("", (char) 24, (char) 0));
    }

    @Override
    public String getPlatformName() {
        return StringDecoder.decode("", (char) 216, (char) 2);
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getOsVersion() {
        // Concatenates a decoded prefix with the OS release string. For example, a release of "13"
        // yields that prefix followed by "13".
        return StringDecoder.decodeWithOffset("", (char) 218, (char) 219, (char) 2) + Build.VERSION.RELEASE;
    }

    public void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased, so no cast check happens at runtime and the original throwable
        // propagates unchanged. The RuntimeException return type lets callers write throw
        // sneakyThrow(t), so the compiler sees that every path ends.
        throw (T) thrown;
    }
}
