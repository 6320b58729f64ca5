// Stand-in for the mobile-key vendor API (not served), written from app.ble's calls: only what app.ble uses.
package com.assaabloy.mobilekeys.api.tsm;

/**
 * A server environment: display name, host, code and pinned public key. The constants' codes are the
 * stand-in's own (4 is the one with no built-in server, as app.ble's callers treat it); no hosts are named.
 */
public class Environment {
    public static final Environment PROD = new Environment("PROD", "", 0, "");
    public static final Environment INTEGRATION = new Environment("INTEGRATION", "", 5, "");
    public static final Environment NONE = new Environment("NONE", "", 4, "");

    private final String displayName;
    private final String host;
    private final int code;
    private final String publicKey;

    public Environment(String displayName, String host, int code, String publicKey) {
        this.displayName = displayName;
        this.host = host;
        this.code = code;
        this.publicKey = publicKey;
    }

    /** A custom environment, with the code of NONE. */
    public Environment(String displayName, String host, String publicKey) {
        this(displayName, host, 4, publicKey);
    }

    public String displayName() {
        return displayName;
    }

    public String host() {
        return host;
    }

    public int code() {
        return code;
    }

    public String publicKey() {
        return publicKey;
    }
}
