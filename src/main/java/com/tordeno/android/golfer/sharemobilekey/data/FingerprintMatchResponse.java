package com.tordeno.android.golfer.sharemobilekey.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The parameters of a shared link, as the link service hands them to LauncherActivity and as it
 * stores them under "fingerprint_response". Gson reads it from that JSON; WelcomeActivity replays
 * it as a login and GolferMainActivity passes it on as an intent extra.
 */
public class FingerprintMatchResponse implements Serializable {

    public enum FingerprintMatchType {
        /** A member shared a mobile key with a guest. */
        MOBILE_KEY,
        /** A member shared the club's app with someone who has no account yet. */
        SHARE_THIS_CLUB
    }

    @SerializedName("browser_hash")
    public String browserHash;

    @SerializedName("deep_link_url")
    public String deepLinkUrl;

    /**
     * The account the link signs in; zero when the server is to make one.
     */
    @SerializedName("golfer_id")
    public int golferId;

    /**
     * The member who shared the link; zero when there is none.
     */
    @SerializedName("host_golfer_id")
    public int hostGolferId;

    @SerializedName("match_type")
    public FingerprintMatchType matchType;
}
