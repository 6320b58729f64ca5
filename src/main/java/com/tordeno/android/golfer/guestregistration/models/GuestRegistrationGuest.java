/*
 * Models one guest as a Gson-mapped record that is also a data-binding observable and a
 * Parcelable. Each setter stores a field, then fires change events for that field and for any
 * derived bindable that reads it (guestName, access, startDate, endDate) and for the whole-object
 * guest property. Derived text is computed on each read from the stored fields: names by company
 * flag, access by the permanent flag, and dates formatted from second-based timestamps.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.tordeno.android.golfer.guestregistration.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.BR;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GuestRegistrationGuest extends BaseObservable implements Parcelable {
    @SerializedName("guestId")
    public int guestId;

    /**
     * Names default to empty strings, so a new guest's getGuestName yields a blank rather than
     * "null"; Gson keeps these defaults when a key is absent, because a no-arg constructor exists.
     */
    @SerializedName("guestFirstName")
    public String firstName = "";

    @SerializedName("guestLastName")
    public String lastName = "";

    @SerializedName("guestCompanyName")
    public String companyName = "";

    @SerializedName("guestIsCompany")
    public boolean isCompany;

    @SerializedName("guestHostNote")
    public String note;

    @SerializedName("configAttributeTypeId")
    public int configAttributeTypeId;

    @SerializedName("configId")
    public int configId;

    @SerializedName("configName")
    public String configName;

    /**
     * Defaults to permanent, so a new guest's getAccess returns "Permanent" until a date range is
     * chosen.
     */
    @SerializedName("guestIsPermanent")
    public boolean isPermanent = true;

    /**
     * Seconds since the epoch, cast to int: a millisecond clock of 1,700,000,000,000 gives
     * 1,700,000,000, which is below the int limit of 2,147,483,647.
     */
    @SerializedName("guestStartsAt")
    public int startsAt = (int)(System.currentTimeMillis() / 1000);

    @SerializedName("guestEndsAt")
    public int endsAt = (int)(System.currentTimeMillis() / 1000);

    public GuestRegistrationGuest() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; booleans come back from bytes,
     * where any non-zero byte means true.
     */
    protected GuestRegistrationGuest(Parcel in) {
        guestId = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        companyName = in.readString();
        note = in.readString();
        isPermanent = in.readByte() != 0;
        startsAt = in.readInt();
        endsAt = in.readInt();
        configAttributeTypeId = in.readInt();
        configId = in.readInt();
        configName = in.readString();
        isCompany = in.readByte() != 0;
    }

    /**
     * Builds a field-by-field copy with its own observer registry, so setters called on the copy
     * notify only views bound to the copy.
     */
    public GuestRegistrationGuest(GuestRegistrationGuest guest) {
        this.guestId = guest.guestId;
        this.firstName = guest.firstName;
        this.lastName = guest.lastName;
        this.companyName = guest.companyName;
        this.note = guest.note;
        this.isPermanent = guest.isPermanent;
        this.startsAt = guest.startsAt;
        this.endsAt = guest.endsAt;
        this.configAttributeTypeId = guest.configAttributeTypeId;
        this.configId = guest.configId;
        this.configName = guest.configName;
        this.isCompany = guest.isCompany;
    }

    @Bindable
    public GuestRegistrationGuest getGuest() {
        return this;
    }

    @Bindable
    public String getFirstName() {
        return firstName;
    }

    /**
     * Also fires guestName because getGuestName joins first and last names, and fires guest for
     * whole-object bindings.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
        notifyPropertyChanged(BR.firstName);
        notifyPropertyChanged(BR.guestName);
        notifyPropertyChanged(BR.guest);
    }

    @Bindable
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
        notifyPropertyChanged(BR.lastName);
        notifyPropertyChanged(BR.guestName);
        notifyPropertyChanged(BR.guest);
    }

    @Bindable
    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
        notifyPropertyChanged(BR.companyName);
        notifyPropertyChanged(BR.guestName);
        notifyPropertyChanged(BR.guest);
    }

    @Bindable
    public boolean isCompany() {
        return isCompany;
    }

    /**
     * Fires BR.company, the bindable name derived from isCompany(), and guestName, since the flag
     * chooses between company and personal name.
     */
    public void setIsCompany(boolean isCompany) {
        this.isCompany = isCompany;
        notifyPropertyChanged(BR.company);
        notifyPropertyChanged(BR.guestName);
    }

    @Bindable
    public boolean isPermanent() {
        return isPermanent;
    }

    public void setIsPermanent(boolean isPermanent) {
        this.isPermanent = isPermanent;
        notifyPropertyChanged(BR.permanent);
        notifyPropertyChanged(BR.guest);
    }

    @Bindable
    public int getStartsAt() {
        return startsAt;
    }

    public void setStartsAt(int startsAt) {
        this.startsAt = startsAt;
        notifyPropertyChanged(BR.startsAt);
        notifyPropertyChanged(BR.guest);
    }

    @Bindable
    public int getEndsAt() {
        return endsAt;
    }

    public void setEndsAt(int endsAt) {
        this.endsAt = endsAt;
        notifyPropertyChanged(BR.endsAt);
        notifyPropertyChanged(BR.guest);
    }

    @Bindable
    public String getConfigName() {
        return configName;
    }

    /**
     * Stores the note without firing any change event; no getter here is bindable for it.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Takes id and name from the chosen option and leaves configAttributeTypeId unchanged; a null
     * option throws.
     */
    public void setSelectedConfigOption(GuestRegistrationConfigOption option) {
        configId = option.optionId;
        configName = option.optionName;
        notifyPropertyChanged(BR.configName);
    }

    /**
     * Sets both ends before notifying, so bindings on access, startDate and endDate never read one
     * new and one old value.
     */
    public void setDateRange(int startDate, int endDate) {
        this.startsAt = startDate;
        this.endsAt = endDate;
        notifyPropertyChanged(BR.startsAt);
        notifyPropertyChanged(BR.endsAt);
        notifyPropertyChanged(BR.access);
        notifyPropertyChanged(BR.startDate);
        notifyPropertyChanged(BR.endDate);
        notifyPropertyChanged(BR.guest);
    }

    @Bindable
    public String getGuestName() {
        if (isCompany) {
            return companyName;
        } else {
            return firstName + " " + lastName;
        }
    }

    @Bindable
    public String getAccess() {
        // For a dated guest, shows the start as month and day and the end as month, day and year,
        // joined by " - ".
        if (isPermanent) {
            return "Permanent";
        } else {
            return formatDate("MMM d", startsAt) + " - " + formatDate("MMM d, yyyy", endsAt);
        }
    }

    @Bindable
    public String getStartDate() {
        return formatDate("MMM d, yyyy", startsAt);
    }

    @Bindable
    public String getEndDate() {
        return formatDate("MMM d, yyyy", endsAt);
    }

    private String formatDate(String format, int unixTimestamp) {
        // Widens to long before multiplying, because 1,700,000,000 * 1000 would overflow int.
        // Format and time zone follow the device defaults.
        Date date = new Date((long)unixTimestamp * 1000);
        // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // shared.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

        return sdf.format(date);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads back; booleans are
        // written as bytes 1 or 0.
        dest.writeInt(guestId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(companyName);
        dest.writeString(note);
        dest.writeByte((byte) (isPermanent ? 1 : 0));
        dest.writeInt(startsAt);
        dest.writeInt(endsAt);
        dest.writeInt(configAttributeTypeId);
        dest.writeInt(configId);
        dest.writeString(configName);
        dest.writeByte((byte) (isCompany ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GuestRegistrationGuest> CREATOR = new Creator<GuestRegistrationGuest>() {
        @Override
        public GuestRegistrationGuest createFromParcel(Parcel in) {
            return new GuestRegistrationGuest(in);
        }

        @Override
        public GuestRegistrationGuest[] newArray(int size) {
            return new GuestRegistrationGuest[size];
        }
    };
}
