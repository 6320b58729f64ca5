package app.ble;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

import java.util.Map;
import java.util.TreeMap;

public final class EndpointProperties {
    private static String defaultEndpointValue = "";
    private static String decodedDefault = "";
    private static final String ssdDiversificationData = null;

    static {
        defaultEndpointValue = EncodedStrings.decode(defaultEndpointValue, 'K', '\u0001');
        decodedDefault = EncodedStrings.decodeKeyed(decodedDefault, '\u00f2', '\u00fd', '\u0003');
    }

    private EndpointProperties() {
    }

    private static void putPushId(ApplicationProperty[] applicationPropertyArr, Map<EndpointApiProperty, String> map) {
        if (applicationPropertyArr != null) {
            for (ApplicationProperty applicationProperty : applicationPropertyArr) {
                if (applicationProperty.key() == ApplicationProperty.Key.PUSH_ID) {
                    map.put(EndpointApiProperty.PUSH_ID, applicationProperty.value());
                }
            }
        }
    }

    public static Map<EndpointApiProperty, String> buildProperties(SessionParams sessionParams, ApplicationProperty... applicationPropertyArr) {
        return buildEndpointProperties(sessionParams.getEndpointInfo(), sessionParams.getTransport(), sessionParams.getApiConfiguration(), applicationPropertyArr);
    }

    private static void putEndpointInfo(EndpointInfo endpointInfo, Map<EndpointApiProperty, String> map) {
        if (endpointInfo != null) {
            map.put(EndpointApiProperty.HASH_ALG, String.valueOf(endpointInfo.getHashAlgorithm().algorithmId()));
            map.put(EndpointApiProperty.ENC_ALG, String.valueOf(endpointInfo.getEncryptionAlgorithm().algorithmId()));
            map.put(EndpointApiProperty.FILE_SYSTEM_SIZE, endpointInfo.getAllocatedFileSystemSize());
            map.put(EndpointApiProperty.SEOS_VERSION, endpointInfo.getEndpointAppVersion());
            map.put(EndpointApiProperty.TOOLS_VERSION, endpointInfo.getToolsVersion());
            map.put(EndpointApiProperty.FILE_SYSTEM_VERSION, endpointInfo.getFileSystemVersion());
            if (!endpointInfo.isPersonalized()) {
                map.put(EndpointApiProperty.SNMP_USERNAME, endpointInfo.getUsername());
            }
            if (endpointInfo.getSeosId() != null && !endpointInfo.getSeosId().equals(EncodedStrings.decode("", '/', '\u0005'))) {
                map.put(EndpointApiProperty.ENDPOINT_ID, endpointInfo.getSeosId());
            }
        }
    }

    private static void putSecureElementDefaults(Map<EndpointApiProperty, String> map) {
        map.put(EndpointApiProperty.SECURE_ELEMENT_TYPE, EncodedStrings.decode("", 'G', '\u0003'));
        map.put(EndpointApiProperty.SSD_DIVERSIFICATION_DATA, ssdDiversificationData);
        map.put(EndpointApiProperty.SECURE_ELEMENT_ISSUER_ID, EncodedStrings.decode("", '\u0084', '\u0004'));
    }

    private static void putApplicationInfo(ApiConfiguration apiConfiguration, Map<EndpointApiProperty, String> map) {
        map.put(EndpointApiProperty.APPLICATION_VERSION, apiConfiguration.applicationDescription());
        map.put(EndpointApiProperty.APPLICATION_ID, apiConfiguration.applicationId());
    }

    public static Map<EndpointApiProperty, String> buildEndpointProperties(EndpointInfo endpointInfo, AppInfoProvider appInfoProvider, ApiConfiguration apiConfiguration, ApplicationProperty[] applicationPropertyArr) {
        TreeMap<EndpointApiProperty, String> treeMap = new TreeMap<>();
        putApplicationInfo(apiConfiguration, treeMap);
        putPushId(applicationPropertyArr, treeMap);
        putDeviceCapabilities(appInfoProvider, treeMap);
        putEndpointInfo(endpointInfo, treeMap);
        putSecureElementDefaults(treeMap);
        return treeMap;
    }

    private static void putDeviceCapabilities(AppInfoProvider appInfoProvider, Map<EndpointApiProperty, String> map) {
        map.put(EndpointApiProperty.OS_VERSION, appInfoProvider.getOsVersion());
        map.put(EndpointApiProperty.PUSH_PROVIDER, appInfoProvider.getPushProvider());
        map.put(EndpointApiProperty.BLE_CAPABILITY, Boolean.toString(appInfoProvider.isBleCapable()));
        map.put(EndpointApiProperty.HCE_CAPABILITY, Boolean.toString(appInfoProvider.isHceCapable()));
        map.put(EndpointApiProperty.NFC_CAPABILITY, Boolean.toString(false));
        map.put(EndpointApiProperty.OPEN_MOBILE_API, appInfoProvider.getOpenMobileApi());
        map.put(EndpointApiProperty.DEVICE_MANUFACTURER, appInfoProvider.getDeviceManufacturer());
        map.put(EndpointApiProperty.DEVICE_MODEL, appInfoProvider.getDeviceModel());
        map.put(EndpointApiProperty.SIM_OPERATOR, appInfoProvider.getSimOperator());
        map.put(EndpointApiProperty.ROOT_DETECTED, Boolean.toString(appInfoProvider.isRootDetected()));
        map.put(EndpointApiProperty.MOBILE_SDK_VERSION, appInfoProvider.getMobileSdkVersion());
        map.put(EndpointApiProperty.ACCESS_TOKEN, appInfoProvider.getAccessToken());
    }
}
