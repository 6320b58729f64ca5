/*
 * Stores strings in a private SharedPreferences file, encrypting each value with AES/CBC and,
 * optionally, replacing each key name with a hash. Every public method except clear first passes
 * the key name through toKey, so put, getString, containsKey and removeValue all agree on the
 * stored name. Each stored value is Base64 of a fresh 16-byte IV followed by the ciphertext, and
 * decrypt splits that layout back apart. Writes use apply, which updates memory at once and writes
 * to disk in the background.
 */
package com.tordeno.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are encrypted (AES/CBC, key derived from the given secret key
 * string) and, when encryptKeys is set, whose keys are stored as hashes. A value written under one
 * secret key string can only be read back with the same string.
 */
public class SecurePreferences {
    private final SharedPreferences preferences;
    private final SecretKeySpec secretKey;
    private final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Only the first 16 of the 32 digest bytes are used, which gives a 128-bit AES key. The
        // same string always yields the same key.
        this.secretKey = new SecretKeySpec(sha256(secureKey), 0, 16, "AES");
        this.encryptKeys = encryptKeys;
    }

    public void put(String key, String value) {
        // Putting null deletes the entry, so afterwards getString returns null and containsKey
        // returns false.
        if (value == null) {
            preferences.edit().remove(toKey(key)).apply();
        } else {
            preferences.edit().putString(toKey(key), encrypt(value)).apply();
        }
    }

    public boolean containsKey(String key) {
        return preferences.contains(toKey(key));
    }

    public void removeValue(String key) {
        preferences.edit().remove(toKey(key)).apply();
    }

    /** The stored value, or null when it is absent or cannot be decrypted with this key. */
    public String getString(String key) {
        String stored = preferences.getString(toKey(key), null);
        return stored == null ? null : decrypt(stored);
    }

    public void clear() {
        // Wipes the whole preferences file, including entries that were not written through this
        // class.
        preferences.edit().clear().apply();
    }

    private String toKey(String key) {
        if (!encryptKeys) return key;
        // The name is hashed together with the raw key bytes, read as ISO-8859-1 so that each byte
        // maps to one char. The same name under a different secret string therefore gets a
        // different stored name. URL_SAFE keeps '+' and '/' out of it.
        byte[] hash = sha256(key + new String(secretKey.getEncoded(), StandardCharsets.ISO_8859_1));
        return Base64.encodeToString(hash, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    private String encrypt(String value) {
        try {
            // A fresh IV on every call means writing the same value twice stores different text.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Encryption failures surface as an unchecked exception, whereas decrypt returns null
            // instead.
            throw new IllegalStateException("SecurePreferences: cannot encrypt", e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Bad Base64, input shorter than 16 bytes, or a wrong key that fails the padding check
            // all end in the catch and return null.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
