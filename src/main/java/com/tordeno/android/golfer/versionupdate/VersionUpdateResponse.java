package com.tordeno.android.golfer.versionupdate;

/** success is true when an update is out; url is where to get it. */
public class VersionUpdateResponse {
    public boolean success;
    public String url;
}
