package com.tordeno.android.golfer.clientforms;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The POJO to hold the form element specifications.
 *
 */
public class ClientFormElement implements Serializable {
    private static String TAG = "com.tordeno.android.golfer.clientforms.ClientFormElement";
    private static String REQUIRED_STRING = "required";
    @SerializedName("type")
    private ClientFormElementType mType;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("detail")
    private String mDetail;

    @SerializedName("required")
    private Boolean mIsRequired;

    @SerializedName("minLeadDays")
    private int mMinLeadDays;

    @SerializedName("maxLeadDays")
    private int mMaxLeadDays;

    @SerializedName("startTime")
    private Date mStartTime;

    @SerializedName("endTime")
    private Date mEndTime;

    @SerializedName("interval")
    private int mInterval;

    @SerializedName("options")
    private String[] mOptions;

    @SerializedName("minMembers")
    private int mMinMembers;

    @SerializedName("maxMembers")
    private int mMaxMembers;

    @SerializedName("showDayOfWeek")
    private Boolean mShowDayOfWeek;

    /**
     * Builds one element from a "~"-separated spec that starts with type~title. A null or empty
     * spec throws.
     */
    public ClientFormElement(String configString) throws Exception {
        mShowDayOfWeek = false;
        if (configString == null || configString.length() == 0) {
            throw new Exception("String is required");
        }

        String[] items = configString.split("~");

        if (items == null || items.length == 0) {
            throw new Exception("String is required");
        }

        mIsRequired = false;

        if (items.length > 0) {
            // The type lookup returns null for an unknown type string, and the switch below then
            // throws, so ClientForm drops the element.
            mType = ClientFormElementType.get(items[0]);
        }

        if (items.length > 1) {
            mTitle = items[1];
        }

        // For PHOTO the third field is the required flag instead of the detail text.
        if (items.length > 2) {
            if (mType != ClientFormElementType.PHOTO) {
                mDetail = items[2];
            } else {
                mIsRequired = items[2].equalsIgnoreCase(REQUIRED_STRING);
            }
        }

        // Field positions by type: TIME_PICKER detail~start~end~interval~required; PICKER
        // detail~options~required; DATE_PICKER detail~minLead~maxLead~required~showDayOfWeek; text
        // types detail~required; MEMBERS min~max~required.
        switch (mType) {
            case TIME_PICKER:
                // Times are 24-hour "HH:mm", so only the time of day is meaningful. A value that
                // fails to parse is logged and left null.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                if (items.length > 3) {
                    try {
                        mStartTime = simpleDateFormat.parse(items[3]);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                }
                if (items.length > 4) {
                    try {
                        mEndTime = simpleDateFormat.parse(items[4]);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                }
                if (items.length > 5) {
                    // parseInt throws on non-numeric text, and that fails the whole element, not
                    // just this field.
                    mInterval = Integer.parseInt(items[5]);
                }
                if (items.length > 6) {
                    mIsRequired = items[6].equalsIgnoreCase(REQUIRED_STRING);
                }
                break;
            case PICKER:
                if (items.length > 3) {
                    // Options are comma-separated, so "Cart,Walk" gives two options.
                    mOptions = items[3].split(",");
                }
                if (items.length > 4) {
                    mIsRequired = items[4].equalsIgnoreCase(REQUIRED_STRING);
                }
                break;
            case DATE_PICKER:
                if (items.length > 3) {
                    mMinLeadDays = Integer.parseInt(items[3]);
                }
                if (items.length > 4) {
                    mMaxLeadDays = Integer.parseInt(items[4]);
                }
                if (items.length > 5) {
                    mIsRequired = items[5].equalsIgnoreCase(REQUIRED_STRING);
                }
                if (items.length > 6) {
                    // showDayOfWeek turns on only for the word "required", matched
                    // case-insensitively.
                    mShowDayOfWeek = items[6].equalsIgnoreCase(REQUIRED_STRING);
                }
                break;
            case MEMBERS:
                // For MEMBERS, items[2] has already been stored as the detail and is read again
                // here as the minimum. "members~Guests~1~4~required" gives min 1, max 4 and
                // required true.
                if (items.length > 2) {
                    mMinMembers = Integer.parseInt(items[2]);
                }
                if (items.length > 3) {
                    mMaxMembers = Integer.parseInt(items[3]);
                }
                if (items.length > 4) {
                    mIsRequired = items[4].equalsIgnoreCase(REQUIRED_STRING);
                }
                break;
            case EDIT_TEXT_LONG:
            case EDIT_TEXT_SHORT:
                if (items.length > 3) {
                    mIsRequired = items[3].equalsIgnoreCase(REQUIRED_STRING);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Get the elements title as the key - can be used in maps, sharedprefs, etc
     * @return The key as a string
     */
    public String titleAsKey() {
        String key;
        key = getTitle();
        // Keeps only ASCII letters and digits and lowercases them, so "Tee Time #1" becomes
        // "teetime1". Titles that differ only in punctuation share a key, and a null title throws.
        key = key.replaceAll("[^a-zA-Z0-9]", "");
        key = key.toLowerCase();
        return key;
    }

    /**
     * Get the type of the element.
     * @return A ClientFormElementType.
     */
    public ClientFormElementType getType() {
        return mType;
    }

    /**
     * Get the title of the element.
     * @return The title as a string.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Get the detail/label of the element.
     * @return The text.
     */
    public String getDetail() {
        return mDetail;
    }

    /**
     * Determines of the element is required.
     * @return TRUE if it is, FALSE otherwise.
     */
    public Boolean getRequired() {
        return mIsRequired;
    }

    /**
     * Get the minimum number of days of lead time.
     * Only applies to date picker element.
     * @return 0 if not specified.
     */
    public int getMinLeadDays() {
        return mMinLeadDays;
    }

    /**
     * Get the maximum number of days of lead time.
     * Only applies to date picker element.
     * @return 0 if not specified.
     */
    public int getMaxLeadDays() {
        return mMaxLeadDays;
    }

    /**
     * Determines if the day of the week should be shown.
     * @return TRUE if it should, FALSE otherwise.
     */
    public Boolean getShowDayOfWeek() {return mShowDayOfWeek;}

    /**
     * Get the start date.
     * Only applies to time picker element.
     * @return Start date/time, null otherwise.
     */
    public Date getStartTime() {
        return mStartTime;
    }

    /**
     * Get the end date.
     * Only applies to time picker element.
     * @return End date/time, null otherwise.
     */
    public Date getEndTime() {
        return mEndTime;
    }

    /**
     * Get the interval between possible starting times.
     * Only applies to time picker element.
     * @return 0 if not specified.
     */
    public int getInterval() {
        return mInterval;
    }

    /**
     * Get all the possible options to pick for the picker element type.
     * @return An array of all the options.
     */
    public String[] getOptions() {
        return mOptions;
    }

    /**
     * Get the min number of members for members picker type.
     * @return 0 if not specified.
     */
    public int getMinMembers() {
        return mMinMembers;
    }

    /**
     * Get the max number of members for members picker type.
     * @return 0 if not specified.
     */
    public int getMaxMembers() {
        return mMaxMembers;
    }
}
