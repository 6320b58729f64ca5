// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api;

import app.ble.AppInfoProvider;
import app.ble.EnvironmentType;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.SelectionResult;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;

/** What the endpoint (the phone's key store) reports about itself. Plain data. */
public class EndpointInfo {
    private final boolean personalized;
    private final int environmentCode;
    private final String seosId;
    private final String username;
    private final HashAlgorithm hashAlgorithm;
    private final EncryptionAlgorithm encryptionAlgorithm;
    private final String allocatedFileSystemSize;
    private final String endpointAppVersion;
    private final String toolsVersion;
    private final String fileSystemVersion;
    private final String directDownloadURL;

    public EndpointInfo(boolean personalized, int environmentCode, String seosId, String username,
                        HashAlgorithm hashAlgorithm, EncryptionAlgorithm encryptionAlgorithm,
                        String allocatedFileSystemSize, String endpointAppVersion, String toolsVersion,
                        String fileSystemVersion, String directDownloadURL) {
        this.personalized = personalized;
        this.environmentCode = environmentCode;
        this.seosId = seosId;
        this.username = username;
        this.hashAlgorithm = hashAlgorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.allocatedFileSystemSize = allocatedFileSystemSize;
        this.endpointAppVersion = endpointAppVersion;
        this.toolsVersion = toolsVersion;
        this.fileSystemVersion = fileSystemVersion;
        this.directDownloadURL = directDownloadURL;
    }

    /**
     * What the endpoint read from its applet: its environment (null when it has none, i.e. it was never
     * personalized), its parameters and selection, and the app's version. What the read objects do not
     * show (id, user, algorithms, sizes, tools version, download address) stays unset.
     */
    public EndpointInfo(EnvironmentType environmentType, Environment environment, com.assaabloy.seos.access.domain.EndpointParameters endpointParameters,
                        SelectionResult selectionResult, AppInfo appInfo, AppInfoProvider provider) {
        this(environment != null, environmentType.getCode(), null, null, null, null, null,
                (appInfo != null ? appInfo : provider.getAppInfo()).getVersionName(), null, null, null);
    }

    public boolean isPersonalized() {
        return personalized;
    }

    /** The code of the environment the endpoint was personalized for (the name is the one app.ble calls). */
    public int bщ04490449щ0449щ() {
        return environmentCode;
    }

    public String getSeosId() {
        return seosId;
    }

    public String getUsername() {
        return username;
    }

    public HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getAllocatedFileSystemSize() {
        return allocatedFileSystemSize;
    }

    public String getEndpointAppVersion() {
        return endpointAppVersion;
    }

    public String getToolsVersion() {
        return toolsVersion;
    }

    public String getFileSystemVersion() {
        return fileSystemVersion;
    }

    public String getDirectDownloadURL() {
        return directDownloadURL;
    }
}
