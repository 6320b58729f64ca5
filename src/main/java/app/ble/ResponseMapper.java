/*
 * Maps a sequence of APDU messages to another sequence of APDU messages.
 */
package app.ble;

public interface ResponseMapper {
    Iterable<ApduMessage> mapResponses(Iterable<? extends ApduMessage> list);
}
