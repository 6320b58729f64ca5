/*
 * Gson model of one directory entry, mapping compact JSON keys ("p", "e", "fn" and so on) onto
 * contact and identity strings, plus seven untyped custom-value slots.
 */
package com.tordeno.android.golfer.directory.data;

import com.google.gson.annotations.SerializedName;

public class Member {
    @SerializedName("p")
    public String phone;

    @SerializedName("au")
    public String avatarPath;

    @SerializedName("e")
    public String email;

    @SerializedName("ln")
    public String lastName;

    @SerializedName("fn")
    public String firstName;

    @SerializedName("id")
    public String memberId;

    // Custom field values; Gson maps these by their field names ("c0" .. "c6").
    public String c0;
    public String c1;
    public String c2;
    public String c3;
    public String c4;
    public String c5;
    public String c6;
}
