/*
 * Parcelable Gson model describing one directory custom field: its code, an original code, a
 * display name, placeholder text and a nullable searchable flag. The Parcel constructor must read
 * values in exactly the order writeToParcel writes them: four strings, then one byte for the flag.
 */
package com.tordeno.android.golfer.directory.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CustomFieldMapping implements Parcelable {

    @SerializedName("code")
    public String code;

    @SerializedName("original_code")
    public String originalCode;

    @SerializedName("name")
    public String name;

    @SerializedName("placeholder")
    public String placeholder;

    @SerializedName("searchableInDirectory")
    public Boolean searchableInDirectory;

    public CustomFieldMapping() {

    }

    protected CustomFieldMapping(Parcel in) {
        code = in.readString();
        originalCode = in.readString();
        name = in.readString();
        placeholder = in.readString();
        byte tmpSearchableInDirectory = in.readByte();
        // The byte decodes a three-state Boolean: 0 gives null, 1 gives true, and any other value
        // (2 is the one written) gives false.
        searchableInDirectory = tmpSearchableInDirectory == 0 ? null : tmpSearchableInDirectory == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(originalCode);
        dest.writeString(name);
        dest.writeString(placeholder);
        // Encodes null as 0, true as 1 and false as 2, so null survives the round trip instead of
        // collapsing to false.
        dest.writeByte((byte) (searchableInDirectory == null ? 0 : searchableInDirectory ? 1 : 2));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomFieldMapping> CREATOR = new Creator<CustomFieldMapping>() {
        @Override
        public CustomFieldMapping createFromParcel(Parcel in) {
            return new CustomFieldMapping(in);
        }

        @Override
        public CustomFieldMapping[] newArray(int size) {
            return new CustomFieldMapping[size];
        }
    };
}
