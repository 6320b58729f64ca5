package app.ble;

/**
 * What the library knows about the app and the device, kept in the app's preferences (AppPreferences).
 * The endpoint code asks for some of the same values under other names; those are answered here from
 * the stored ones.
 */
public interface AppInfoProvider {
    void setEnabledFlag(boolean enabled) throws IllegalAccessException, NoSuchMethodException;

    long getStoredLong(String keyName);

    String getVersionName();

    String getManufacturer();

    long getUptimeSinceInit();

    String getStoredString();

    String getSimOperatorName();

    void setStoredString(String key) throws IllegalAccessException, NoSuchMethodException;

    String getStoredToken() throws IllegalAccessException, NoSuchMethodException;

    boolean isStoredFlagSet();

    void ensureServiceStarted();

    String getPrefsFileName();

    void setStoredLong(long key);

    void setLongFor(String keyName, long val);

    boolean isNfcEnabled();

    String generateAndStoreUuid();

    boolean isServiceActive();

    long getStoredTimestamp();

    boolean isHceEnabled();

    boolean isBleSupported();

    void setStoredValue(String value);

    String getStoredSecret() throws IllegalAccessException, NoSuchMethodException;

    boolean hasHardwareFeature();

    String getPlatformName();

    String getModel();

    String getOsVersion();

    default String getDeviceManufacturer() {
        return getManufacturer();
    }

    default String getDeviceModel() {
        return getModel();
    }

    default String getSimOperator() {
        return getSimOperatorName();
    }

    default boolean isBleCapable() {
        return isBleSupported();
    }

    default boolean isHceCapable() {
        return isHceEnabled();
    }

    default String getMobileSdkVersion() {
        return getVersionName();
    }

    /** The app's version, as the endpoint reports it. */
    default com.assaabloy.mobilekeys.api.AppInfo getAppInfo() {
        return new com.assaabloy.mobilekeys.api.AppInfo(getVersionName());
    }

    /** No push provider is stored here. */
    default String getPushProvider() {
        return null;
    }

    /** No Open Mobile API (SIM secure element) is used: none to report. */
    default String getOpenMobileApi() {
        return null;
    }

    /** No root detection is kept here. */
    default boolean isRootDetected() {
        return false;
    }

    default String getAccessToken() {
        try {
            return getStoredToken();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored key (the value setStoredString keeps). */
    default String getKey() {
        return getStoredString();
    }

    /** Checksum of the properties last sent to the server. */
    default long getChecksum() {
        return getStoredTimestamp();
    }

    default void setChecksum(long checksum) {
        setStoredLong(checksum);
    }

    /** When the endpoint with this id was last synchronised. */
    default void recordSync(String seosId, long timeMillis) {
        setLongFor(seosId, timeMillis);
    }
}
