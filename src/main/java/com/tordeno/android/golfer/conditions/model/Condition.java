package com.tordeno.android.golfer.conditions.model;

import com.google.gson.annotations.SerializedName;

/**
 * One course condition tile: an icon-font code, a label and its value. A tileType of "large" makes
 * the tile span both columns.
 */
public class Condition {
    @SerializedName("iconCode")
    public String iconCode;

    @SerializedName("name")
    public String name;

    @SerializedName("value")
    public String value;

    @SerializedName("tileType")
    public String tileType;
}
