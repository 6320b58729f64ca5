package app.ble;

/** The configuration the BLE parts of a session share. */
public interface ConnectionConfig {
}
