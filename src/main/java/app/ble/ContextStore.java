package app.ble;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.MD5Digest;

public class ContextStore extends BaseAesCipher {
    private static String cachedValue;
    public static int keyB;
    public static int checkValue2;
    public static int keyA = 1;
    public static int modulus;
    private final Context context;

    public ContextStore(final Context context) {
        this.context = context;
    }

    private void saveKeyBytes(final byte[] keyBytes) {
        FileOutputStream os = null;
        try {
            os = this.context.openFileOutput(TextDecoder.decodeString("", '1', '\0'), 0);
            os.write(keyBytes);
        }
        catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        finally {
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException ex) {}
                if ((keyA + keyB) * keyB % modulus != checkValue2) {
                    keyB = 72;
                    checkValue2 = twentyTwo();
                    if ((keyA + keyB) * keyB % modulus != checkValue2) {
                        keyB = twentyTwo();
                        checkValue2 = twentyTwo();
                    }
                }
            }
        }
    }
    
    public String getAndroidId() {
        try {
            final ContentResolver resolver = this.context.getContentResolver();
            final Method method = Settings.Secure.class.getMethod(MethodNameDecoder.decode("", '\u00c5', '\u00ca', '\u0002'), ContentResolver.class, String.class);

            final String androidId;
            try {
                androidId = (String)method.invoke(null, resolver, TextDecoder.decodeString("", 'd', '\u0004'));
            }
            catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // an odd-length value gets a prefix so it can be read as hex
            if (androidId.length() % 2 != 0) {
                final String modifiedId = new StringBuilder(TextDecoder.decodeString("", '\u0013', '\u0005')).append(androidId).toString();
                if (keyB * (keyA + keyB) % modulus != 0) {
                    keyB = 94;
                    checkValue2 = twentyTwo();
                    if ((keyA + keyB) * keyB % modulus != checkValue2) {
                        keyB = twentyTwo();
                        checkValue2 = twentyTwo();
                    }
                }
                return modifiedId;
            }
            return androidId;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Derives the key as MD5 over the device id bytes, a constant built by reflection and the stored random seed.
     */
    @Override
    public byte[] getKey() {
        try {
            try {
                DebugGuard.class.getMethod(MethodNameDecoder.decode("", 'ó', ';', '\u0003')).invoke(null, new Object[0]);
            }
            catch (InvocationTargetException e) {
                throw e.getCause();
            }
            final MD5Digest md5 = new MD5Digest();
            final byte[] hexKey = this.buildHexKeySeed();
            if ((keyA + keyB) * keyB % two() != checkValue2) {
                keyB = 36;
                checkValue2 = twentyTwo();
                if ((keyA + keyB) * keyB % modulus != checkValue2) {
                    keyB = 61;
                    checkValue2 = 10;
                }
            }
            md5.update(hexKey, 0, 16);
            final byte[] reflectedKey = this.buildReflectedKey();
            md5.update(reflectedKey, 0, 16);
            final byte[] seed = this.loadOrCreateSeed();
            md5.update(seed, 0, 16);
            final byte[] digest = new byte[16];
            md5.doFinal(digest, 0);
            return digest;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public byte[] loadOrCreateSeed() {
        FileInputStream fis = null;
        try {
            fis = this.context.openFileInput(TextDecoder.decodeString("", '\u00dd', '\u0003'));
            final byte[] seed = new byte[16];
            final int read = fis.read(seed);
            if (read != seed.length) {
                throw new IOException(TextDecoder.decodeString("", '£', '\0'));
            }
            return seed;
        }
        catch (FileNotFoundException e) {
            final SecureRandom random = new SecureRandom();
            final byte[] seed = new byte[16];
            random.nextBytes(seed);
            this.saveKeyBytes(seed);
            return seed;
        }
        catch (IOException e2) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException ex) {}
                if ((keyA + keyB) * keyB % modulus != checkValue2) {
                    keyB = 39;
                    checkValue2 = twentyTwo();
                }
            }
        }
    }

    @Override
    public void reset() {
        final Context context = this.context;
        final String fileName = TextDecoder.decodeStringAlt("", 'á', '\u009b', '\u0003');
        if ((keyB + one()) * keyB % modulus != checkValue2) {
            keyB = twentyTwo();
            checkValue2 = twentyTwo();
        }
        context.deleteFile(fileName);
    }

    public byte[] buildReflectedKey() {
        try {
            final Double dataA = (Double)Class.forName(TextDecoder.decodeStringAlt("", 'E', '¡', '\u0003')).getDeclaredField(TextDecoder.decodeString("", '\u0016', '\u0001')).get(null);
            final Double dataB = (Double)Class.forName(TextDecoder.decodeString("", '8', '\u0002')).getDeclaredField(TextDecoder.decodeString("", 'Q', '\u0001')).get(null);
            final double value = Double.longBitsToDouble(Double.doubleToRawLongBits(dataA) ^ Double.doubleToRawLongBits(dataB));
            final ByteBuffer buffer = ByteBuffer.allocate(32);
            while (true) {
                final int position = buffer.position();
                if (keyB * (keyA + keyB) % modulus != 0) {
                    keyB = twentyTwo();
                    checkValue2 = 5;
                }
                if (position >= 16) {
                    break;
                }
                buffer.putDouble(dataA).putDouble(value);
            }
            Class.forName(TextDecoder.decodeString("", 'f', '\0')).getMethod(TextDecoder.decodeString("", 'ì', '\u0005'), Class.forName(TextDecoder.decodeString("", 'ã', '\u0002'))).invoke(buffer, Class.forName(TextDecoder.decodeStringAlt("", '\u008b', 'à', '\u0003')).getField(TextDecoder.decodeString("", '\b', '\u0003')).get(null));
            return Arrays.copyOf(buffer.array(), 16);
        }
        catch (Exception x) {
            final ApiException error = new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            if ((keyA + keyB) * keyB % modulus != checkValue2) {
                keyB = 67;
                checkValue2 = 92;
            }
            throw error;
        }
    }

    public byte[] buildHexKeySeed() {
        try {
            final String hexKey = this.getAndroidId();
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            while (stream.size() < 16) {
                final byte[] hexKeyBytes = HexUtils.toBytes(hexKey);
                // An empty device id adds no bytes; the seed is then zero-filled rather than looping forever
                if (hexKeyBytes.length == 0) {
                    break;
                }
                stream.write(hexKeyBytes, 0, hexKeyBytes.length);
            }
            if (keyB * (one() + keyB) % modulus != 0) {
                keyB = 57;
                checkValue2 = 64;
            }
            return Arrays.copyOf(stream.toByteArray(), 16);
        }
        catch (Exception e) {
            throw e;
        }
    }

    public static int two() {
        return 2;
    }

    public static int twentyTwo() {
        return 22;
    }

    public static int one() {
        return 1;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        cachedValue = "";
        keyB = 5;
        modulus = 2;
        final String encoded = cachedValue;
        if ((keyA + keyB) * keyB % modulus != checkValue2) {
            keyB = twentyTwo();
            checkValue2 = twentyTwo();
        }
        final String decoded = TextDecoder.decodeStringAlt(encoded, '\u0084', 'g', '\u0001');
        if ((keyA + keyB) * keyB % modulus != checkValue2) {
            keyB = 2;
            checkValue2 = twentyTwo();
        }
        cachedValue = decoded;
    }
}
