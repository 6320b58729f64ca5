/*
 * Roster entry that Gson fills from JSON and that can also travel through an Android Parcel.
 * writeToParcel and the Parcel constructor handle the same fields in the same order and with the
 * same types, and CREATOR calls that constructor to rebuild instances. Any field added here must
 * be written and read at the same position in both, or every later field is read wrongly.
 */
package com.tordeno.android.golfer.newsfeed.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RosterData implements Parcelable {
    @SerializedName("golfer_id")
    public int golferId;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("row_index")
    public String rowIndex;

    @SerializedName("col_index")
    public String columnIndex;

    @SerializedName("cell_identifier")
    public String cellIndentifier;

    @SerializedName("created_at")
    public int createdAt;

    // nullable
    @SerializedName("avatar_path")
    public String avatarPath;

    // Parcelable
    @Override
    public int describeContents() {
        // 0 declares that the parcel content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order is golferId, first and last name, row, column, cell identifier, createdAt,
        // avatar path; the Parcel constructor reads in exactly this order.
        dest.writeInt(golferId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(rowIndex);
        dest.writeString(columnIndex);
        dest.writeString(cellIndentifier);
        dest.writeInt(createdAt);
        dest.writeString(avatarPath);
    }

    /**
     * The Parcelable machinery uses this creator to rebuild single instances and typed arrays.
     */
    public static final Parcelable.Creator<RosterData> CREATOR = new Parcelable.Creator<RosterData>() {
        @Override
        public RosterData createFromParcel(Parcel in) {
            return new RosterData(in);
        }

        @Override
        public RosterData[] newArray(int size) {
            return new RosterData[size];
        }
    };

    /**
     * Reads the values in the same order and with the same types that writeToParcel wrote them.
     */
    protected RosterData(Parcel in) {
        golferId = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        rowIndex = in.readString();
        columnIndex = in.readString();
        cellIndentifier = in.readString();
        createdAt = in.readInt();
        avatarPath = in.readString();
    }
}
