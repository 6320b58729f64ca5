// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

/** The objects GET DATA reads, each with the tag it is read under and how its value reads. */
public final class SeosObjects {
    public static final SeosObjects ENDPOINT_PARAMETERS = new SeosObjects(EndpointParameters.TAG, EndpointParameters::new);
    /** The OTP counter and OTP value of the selected ADF (stand-in tags of the proprietary range). */
    public static final SeosObjects OTP_COUNTER_VALUE = new SeosObjects(0xDF20, OtpCounter::new);
    public static final SeosObjects OTP_VALUE = new SeosObjects(0xDF21, OtpValue::new);

    private final int tag;
    private final java.util.function.Function<byte[], Object> reader;

    private SeosObjects(int tag, java.util.function.Function<byte[], Object> reader) {
        this.tag = tag;
        this.reader = reader;
    }

    /** A plain data object under the given tag. */
    public static SeosObjects dataObject(int tag) {
        return new SeosObjects(tag, data -> new DataObject(tag, data));
    }

    public int tag() {
        return tag;
    }

    Object read(byte[] data) {
        return reader.apply(data);
    }
}
