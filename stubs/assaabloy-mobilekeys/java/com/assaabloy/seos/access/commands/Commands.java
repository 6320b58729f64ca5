// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;

/** The commands app.ble runs in a session. */
public final class Commands {
    private Commands() {
    }

    /** ISO 7816-4 GET DATA (INS CB, P1-P2 3FFF) of the object's tag, its value read as the object reads. */
    public static Command getSeosObject(final SeosObjects object) {
        return new Command() {
            @Override
            public ApduCommand toApdu() {
                int tag = object.tag();
                byte[] tagBytes = tag > 0xFF ? new byte[]{(byte) (tag >> 8), (byte) tag} : new byte[]{(byte) tag};
                byte[] data = new byte[2 + tagBytes.length];
                data[0] = 0x5C;
                data[1] = (byte) tagBytes.length;
                System.arraycopy(tagBytes, 0, data, 2, tagBytes.length);
                return new ApduCommand(new byte[]{0x00, (byte) 0xCB, 0x3F, (byte) 0xFF}, data);
            }

            @Override
            protected Object parseResponse(byte[] data) {
                return object.read(data);
            }
        };
    }
}
