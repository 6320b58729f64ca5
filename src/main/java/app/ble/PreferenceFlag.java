package app.ble;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceFlag {

    private static String cachedValue = "";

    private final String keyPrefix;
    private final SharedPreferences preferences;

    static {
        cachedValue = StringDecoder.decode(cachedValue, '\u00d6', '\u0003');
    }

    public PreferenceFlag(String keyPrefix, SharedPreferences preferences) {
        this.keyPrefix = keyPrefix;
        this.preferences = preferences;
    }

    public boolean storeIfChanged(int index) throws IllegalAccessException, NoSuchMethodException {
        String activeKeyIndex = keyPrefix + index;
        String storedKey = StringDecoder.decode("", '\u00e9', '\0');
        Method valueGetter = SharedPreferences.class.getMethod(
                MemberNameDecoder.decode("", '\u00dd', '\u007f', '\u0001'), String.class, String.class);
        final String currentActiveSet;
        try {
            currentActiveSet = (String) valueGetter.invoke(preferences, storedKey, "");
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        }
        if (!currentActiveSet.equals(activeKeyIndex)) {
            Method editorGetter = SharedPreferences.class.getMethod(
                    MemberNameDecoder.decode("", '\u001c', '\u00b6', '\u0002'));
            final SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) editorGetter.invoke(preferences);
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause());
            }
            editor.putString(StringDecoder.decode("", 'r', '\u0005'), activeKeyIndex).commit();
            return true;
        } else {
            return false;
        }
    }

    // Rethrows the given throwable unchanged, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
