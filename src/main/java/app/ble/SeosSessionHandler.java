/*
 * Declares the operations of a Seos secure session: installing symmetric keys, establishing and
 * resetting the session, encrypting, decrypting and MACing payloads, applying KEK protection,
 * sending APDU commands and handling status words.
 */
package app.ble;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.KekProtected;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

public interface SeosSessionHandler {

    void installSessionKeys(SymmetricKeyPair symmetricKeyPair);

    /**
     * The nonce is a boxed Byte, so callers may pass null in place of a value.
     */
    TagList sendApduCommand(ApduCommand apdu, byte[] macKey, Byte nonce);

    byte[] encryptPayload(byte[] payload);

    void applyKekProtection(KekProtected kekProtected);

    byte[] computeMac(byte[] payload, byte[] key);

    byte[] decryptPayload(byte[] payload);

    void resetSession();

    byte[] encodeResponse(byte[] encodedData);

    SessionEstablishmentResult establishSession();

    void handleStatusWord(TagList response, StatusWord sw);
}
