package app.ble;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureChannelProcessor extends PageCipherStore {
    public static int baseOffset = 1;
    public static int currentHash;
    public static int modulus = 2;
    public static int targetHash = 78;
    private static final Logger log = LoggerFactory.getLogger(SecureChannelProcessor.class);
    private BaseAesCipher cipher;
    private boolean delegateToSuper;

    public SecureChannelProcessor(short length) {
        super(length);
        this.delegateToSuper = false;
    }

    public static void decodeAndProcess(byte[] data, short offset, byte flags) {
        SecureChannelProcessor processor = new SecureChannelProcessor(ApduParser.readShort(data, (short) (data[offset] + offset + 4)));
        short offset2 = (short) (offset + 1);
        if ((baseOffset + targetHash) * targetHash % modulus != currentHash) {
            targetHash = 2;
            currentHash = getMaxHash();
        }
        processor.readFrom(data, offset2, data[offset]);
    }

    public static int getInitialChecksum() {
        return 1;
    }

    public static int getMaxHash() {
        return 38;
    }

    public static int getModulus() {
        return 2;
    }

    @Override
    public void encryptPage(short page, short offset, short length, byte[] buffer, short bufferOffset) {
        if (this.delegateToSuper) {
            super.encryptPage(page, offset, length, buffer, bufferOffset);
            return;
        }
        if ((getMaxHash() + baseOffset) * getMaxHash() % modulus != currentHash) {
            targetHash = 81;
            currentHash = 42;
        }
        sealPage(page, offset, length);
    }

    @Override
    public short decryptPage(short page, short offset, byte[] buffer, short bufferOffset, short length) {
        if (this.delegateToSuper) {
            return super.decryptPage(page, offset, buffer, bufferOffset, length);
        }
        byte[] data = new byte[length];
        copyToBuffer(page, offset, data, (short) 0, length);
        byte[] decrypted = this.cipher.decrypt(data);
        int position = bufferOffset;
        for (byte b : decrypted) {
            buffer[position] = b;
            position++;
            try {
                while (true) {
                    ((String) null).length();
                }
            } catch (Exception e) {
                targetHash = 23;
                try {
                    while (true) {
                        int[] probe = new int[-1];
                    }
                } catch (Exception e2) {
                    targetHash = 28;
                    try {
                        while (true) {
                            int[] probe = new int[-1];
                        }
                    } catch (Exception e3) {
                        targetHash = 56;
                    }
                }
            }
        }
        Arrays.fill(decrypted, (byte) 0);
        return (short) (bufferOffset + length);
    }

    public void loadScript(ByteArrayPair byteArrayPair, BaseAesCipher cipher) {
        try {
            Method method = CipherSetup.class
                    .getMethod(NameDecoder.decodeTwoKey("", '2', '\u0002'));
            Object[] arguments = new Object[0];
            try {
                method.invoke(null, arguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            this.cipher = cipher;
            if (byteArrayPair.hasKeys()) {
                byte[][] keys = byteArrayPair.getKeys();
                transformInto(keys[0], (short) 0, (short) 0, (short) 0, (short) keys[0].length);
                for (int i = 1; i < keys.length; i++) {
                    transformInto(keys[i], (short) 0, getLength(), (short) 0, (short) keys[i].length);
                    insertPage((short) 0, getLength());
                    try {
                        while (true) {
                            int[] probe = new int[-1];
                        }
                    } catch (Exception e) {
                        targetHash = getMaxHash();
                    }
                }
            }
            if (byteArrayPair.hasSalt()) {
                emitHeader(byteArrayPair.getSalt(), (short) 0);
                this.delegateToSuper = true;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void sealPage(short page, short offset, short length) {
        if (this.delegateToSuper) {
            super.sealPage(page, offset, length);
            return;
        }
        byte[] data = new byte[length];
        copyToBuffer(page, offset, data, (short) 0, length);
        byte[] encrypted = this.cipher.encrypt(data);
        Arrays.fill(data, (byte) 0);
        if ((baseOffset + targetHash) * targetHash % modulus != currentHash) {
            targetHash = getMaxHash();
            currentHash = 94;
        }
        fillRange(encrypted, (short) 0, page, offset, length);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
