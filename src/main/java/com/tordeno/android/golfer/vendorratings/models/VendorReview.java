/*
 * Holds one review as Gson reads it from the reviews endpoint and as it travels in an Intent
 * between the rating screens. The Parcel constructor and writeToParcel move the same eight fields
 * in the same order, so a new field has to be added to both at the same position.
 */
package com.tordeno.android.golfer.vendorratings.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One member's review of a vendor: a rating of 1 to 5 and an optional comment.
 */
public class VendorReview implements Parcelable {
    @SerializedName("id")
    public int reviewId;

    @SerializedName("reviewer_id")
    public String reviewerId;

    @SerializedName("reviewer_first_name")
    public String reviewerFirstName;

    @SerializedName("reviewer_last_name")
    public String reviewerLastName;

    @SerializedName("reviewer_avatar_path")
    public String reviewerAvatarPath;

    /**
     * Unix seconds as a string, e.g. "1700000000".
     */
    @SerializedName("updated_date")
    public String updatedDate;

    @SerializedName("comment")
    public String comment;

    @SerializedName("rating")
    public int rating;

    /**
     * Used by Gson, and by SubmitVendorRatingActivity to build the review it sends.
     */
    public VendorReview() {
    }

    /**
     * First and last name joined by a space; either may be missing.
     */
    public String getReviewerFullName() {
        // Null names become empty and surrounding spaces are dropped. The outer trim then also
        // removes the joining space when one side is empty: first "Ann" with last null gives
        // "Ann", and both null gives "".
        String first = reviewerFirstName == null ? "" : reviewerFirstName.trim();
        String last = reviewerLastName == null ? "" : reviewerLastName.trim();
        return (first + " " + last).trim();
    }

    /**
     * Read order must match writeToParcel.
     */
    protected VendorReview(Parcel in) {
        reviewId = in.readInt();
        reviewerId = in.readString();
        reviewerFirstName = in.readString();
        reviewerLastName = in.readString();
        reviewerAvatarPath = in.readString();
        updatedDate = in.readString();
        comment = in.readString();
        rating = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string fields may be null, and writeString and readString carry null across
        // unchanged.
        dest.writeInt(reviewId);
        dest.writeString(reviewerId);
        dest.writeString(reviewerFirstName);
        dest.writeString(reviewerLastName);
        dest.writeString(reviewerAvatarPath);
        dest.writeString(updatedDate);
        dest.writeString(comment);
        dest.writeInt(rating);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    public static final Creator<VendorReview> CREATOR = new Creator<VendorReview>() {
        @Override
        public VendorReview createFromParcel(Parcel in) {
            return new VendorReview(in);
        }

        @Override
        public VendorReview[] newArray(int size) {
            return new VendorReview[size];
        }
    };
}
