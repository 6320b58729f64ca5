/*
 * Holds one custom field of a directory member and moves it across a Parcel, so records carrying
 * it can travel in Intent extras. Three strings and three nullable Boolean flags are written and
 * read back in one fixed order.
 */
package com.tordeno.android.golfer.directory.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberDirectoryCustomField implements Parcelable {

    // Code
    public String code;

    // Name
    public String name;

    // Value
    public String value;

    // Is Searchable
    public Boolean isSearchable = false;

    // Show In List
    public Boolean showInList;

    // Show in Details
    public Boolean showInDetails;


    public MemberDirectoryCustomField() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each flag byte maps 0 to null,
     * 1 to true and anything else to false, so a flag written as null comes back null even though
     * isSearchable defaults to false.
     */
    protected MemberDirectoryCustomField(Parcel in) {
        code = in.readString();
        name = in.readString();
        value = in.readString();
        byte tmpIsSearchable = in.readByte();
        isSearchable = tmpIsSearchable == 0 ? null : tmpIsSearchable == 1;
        byte tmpShowInList = in.readByte();
        showInList = tmpShowInList == 0 ? null : tmpShowInList == 1;
        byte tmpShowInDetails = in.readByte();
        showInDetails = tmpShowInDetails == 0 ? null : tmpShowInDetails == 1;
    }

    public static final Creator<MemberDirectoryCustomField> CREATOR = new Creator<MemberDirectoryCustomField>() {
        @Override
        public MemberDirectoryCustomField createFromParcel(Parcel in) {
            return new MemberDirectoryCustomField(in);
        }

        @Override
        public MemberDirectoryCustomField[] newArray(int size) {
            return new MemberDirectoryCustomField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel carries no field names, so any change to this order needs the same change in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(value);
        // Nullable booleans: 0 = null, 1 = true, 2 = false
        dest.writeByte((byte) (isSearchable == null ? 0 : isSearchable ? 1 : 2));
        dest.writeByte((byte) (showInList == null ? 0 : showInList ? 1 : 2));
        dest.writeByte((byte) (showInDetails == null ? 0 : showInDetails ? 1 : 2));
    }
}
