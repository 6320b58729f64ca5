/*
 * Represents one member directory entry. It derives display values (full name, list and detail
 * custom field text, and an alphabetical section key), answers filter queries through matches, and
 * serializes itself and its custom fields through a Parcel so it can be passed in an Intent.
 * Custom field flags decide where each value appears: showInList feeds the list text,
 * showInDetails the detail values, and isSearchable the filter.
 */
package com.tordeno.android.golfer.directory.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordeno.android.util.Common;
import com.tordeno.android.widget.FilterableElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MemberDirectoryRecord implements FilterableElement, Parcelable {

    // Id
    public String memberId;

    // Avatar path
    public String avatarPath;

    // First name
    public String firstName;

    // Last name
    public String lastName;

    // Email
    public String email;

    // Custom fields
    public List<MemberDirectoryCustomField> customFields;

    // Phone
    public String phone;

    public MemberDirectoryRecord() {

    }

    /**
     * Joins first and last name with one space when firstName is non-empty and turns a null
     * lastName into an empty string, so "Ann" and null give "Ann " with a trailing space;
     * otherwise lastName is returned as is, which may be null or empty.
     */
    public String getName(){
        if (this.firstName != null && !this.firstName.isEmpty()) {
            return String.format("%s %s",
                    Objects.toString(this.firstName, ""),
                    Objects.toString(this.lastName, ""));
        }
        else {
            return this.lastName;
        }
    }

    /**
     * Concatenates the value of every field whose showInList is exactly TRUE, each followed by a
     * newline, so fields "A" and "B" give "A\nB\n"; a null value yields an empty line, and false
     * or null flags are skipped.
     */
    public String getCustomFieldsForList(){
        String customFieldsString = "";

        if (this.customFields != null) {
            for(MemberDirectoryCustomField customField : this.customFields){

                if (Boolean.TRUE.equals(customField.showInList)){
                    customFieldsString += String.format("%s\n",
                            Objects.toString(customField.value, ""));
                }
            }
        }

        return customFieldsString;
    }

    /**
     * Returns a new list, empty rather than null when there are no fields, holding in list order
     * each value flagged TRUE for details that passes Common.isStringValid.
     */
    public ArrayList<String> getCustomFieldValues()
    {
        ArrayList<String> customFields = new ArrayList<>();

        if (this.customFields != null && this.customFields.size() > 0)
        {
            // Add each field that is supposed to show up in details that has a valid value
            for(MemberDirectoryCustomField customField: this.customFields)
            {
                if (Boolean.TRUE.equals(customField.showInDetails) && Common.isStringValid(customField.value))
                {
                    customFields.add(customField.value);
                }
            }
        }

        return customFields;
    }

    /**
     * Upper-cased first character of lastName, so "smith" gives "S"; a null or empty last name
     * falls into the "*" group even when a first name exists.
     */
    public String getSectionKey()
    {
        if (lastName != null && !lastName.isEmpty())
        {
            return lastName.substring(0,1).toUpperCase();
        }

        return "*";
    }

    /**
     * Case-insensitive substring test over first name, last name and the values of searchable
     * fields, each non-null item followed by a space; "Ann" and "Smith" build "ann smith ", so the
     * query "n sm" matches across the name boundary and an empty query matches every record.
     */
    @Override
    public boolean matches(CharSequence query) {

        ArrayList<String> mergedData = new ArrayList<>();

        mergedData.add(this.firstName);
        mergedData.add(this.lastName);

        if (this.customFields != null) {
            for (MemberDirectoryCustomField customField : this.customFields) {
                if (customField.isSearchable != null &&
                        customField.isSearchable) {
                    mergedData.add(customField.value);
                }
            }
        }

        String mergedString = "";
        for (Object o: mergedData) {
            if (o != null) {
                mergedString += String.format("%s ",
                        Objects.toString(o, ""));
            }
        }
        return mergedString.toLowerCase().contains(query.toString().toLowerCase());
    }


    /**
     * Reads in the order writeToParcel writes, which differs from the declaration order; a null
     * list written by writeTypedList comes back null.
     */
    protected MemberDirectoryRecord(Parcel in) {
        memberId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        avatarPath = in.readString();
        customFields = in.createTypedArrayList(MemberDirectoryCustomField.CREATOR);
    }

    public static final Creator<MemberDirectoryRecord> CREATOR = new Creator<MemberDirectoryRecord>() {
        @Override
        public MemberDirectoryRecord createFromParcel(Parcel in) {
            return new MemberDirectoryRecord(in);
        }

        @Override
        public MemberDirectoryRecord[] newArray(int size) {
            return new MemberDirectoryRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor; custom fields are written through their own
     * writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(avatarPath);
        dest.writeTypedList(customFields);
    }
}
