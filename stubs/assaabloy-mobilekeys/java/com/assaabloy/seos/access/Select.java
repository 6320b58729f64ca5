// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.domain.Oid;

/** The SELECT a session starts with. */
public class Select {
    private final ApduCommand command;

    public Select(ApduCommand command) {
        this.command = command;
    }

    /** SELECT by name (ISO 7816-4: CLA 00, INS A4, P1 04, P2 00) of the given application id. */
    public static Select selectAid(byte[] aid) {
        return new Select(new ApduCommand(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00}, aid));
    }

    /** SELECT by name with no application id: the applet selected by default. */
    public static Select selectEmptySeos() {
        return selectAid(new byte[0]);
    }

    /** Selects the ADF with the given OID (stand-in command bytes: CLA 80, INS A5; data the OID object). */
    public static Select extendedSelectAdf(Oid oid) {
        byte[] value = oid.seosData();
        byte[] data = new byte[2 + value.length];
        data[0] = (byte) Oid.TAG;
        data[1] = (byte) value.length;
        System.arraycopy(value, 0, data, 2, value.length);
        return new Select(new ApduCommand(new byte[]{(byte) 0x80, (byte) 0xA5, 0x04, 0x00}, data));
    }

    public ApduCommand command() {
        return command;
    }
}
