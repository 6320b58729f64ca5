package app.ble;

import java.util.List;

/**
 * What a reader side advertises and serves: its GATT service, characteristic and descriptor UUIDs, and how
 * {@link BleAdvertiser} advertises those services (the service UUIDs it advertises are the ones the GATT server
 * serves). Getters, read as properties by the Kotlin callers; {@link ReaderConfig} implements them through
 * {@link ReaderOptions}.
 */
public interface AdvertiseConfig {
    /** The indices of the services to serve, each one UUID from the bases below. */
    List<Integer> getServiceIndices();

    String getServiceUuidBase();

    String getCharacteristicUuidBase();

    String getDescriptorUuid();

    /** Whether an iBeacon (non-connectable) advertisement runs beside each connectable one. */
    boolean getNonConnectableEnabled();

    /** The adapter name to advertise, or null/empty to advertise none. */
    String getDeviceName();

    /** An AdvertiseSettings.ADVERTISE_MODE_* value. */
    int getAdvertiseMode();

    /** An AdvertiseSettings.ADVERTISE_TX_POWER_* value. */
    int getTxPowerLevel();

    /** Whether the connectable advertisement carries the key as manufacturer data (else in the scan response). */
    boolean getUseManufacturerData();

    int getManufacturerId();

    int getKeyId();

    byte[] getKeyValue();

    byte[] getSerialNumber();

    byte[] getSessionKey();

    int getCounter();

    byte[] getNonce();

    int getFlags();

    int getKeyLength();

    byte[] getSignature();

    long getTimestamp();

    /** The base of the iBeacon proximity UUIDs, one per advertised service index. */
    String getBeaconUuid();

    /** Hex; its first 4 bytes are the iBeacon major and minor. */
    String getBeaconIdentifier();
}
