/*
 * Wraps outgoing commands and checks and opens responses with the session's keys and send sequence
 * counter. sendApduCommand steps the counter, encrypts through crypt and MACs counter, header and
 * tags. encodeResponse checks a response MAC against that same counter value, so each response
 * must be unwrapped before the next command is wrapped. applyKekProtection moves the next single
 * command onto the key-encryption keys, and resetSession returns the counter to its starting
 * value.
 */
package app.ble;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.KekProtected;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secure messaging over an established session: AES-CBC encryption of payloads (ISO 9797-1 padding 2),
 * AES-CMAC over the send sequence counter and the command, and the key-encryption keys for KEK-protected commands.
 */
public class SecureMessagingSession implements SeosSessionHandler {
    /**
     * AES block size in bytes; also the IV length and the length that derived keys are cut to.
     */
    private static final int BLOCK = 16;

    private final EncryptionAlgorithm encryptionAlgorithm;
    /**
     * Not final: installSessionKeys replaces this key and macKey, while the key-encryption pair
     * stays fixed.
     */
    private SymmetricKey encryptionKey;
    private SymmetricKey macKey;
    private final SymmetricKey kekEncryptionKey;
    private final SymmetricKey kekMacKey;
    /**
     * Kept apart from the live counter so resetSession can restore it; both are copies, so later
     * changes to the caller's array have no effect.
     */
    private final byte[] initialCounter;
    private byte[] sendSequenceCounter;
    /**
     * Set by applyKekProtection and cleared after the next wrapped command or a reset; while set,
     * crypt uses the key-encryption key for both directions.
     */
    private boolean kekProtection;

    public SecureMessagingSession(EncryptionAlgorithm encryptionAlgorithm, SymmetricKey encryptionKey, SymmetricKey macKey,
                                  SymmetricKey kekEncryptionKey, SymmetricKey kekMacKey, byte[] sendSequenceCounter) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.encryptionKey = encryptionKey;
        this.macKey = macKey;
        this.kekEncryptionKey = kekEncryptionKey;
        this.kekMacKey = kekMacKey;
        this.initialCounter = sendSequenceCounter.clone();
        this.sendSequenceCounter = sendSequenceCounter.clone();
    }

    /**
     * Session keys from both sides' authentication randoms: a digest of the randoms with a label per key. No code of
     * the library shows how its session keys come from the randoms; this derivation is this project's own.
     */
    public static SecureMessagingSession fromAuthentication(EncryptionAlgorithm encryptionAlgorithm, HashAlgorithm hashAlgorithm, AuthRandoms authRandoms) {
        // Both sides must join the randoms in this same order, Ifd then Icc then the two extras,
        // or their keys differ.
        byte[] material = new FluentOutputStream()
                .write(authRandoms.getRandomIfd())
                .write(authRandoms.getRandomIcc())
                .write(authRandoms.getExtraRandomOne())
                .write(authRandoms.getExtraRandomTwo())
                .toByteArray();
        byte[] icc = authRandoms.getRandomIcc();
        byte[] ifd = authRandoms.getRandomIfd();
        // The last four bytes of the Icc random, then the last four of the Ifd random: eight bytes
        // when each random has at least four, otherwise a short random gives all its bytes.
        byte[] counter = new FluentOutputStream()
                .write(Arrays.copyOfRange(icc, Math.max(0, icc.length - 4), icc.length))
                .write(Arrays.copyOfRange(ifd, Math.max(0, ifd.length - 4), ifd.length))
                .toByteArray();
        // The same material with labels 1 to 4 gives four different keys: encryption, MAC, then
        // the key-encryption pair, in the constructor's order.
        return new SecureMessagingSession(encryptionAlgorithm, deriveKey(material, 1), deriveKey(material, 2),
                deriveKey(material, 3), deriveKey(material, 4), counter);
    }

    private static SymmetricKey deriveKey(byte[] material, int label) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(material);
            digest.update((byte) label);
            // A SHA-256 digest is 32 bytes; keeping the first 16 gives a 128-bit AES key.
            return new SymmetricKey(Arrays.copyOf(digest.digest(), BLOCK));
        } catch (GeneralSecurityException e) {
            throw new SeosException("Key derivation failed", e);
        }
    }

    @Override
    public void installSessionKeys(SymmetricKeyPair symmetricKeyPair) {
        this.encryptionKey = symmetricKeyPair.encryptionKey();
        this.macKey = symmetricKeyPair.macKey();
    }

    /** Wraps a command: its data encrypted, the expected length, and a MAC over counter, header and tags. */
    @Override
    public TagList sendApduCommand(ApduCommand apdu, byte[] macKey, Byte nonce) {
        // Stepped before the MAC is built, so the first command after construction or a reset is
        // MACed with the initial counter plus one.
        incrementCounter();
        TagList tags = new TagList();
        byte[] data = apdu.getData();
        if (data.length > 0) {
            tags.appendTag(ApduBlock.of(TagList.TagType.CRYPTOGRAM, encryptPayload(data)));
        }
        if (nonce != null) {
            tags.appendTag(ApduBlock.of(TagList.TagType.LENGTH_EXPECTED, new byte[]{nonce}));
        }
        byte[] macInput = new FluentOutputStream()
                .write(sendSequenceCounter)
                .write(apdu.getHeader())
                .write(tags.encodeWithoutMac())
                .toByteArray();
        // A MAC key passed by the caller wins; otherwise the key-encryption MAC key while
        // protection is on, else the session MAC key.
        byte[] key = macKey != null ? macKey : (kekProtection ? kekMacKey : this.macKey).getEncoded();
        tags.appendTag(ApduBlock.of(TagList.TagType.MAC, computeMac(macInput, key)));
        this.kekProtection = false;
        return tags;
    }

    @Override
    public byte[] encryptPayload(byte[] payload) {
        // Padding always adds at least one byte: a 5-byte payload becomes 16 bytes with 0x80 at
        // index 5, and a 16-byte payload becomes 32 bytes.
        byte[] padded = Arrays.copyOf(payload, (payload.length / BLOCK + 1) * BLOCK);
        padded[payload.length] = (byte) 0x80;
        return crypt(Cipher.ENCRYPT_MODE, padded);
    }

    @Override
    public byte[] decryptPayload(byte[] payload) {
        if (payload.length == 0 || payload.length % BLOCK != 0) {
            throw new SeosException("Cryptogram is not a whole number of blocks");
        }
        byte[] plain = crypt(Cipher.DECRYPT_MODE, payload);
        int end = plain.length - 1;
        // Trailing zeros are skipped backwards to find the 0x80 marker; an all-zero plaintext runs
        // end down to -1 and is refused.
        while (end >= 0 && plain[end] == 0) {
            end--;
        }
        if (end < 0 || plain[end] != (byte) 0x80) {
            throw new SeosException("Bad padding in cryptogram");
        }
        return Arrays.copyOf(plain, end);
    }

    private byte[] crypt(int mode, byte[] data) {
        SymmetricKey key = kekProtection ? kekEncryptionKey : encryptionKey;
        try {
            // NoPadding because encryptPayload adds and decryptPayload strips the padding; the IV
            // is 16 zero bytes, and each call makes a new Cipher.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key.getEncoded(), "AES"), new IvParameterSpec(new byte[BLOCK]));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new SeosException("Cipher failed", e);
        }
    }

    /** The next command's data is encrypted and MACed with the key-encryption keys. */
    @Override
    public void applyKekProtection(KekProtected kekProtected) {
        // The key check comes first, so even a null argument throws on a session without
        // key-encryption keys; with them, null turns protection off.
        if (kekEncryptionKey == null || kekMacKey == null) {
            throw new SeosException("Session has no key-encryption keys");
        }
        this.kekProtection = kekProtected != null;
    }

    /** AES-CMAC of the payload, cut to 8 bytes. */
    @Override
    public byte[] computeMac(byte[] payload, byte[] key) {
        return Arrays.copyOf(new SymmetricKey(key).cmac(payload), 8);
    }

    @Override
    public void resetSession() {
        this.sendSequenceCounter = initialCounter.clone();
        this.kekProtection = false;
    }

    /** Checks the MAC of a wrapped response and returns its plain data followed by its status word. */
    @Override
    public byte[] encodeResponse(byte[] encodedData) {
        TagList tags = TagList.fromBytes(encodedData);
        ApduBlock mac = tags.findTag(TagList.TagType.MAC);
        // The MAC check runs only when the response carries a MAC tag.
        if (mac != null) {
            // Covers the current counter and every tag but the MAC, with no header, and always
            // uses the session MAC key, never the key-encryption one.
            byte[] macInput = new FluentOutputStream().write(sendSequenceCounter).write(tags.encodeWithoutMac()).toByteArray();
            if (!MessageDigest.isEqual(mac.getData(), computeMac(macInput, macKey.getEncoded()))) {
                throw new SeosException("Response MAC does not match");
            }
        }
        ApduBlock cryptogram = tags.findTag(TagList.TagType.CRYPTOGRAM);
        ApduBlock status = tags.findTag(TagList.TagType.STATUS_WORD);
        // Plain data, then status word; with no status tag the success status is appended, and
        // with no cryptogram only the status bytes come back.
        return new FluentOutputStream()
                .write(cryptogram == null ? new byte[0] : decryptPayload(cryptogram.getData()))
                .write(status == null ? StatusWord.SUCCESS.toBytes() : status.getData())
                .toByteArray();
    }

    @Override
    public SessionEstablishmentResult establishSession() {
        return new SessionEstablishmentResult(encryptionAlgorithm,
                new KeyDerivationResult(encryptionKey, macKey, kekEncryptionKey, kekMacKey), sendSequenceCounter);
    }

    /** Records the status word of a response in its tag list. */
    @Override
    public void handleStatusWord(TagList response, StatusWord sw) {
        response.appendTag(ApduBlock.of(TagList.TagType.STATUS_WORD, sw.toBytes()));
    }

    private void incrementCounter() {
        // Big-endian increment with carry: ...00 FF becomes ...01 00, and an all-0xFF counter
        // wraps to all zeros.
        for (int i = sendSequenceCounter.length - 1; i >= 0; i--) {
            if (++sendSequenceCounter[i] != 0) {
                break;
            }
        }
    }
}
