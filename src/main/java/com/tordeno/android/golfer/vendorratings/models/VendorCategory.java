package com.tordeno.android.golfer.vendorratings.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One category of vendors, as the vendor list returns it.
 */
public class VendorCategory {
    @SerializedName("category_name")
    public String categoryName;

    @SerializedName("vendors")
    public ArrayList<Vendor> vendors = new ArrayList<>();
}
