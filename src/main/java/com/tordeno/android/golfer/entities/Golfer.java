/*
 * Gson model holding a single password field.
 */
package com.tordeno.android.golfer.entities;

import com.google.gson.annotations.SerializedName;

public class Golfer {
    @SerializedName("password")
    public String password;
}
