/*
 * Holds one Gson-mapped guest registration payload: a config, the guest list, and two flags read
 * from the companyEnabled and permanentEnabled keys.
 */
package com.tordeno.android.golfer.guestregistration.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GuestRegistration {
    @SerializedName("config")
    public GuestRegistrationConfig config;

    @SerializedName("guests")
    public ArrayList<GuestRegistrationGuest> guests;

    @SerializedName("companyEnabled")
    public boolean companyEnabled;

    @SerializedName("permanentEnabled")
    public boolean permanentEnabled;
}
