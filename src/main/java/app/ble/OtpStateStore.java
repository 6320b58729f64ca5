package app.ble;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtpStateStore implements ApduSessionState {
    private static final Logger logger = LoggerFactory.getLogger(OtpStateStore.class);

    private static final Checksum checksum;
    private long lastChecksum = 0L;

    private final SessionStore sessionStore;
    private final SharedPreferences preferences;
    private final ConnectionCallback timingListener;

    public OtpStateStore(SessionStore sessionStore, SharedPreferences preferences, ConnectionCallback timingListener) {
        this.sessionStore = sessionStore;
        this.preferences = preferences;
        this.timingListener = timingListener;
    }

    private boolean hasPersistedState(SharedPreferences preferences) throws Throwable {
        String cipherTextKey = StringDecoder.decodeString("", (char) 217, (char) 234, (char) 2);
        // SharedPreferences methods are resolved by encoded name and invoked reflectively
        Method accessor = SharedPreferences.class
                .getMethod(MethodNameDecoder.decodeMethodName("", ')', '\u0001'), String.class, String.class);
        String value;
        try {
            value = (String) accessor.invoke(preferences, new Object[]{cipherTextKey, null});
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }

        if (value != null) {
            int seed = seedValue();
            if (seed * (increment + seed) % divisor != 0) {
                stateVersion = 67;
                lastVersion = seedValue();
            }

            return true;
        }

        return false;
    }


    static {
        checksum = new Adler32();
        stateVersion = 36;
        increment = 1;
        divisor = 2;
        lastVersion = 0;
    }

    /**
     * Adler-32 checksum over all given byte arrays, in order.
     */
    public static long adler32(byte[]... parts) {
        if (stateVersion * (increment + stateVersion) % divisor != 0) {
            stateVersion = seedValue();
            lastVersion = seedValue();
        }

        checksum.reset();

        for (byte[] part : parts) {
            checksum.update(part, 0, part.length);
        }

        return checksum.getValue();
    }

    public static boolean clear(byte[][] chunks, long checksum, SharedPreferences preferences, SessionStore sessionStore, ConnectionCallback timingListener) {
        try {
            String cipherTextKey = StringDecoder.decodeStringAlt("", (char) 129, (char) 2);
            Method chunkKeysAccessor = SharedPreferences.class
                    .getMethod(MethodNameDecoder.decodeMethodName("", '>', '\u0001'), String.class, String.class);
            String chunkKeysKey;
            try {
                chunkKeysKey = (String) chunkKeysAccessor.invoke(preferences, new Object[]{cipherTextKey, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            long start = SystemClock.elapsedRealtime();
            String ivKey = StringDecoder.decodeStringAlt("", (char) 181, (char) 3);
            Method ivAccessor = SharedPreferences.class
                    .getMethod(MethodNameDecoder.decodeMethodName("", '\u0090', '\u0001'), String.class, String.class);
            String iv;
            try {
                iv = (String) ivAccessor.invoke(preferences, new Object[]{ivKey, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            byte[] legacyChunks;

            if (iv != null) {
                String algorithm = StringDecoder.decodeString("", (char) 162, (char) 238, (char) 2);
                Method keyAccessor = SharedPreferences.class
                        .getMethod(MethodNameDecoder.decodeMethodName("", '\u00c3', '\u0002'), String.class, String.class);
                String key;
                try {
                    key = (String) keyAccessor.invoke(preferences, new Object[]{algorithm, null});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }

                legacyChunks = sessionStore.decrypt(new EncryptedBlob(iv, EncryptedBlob.Encoding.LEGACY, key, EncryptedBlob.Encoding.LEGACY, chunkKeysKey));
            } else {
                legacyChunks = null;
            }

            String dataKey = sessionStore.getKeyAlias(chunkKeysKey);
            EncryptedBlob record = sessionStore.encrypt(chunks, dataKey);
            long end = SystemClock.elapsedRealtime();
            int encryptMillis = (int) (end - start);
            Integer.valueOf(encryptMillis);

            boolean success;
            Method editorAccessor = SharedPreferences.class
                    .getMethod(MethodNameDecoder.decodeMethodNameAlt("", '\u0003', 'K', '\u0001'));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) editorAccessor.invoke(preferences, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String cipherTextField = StringDecoder.decodeStringAlt("", (char) 28, (char) 3);

            editor.putString(cipherTextField, record.firstPart(EncryptedBlob.Encoding.CURRENT));

            String chunkKeysField = StringDecoder.decodeString("", (char) 96, (char) 237, (char) 2);

            editor.putString(chunkKeysField, record.secondPart(EncryptedBlob.Encoding.CURRENT));

            String dataKeyField = StringDecoder.decodeStringAlt("", (char) 207, (char) 1);

            editor.putString(dataKeyField, dataKey);

            String checksumField = StringDecoder.decodeString("", (char) 35, (char) 187, (char) 1);

            editor.putLong(checksumField, checksum);

            if (legacyChunks != null) {
                try {
                    EncryptedBlob entry = sessionStore.encryptBytes(legacyChunks, dataKey);
                    String ivField = StringDecoder.decodeStringAlt("", (char) 83, (char) 4);

                    editor.putString(ivField, entry.getFirstPart());

                    String tagField = StringDecoder.decodeStringAlt("", (char) 37, (char) 4);

                    editor.putString(tagField, entry.getSecondPart());
                } catch (ApiException exception) {
                    RuntimeException error = new RuntimeException(new StringBuilder(StringDecoder.decodeString("", '\u00f6', '\u00c7', '\u0003')).append(chunkKeysKey).append(StringDecoder.decodeStringAlt("", '\u009d', '\u0002')).append(dataKey).toString(), exception);
                    if ((increment + stateVersion) * stateVersion % divisor != lastVersion) {
                        stateVersion = seedValue();
                        lastVersion = 19;
                    }

                    throw error;
                }
            }

            success = editor.commit();
            int storeMillis = (int) (SystemClock.elapsedRealtime() - end);
            timingListener.onResponse(new IncompleteEvent(encryptMillis, storeMillis));
            Integer.valueOf(storeMillis);

            return success;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static int seedValue() {
        return 21;
    }

    @Override
    public void reset() {
        try {
            Method editorAccessor = SharedPreferences.class
                    .getMethod(MethodNameDecoder.decodeMethodName("", 'b', '\u0005'));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) editorAccessor.invoke(preferences, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if ((increment + stateVersion) * stateVersion % divisor != lastVersion) {
                stateVersion = seedValue();
                lastVersion = seedValue();
            }

            editor.clear().commit();
            sessionStore.clearStorage();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public boolean setData(byte[][] data) {
        try {
            Method guard = DebugGuard.class
                    .getMethod(MethodNameDecoder.decodeMethodName("", '\u00dd', '\u0001'));
            try {
                guard.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            long checksum = adler32(data);

            if (lastChecksum != checksum) {
                clear(data, checksum, preferences, sessionStore, timingListener);

                if (stateVersion * (increment + stateVersion) % divisor != 0) {
                    stateVersion = seedValue();
                    lastVersion = 12;
                }

                lastChecksum = checksum;

                return true;
            }

            return false;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public ByteArrayPair getData() {
        try {
            Method guard = DebugGuard.class
                    .getMethod(MethodNameDecoder.decodeMethodName("", 'F', '\u0001'));
            try {
                guard.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            boolean hasData = hasPersistedState(preferences);

            if ((increment + stateVersion) * stateVersion % divisor != lastVersion) {
                stateVersion = 80;
                lastVersion = 86;
            }

            if (hasData) {
                long start = SystemClock.elapsedRealtime();
                String cipherTextKey = StringDecoder.decodeStringAlt("", (char) 251, (char) 4);
                Method keyNameAccessor = SharedPreferences.class
                        .getMethod(MethodNameDecoder.decodeMethodName("", '\u0093', '\u0001'), String.class, String.class);
                String keyName;
                try {
                    keyName = (String) keyNameAccessor.invoke(preferences, new Object[]{cipherTextKey, null});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }

                lastChecksum = preferences.getLong(StringDecoder.decodeString("", (char) 27, (char) 169, (char) 1), 0L);

                SessionStore store = sessionStore;
                String ivKey = StringDecoder.decodeStringAlt("", (char) 48, (char) 5);
                Method ivAccessor = SharedPreferences.class
                        .getMethod(MethodNameDecoder.decodeMethodNameAlt("", '|', '\u007f', '\u0001'), String.class, String.class);
                String ivText;
                try {
                    ivText = (String) ivAccessor.invoke(preferences, new Object[]{ivKey, null});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }

                EncryptedBlob.Encoding ivKind = EncryptedBlob.Encoding.CURRENT;
                String chunksKey = StringDecoder.decodeStringAlt("", (char) 143, (char) 5);
                Method chunksAccessor = SharedPreferences.class
                        .getMethod(MethodNameDecoder.decodeMethodNameAlt("", '\u009c', 'h', '\u0002'), String.class, String.class);

                String chunksText;
                try {
                    chunksText = (String) chunksAccessor.invoke(preferences, new Object[]{chunksKey, null});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }

                EncryptedBlob.Encoding chunksKind = EncryptedBlob.Encoding.CURRENT;

                byte[][] decryptedChunks = store.decryptChunks(new EncryptedBlob(ivText, ivKind, chunksText, chunksKind, keyName));
                long end = SystemClock.elapsedRealtime();

                timingListener.onResponse(new IntOption((int) (end - start)));

                String keyField = StringDecoder.decodeStringAlt("", '3', (char) 0);
                Method keyAccessor = SharedPreferences.class
                        .getMethod(MethodNameDecoder.decodeMethodName("", '\u009e', '\0'), String.class, String.class);

                String keyText;
                try {
                    keyText = (String) keyAccessor.invoke(preferences, new Object[]{keyField, null});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String ivField = StringDecoder.decodeStringAlt("", (char) 36, (char) 4);
                Method ivFieldAccessor = SharedPreferences.class
                        .getMethod(MethodNameDecoder.decodeMethodName("", 'n', '\u0003'), String.class, String.class);

                String ivBase64;
                try {
                    ivBase64 = (String) ivFieldAccessor.invoke(preferences, new Object[]{ivField, null});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }

                byte[] decryptedKey;

                if (keyText != null) {
                    decryptedKey = sessionStore.decrypt(new EncryptedBlob(keyText, EncryptedBlob.Encoding.LEGACY, ivBase64, EncryptedBlob.Encoding.LEGACY, keyName));
                } else {
                    decryptedKey = null;
                }

                return new ByteArrayPair(decryptedChunks, decryptedKey);
            }

            return new ByteArrayPair(null, null);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rethrows any throwable unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static int increment;
    public static int divisor;
    public static int lastVersion;
    public static int stateVersion;
}
