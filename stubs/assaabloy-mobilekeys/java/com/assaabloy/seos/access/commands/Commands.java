// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosTag;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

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

    /**
     * Lists the ADFs of the applet (stand-in command bytes: INS E4, P1 bit 0 with metadata, bit 1 inactive ones
     * too). The answer is a run of one-byte-tag, one-byte-length objects: an OID (tag 06), then, when asked for,
     * its metadata object; it reads as the map of each OID to its metadata, in the order listed.
     */
    public static Command listAdf(final boolean withMetadata, final boolean listAll) {
        return new Command() {
            @Override
            public ApduCommand toApdu() {
                int p1 = (withMetadata ? 1 : 0) | (listAll ? 2 : 0);
                return new ApduCommand(new byte[]{(byte) 0x80, (byte) 0xE4, (byte) p1, 0x00}, null);
            }

            @Override
            protected Object parseResponse(byte[] data) {
                Map<Oid, Metadata> keys = new LinkedHashMap<>();
                Oid oid = null;
                int i = 0;
                while (i + 2 <= data.length) {
                    int tag = data[i] & 0xFF;
                    int length = data[i + 1] & 0xFF;
                    byte[] value = Arrays.copyOfRange(data, i + 2, Math.min(data.length, i + 2 + length));
                    i += 2 + length;
                    if (tag == Oid.TAG) {
                        oid = new Oid(value);
                        keys.put(oid, null);
                    } else if (oid != null) {
                        keys.put(oid, new Metadata(new SeosTag(tag), value));
                    }
                }
                return keys;
            }
        };
    }
}
