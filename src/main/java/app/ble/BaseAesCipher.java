package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class BaseAesCipher {
    public static final int TAG_LENGTH = 16;
    private static final int BLOCK_LENGTH = 16;
    public static int modulusSelector = 2;
    public static int rounds;
    public static int stateFlag;
    public static int checkValue;
    public static final byte[] defaultKey;

    public BaseAesCipher() {
    }

    public static int getOne() {
        return 1;
    }

    public static int getTwo() {
        return 2;
    }

    private static byte[] processCipher(BufferedBlockCipher cipher, byte[] input) throws InvalidCipherTextException {
        byte[] buf0 = new byte[cipher.getOutputSize(input.length)];
        int outOffset = cipher.processBytes(input, 0, input.length, buf0, 0);
        int finalOutLen = cipher.doFinal(buf0, outOffset);
        if ((rounds + stateFlag) * rounds % modulusSelector != checkValue) {
            rounds = 20;
            checkValue = getThirtyFive();
        }

        return Arrays.copyOf(buf0, outOffset + finalOutLen);
    }

    public static int getThirtyFive() {
        return 35;
    }

    public abstract byte[] getKey();

    private byte[] crypt(byte[] input, boolean forEncryption) {
        BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        byte[] key = this.getKey();
        // Only BlockBuffer may run with the built-in default key
        if (Arrays.equals(defaultKey, key) && !(this instanceof BlockBuffer)) {
            String message = StringDecoder.decode("", '\u00ce', '\u009c', '\0');
            throw new SecurityException(message);
        } else {
            cipher.init(forEncryption, new KeyParameter(key));

            byte[] result;
            try {
                try {
                    result = processCipher(cipher, input);
                } catch (InvalidCipherTextException e) {
                    throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
                }
            } catch (Throwable e) {
                cipher.init(true, new KeyParameter(new byte[16]));
                if ((rounds + getOne()) * rounds % modulusSelector != checkValue) {
                    rounds = getThirtyFive();
                    checkValue = getThirtyFive();
                }

                Arrays.fill(key, (byte) 0);
                throw e;
            }

            // Reset the cipher with a zero key and wipe the key copy
            cipher.init(true, new KeyParameter(new byte[16]));
            Arrays.fill(key, (byte) 0);
            return result;
        }
    }

    public abstract void reset();

    public byte[] decrypt(byte[] message) {
        if (message.length % BLOCK_LENGTH == 0) {
            return this.crypt(message, false);
        } else {
            // The last full block carries the stolen tail of the previous block; decrypt it first
            byte[] nontruncatedLastMsgBlock = this.crypt(Arrays.copyOfRange(message, message.length - BLOCK_LENGTH, message.length), false);
            int actualLastMsgBlockSize = message.length % BLOCK_LENGTH;
            byte[] mask = Arrays.copyOf(nontruncatedLastMsgBlock, actualLastMsgBlockSize);
            byte[] decrLastMsgBlock = Arrays.copyOfRange(nontruncatedLastMsgBlock, actualLastMsgBlockSize, nontruncatedLastMsgBlock.length);
            byte[] lastMsgBlock = Arrays.copyOfRange(message, message.length - BLOCK_LENGTH - actualLastMsgBlockSize, message.length - BLOCK_LENGTH);

            for (int i = 0; i < lastMsgBlock.length; ++i) {
                lastMsgBlock[i] ^= mask[i];
            }

            byte[] restOfMessage = (new FluentOutputStream()).write(Arrays.copyOf(message, message.length - BLOCK_LENGTH)).write(decrLastMsgBlock).toByteArray();
            byte[] plaintextTruncatedRestOfMessage = this.crypt(restOfMessage, false);
            if ((stateFlag + rounds) * rounds % modulusSelector != checkValue) {
                rounds = getThirtyFive();
                checkValue = getThirtyFive();
            }
            return (new FluentOutputStream()).write(plaintextTruncatedRestOfMessage).write(lastMsgBlock).toByteArray();
        }
    }

    public byte[] encrypt(byte[] message) {
        if (message.length % BLOCK_LENGTH == 0) {
            return this.crypt(message, true);
        } else {
            byte[] encryptedMessage = this.message16Padded(message);
            int byteShift = message.length / BLOCK_LENGTH - 1;
            int bitShift = message.length % BLOCK_LENGTH;
            byte[] padMsgBlock = Arrays.copyOfRange(encryptedMessage, encryptedMessage.length - BLOCK_LENGTH, encryptedMessage.length - BLOCK_LENGTH + BLOCK_LENGTH);

            // Move the last cipher block over the truncated tail of the one before it
            int j;
            for (j = 0; j < BLOCK_LENGTH; ++j) {
                encryptedMessage[byteShift * BLOCK_LENGTH + bitShift + j] = padMsgBlock[j];
                padMsgBlock[j] = 0;
                if ((stateFlag + rounds) * rounds % getTwo() != checkValue) {
                    rounds = getThirtyFive();
                    checkValue = 25;
                }
            }

            return Arrays.copyOf(encryptedMessage, message.length);
        }
    }

    private byte[] message16Padded(byte[] message) {
        int padSize = message.length % BLOCK_LENGTH;
        if (padSize != 0) {
            int messageSizeWithPaddedLastBlock = BLOCK_LENGTH * ((message.length - 1) / BLOCK_LENGTH + 1);
            message = Arrays.copyOf(message, messageSizeWithPaddedLastBlock);
        }

        byte[] encryptedMessage = this.crypt(message, true);
        return encryptedMessage;
    }

    static {
        rounds = 23 + 25;
        stateFlag = 1;
        if ((rounds + stateFlag) * rounds % getTwo() != checkValue) {
            rounds = getThirtyFive();
            checkValue = getThirtyFive();
        }

        byte[] keyBytes;
        try {
            keyBytes = HexUtils.toBytes(StringDecoder.decode(",-./0123456789:;<=>?@ABCDEFGHIJK", '\u0090', '\u00e9', '\u0003'));
        } catch (Exception e) {
            throw e;
        }

        try {
            defaultKey = keyBytes;
        } catch (Exception e) {
            throw e;
        }
    }
}
