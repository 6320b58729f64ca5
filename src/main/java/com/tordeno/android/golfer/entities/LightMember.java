/*
 * Parcelable Gson model for a compact member record whose identity is golferId alone: equals and
 * hashCode ignore names, member number and avatar. Parcelling writes a presence byte before the
 * optional id, then the three strings, and the Parcel constructor reads them back in that same
 * order.
 */
package com.tordeno.android.golfer.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.net.URL;
import java.util.Objects;

public class LightMember implements Parcelable {
    @SerializedName("id")
    public Integer golferId;

    @SerializedName("fn")
    public String firstName;
    @SerializedName("ln")
    public String lastName;

    @SerializedName("mn")
    public String memberNumber;

    @SerializedName("ap")
    public URL avatarPath;

    /**
     * String concatenation turns a null name part into the text "null", so a missing last name
     * gives "Ann null".
     */
    public String fullName() {
        return firstName + " " + lastName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance never equals a LightMember.
        if (o == null || getClass() != o.getClass()) return false;
        LightMember that = (LightMember) o;
        return golferId.equals(that.golferId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(golferId);
    }

    protected LightMember(Parcel in) {
        // A 0 byte marks a null id; any other byte means an int follows.
        if (in.readByte() == 0) {
            golferId = null;
        } else {
            golferId = in.readInt();
        }
        firstName = in.readString();
        lastName = in.readString();
        memberNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (golferId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(golferId);
        }
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(memberNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LightMember> CREATOR = new Creator<LightMember>() {
        @Override
        public LightMember createFromParcel(Parcel in) {
            return new LightMember(in);
        }

        @Override
        public LightMember[] newArray(int size) {
            return new LightMember[size];
        }
    };
}
