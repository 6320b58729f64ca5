/*
 * Holds a golfer's profile as a plain data object that Gson reads from and writes to JSON; each
 * annotated field uses the snake_case key named in its SerializedName, while email, phone and
 * handicap use their own field names as keys. When a key is absent on read, booleans stay false,
 * ints 0 and strings null.
 */
package com.tordeno.android.golfer.profile;

import com.google.gson.annotations.SerializedName;

public class ProfileInfo {
    @SerializedName("client_id")
    public String clientId;
    @SerializedName("external_id")
    public String externalId;
    @SerializedName("external_id_2")
    public String externalId2;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("directory_share_email")
    public boolean directoryShareEmail;
    @SerializedName("directory_share_phone")
    public boolean directorySharePhone;
    public String email;
    public String phone;
    @SerializedName("group_list")
    public String groupList;
    @SerializedName("in_directory")
    public boolean inDirectory;
    public int handicap;
    @SerializedName("member_number")
    public String memberNumber;

    /**
     * Travels under the JSON key "password", not under the field's own name.
     */
    @SerializedName("password")
    public String updatedPassword;

    @SerializedName("device_identifier")
    public String deviceIdentifier;

    @SerializedName("postal_code")
    public String postalCode;
    @SerializedName("stripe_token")
    public String stripeToken;
    @SerializedName("invitation_code")
    public String invitationCode;
    @SerializedName("organization_code")
    public String organizationCode;
    @SerializedName("device_type_id")
    public int deviceTypeId;
    @SerializedName("needs_profile_save")
    public boolean needsProfileSave;
}
