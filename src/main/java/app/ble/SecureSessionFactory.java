/*
 * Static entry points that each return a SecureMessagingSession as a SeosSessionHandler. One
 * builds it from an already established session result and the other from authentication randoms.
 * The private constructor prevents instances.
 */
package app.ble;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;

public final class SecureSessionFactory {
    private SecureSessionFactory() {
    }

    /**
     * Unpacks the derivation result's encryption key, MAC key, key-encryption key and
     * key-encryption MAC key, plus the send sequence counter, into the session in that order.
     */
    public static SeosSessionHandler fromEstablishmentResult(SessionEstablishmentResult sessionEstablishmentResult) {
        return new SecureMessagingSession(sessionEstablishmentResult.encryptionAlgorithm(), sessionEstablishmentResult.derivationResult().encryptionKey(), sessionEstablishmentResult.derivationResult().macKey(), sessionEstablishmentResult.derivationResult().kekEncryptionKey(), sessionEstablishmentResult.derivationResult().kekMacKey(), sessionEstablishmentResult.sendSequenceCounter());
    }

    /**
     * Passes the given algorithms and randoms unchanged to
     * SecureMessagingSession.fromAuthentication, which builds the session.
     */
    public static SeosSessionHandler create(EncryptionAlgorithm encryptionAlgorithm, HashAlgorithm hashAlgorithm, AuthRandoms authRandoms) {
        return SecureMessagingSession.fromAuthentication(encryptionAlgorithm, hashAlgorithm, authRandoms);
    }
}
