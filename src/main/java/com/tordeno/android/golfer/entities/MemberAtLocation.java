package com.tordeno.android.golfer.entities;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

/**
 * A member seen at a location: the name, the avatar and when the member was last seen there
 * (Unix seconds).
 */
public class MemberAtLocation {
    @SerializedName("name")
    public String name;

    @SerializedName("avatarPath")
    public URL avatarPath;

    @SerializedName("updatedAt")
    public int updatedAt;
}
