/*
 * A vendor record that Gson fills from JSON using the keys in each SerializedName, and that can be
 * passed between Android components as a Parcelable. The Parcel constructor and writeToParcel must
 * handle the same fields, with the same types, in the same order. Only the fields that carry a
 * SerializedName are parcelled.
 */
package com.tordeno.android.golfer.vendorratings.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Vendor implements Parcelable {
    @SerializedName("id")
    public int vendorId;

    @SerializedName("client_id")
    public String clientId;

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("status_id")
    public int statusId;

    @SerializedName("name")
    public String vendorName;

    @SerializedName("email_address")
    public String emailAddress;

    @SerializedName("phone_number")
    public String phoneNumber;

    @SerializedName("website")
    public String website;

    @SerializedName("description")
    public String description;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("image_width")
    public int imageWidth;

    @SerializedName("image_height")
    public int imageHeight;

    @SerializedName("category_name")
    public String categoryName;

    @SerializedName("rating")
    public float rating;

    @SerializedName("total_ratings")
    public int totalRatings;

    @SerializedName("last_reviewer_name")
    public String lastReviewerName;

    /**
     * page and lastVendorInCategory are never written to the parcel, so a Vendor rebuilt from a
     * Parcel always gets 1 and false from these initializers.
     */
    public int page = 1;
    public boolean lastVendorInCategory = false;

    /**
     * Reads the values back in exactly the order writeToParcel writes them. Adding or reordering a
     * field on only one side shifts every later read onto the wrong value.
     */
    protected Vendor(Parcel in) {
        vendorId = in.readInt();
        clientId = in.readString();
        categoryId = in.readString();
        statusId = in.readInt();
        vendorName = in.readString();
        emailAddress = in.readString();
        phoneNumber = in.readString();
        website = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        categoryName = in.readString();
        rating = in.readFloat();
        totalRatings = in.readInt();
        lastReviewerName = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild single Vendor objects and typed Vendor
     * arrays from a Parcel.
     */
    public static final Creator<Vendor> CREATOR = new Creator<Vendor>() {
        @Override
        public Vendor createFromParcel(Parcel in) {
            return new Vendor(in);
        }

        @Override
        public Vendor[] newArray(int size) {
            return new Vendor[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor, so any new field must be
        // added in the same position in both places.
        dest.writeInt(vendorId);
        dest.writeString(clientId);
        dest.writeString(categoryId);
        dest.writeInt(statusId);
        dest.writeString(vendorName);
        dest.writeString(emailAddress);
        dest.writeString(phoneNumber);
        dest.writeString(website);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeString(categoryName);
        dest.writeFloat(rating);
        dest.writeInt(totalRatings);
        dest.writeString(lastReviewerName);
    }
}
