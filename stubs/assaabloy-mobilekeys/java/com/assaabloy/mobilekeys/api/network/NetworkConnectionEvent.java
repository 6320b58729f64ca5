// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.network;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/** An event of a reader's connection: opened, closed, or connection info, for one reader, by its name. */
public final class NetworkConnectionEvent {
    public enum Type { OPENED, CLOSED, INFO }

    private final Type type;
    private final String readerName;
    private final ReaderConnectionInfoType infoType;

    private NetworkConnectionEvent(Type type, String readerName, ReaderConnectionInfoType infoType) {
        this.type = type;
        this.readerName = readerName;
        this.infoType = infoType;
    }

    public static NetworkConnectionEvent connectionOpened(String readerName) {
        return new NetworkConnectionEvent(Type.OPENED, readerName, null);
    }

    public static NetworkConnectionEvent connectionClosed(String readerName) {
        return new NetworkConnectionEvent(Type.CLOSED, readerName, null);
    }

    public static NetworkConnectionEvent connectionInfo(String readerName, ReaderConnectionInfoType infoType) {
        return new NetworkConnectionEvent(Type.INFO, readerName, infoType);
    }
}
