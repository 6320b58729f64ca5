package app.ble;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.security.auth.x500.X500Principal;

public class KeyStoreHelper {
    public static String keyAlias = "";

    static {
        keyAlias = EncodedStrings.decode(keyAlias, '\u00a5', '\0');
    }

    public static byte[] generatePublicKey(Context context, String str) throws NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException, CertificateException {
        KeyStore instance = KeyStore.getInstance(EncodedStrings.decode("", 'S', '\0'));
        instance.load(null);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context).setAlias(str).setSubject(new X500Principal(EncodedStrings.decodeKeyed("", '\u00e3', '\u00c0', '\u0001') + str)).build();
        KeyPairGenerator instance2 = KeyPairGenerator.getInstance(EncodedStrings.decode("", 'N', '\0'), EncodedStrings.decodeKeyed("", 'x', '\u0006', '\u0001'));
        instance2.initialize(spec);
        return instance2.generateKeyPair().getPublic().getEncoded();
    }
}
