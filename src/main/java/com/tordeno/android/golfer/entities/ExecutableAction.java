/*
 * Turns pipe-separated strings into button descriptions: two colours, a title, a subtitle, an
 * action name, and the action data followed by any further arguments. createFromArray treats the
 * first string of a JSON array as the parent and the rest as child actions. Children that fail to
 * parse are dropped. getPermissionedSubDetailsWithContext then filters the children by title
 * against Common's menu-activity and view-permission checks.
 */
package com.tordeno.android.golfer.entities;

import android.content.Context;
import android.util.Log;

import com.tordeno.android.util.Common;

import java.util.ArrayList;

import org.json.JSONArray;

public class ExecutableAction {

    private static final String TAG = ExecutableAction.class.getName();

    // Positions of the fields within a pipe-separated action string.
    private static final int BACKGROUND_COLOR_INDEX = 0;
    private static final int TITLE_COLOR_INDEX = 1;
    private static final int TITLE_INDEX = 2;
    private static final int SUBTITLE_INDEX = 3;
    private static final int ACTION_INDEX = 4;
    private static final int ACTION_DATA_INDEX = 5;

    private int mButtonBackgroundColor;
    private int mButtonTitleColor;

    private String mTitle;
    private String mSubtitle;
    private String mAction;
    private String mActionData;
    /**
     * Every part from the action-data position onward, in order; it is empty when the string has
     * fewer than six parts.
     */
    private ArrayList<String> mArgs;

    private ArrayList<ExecutableAction> mSubDetails;
    /**
     * Keeps every split part, including those already copied into the typed fields above.
     */
    private String[] mRawStringParts;

    /**
     * Assigns each part by its position. For "c1|c2|Pay|Now|open|x|y", the colours come from
     * Common.getColorFromString, the title is Pay, the subtitle Now and the action open, while
     * actionData is x and args is [x, y]. Missing trailing parts leave their fields null, or 0 for
     * the colours.
     */
    public ExecutableAction(String rawString) throws Exception {
        if( rawString == null || rawString.length() == 0 ) {
            throw new Exception("String is required");
        }

        // The -1 limit keeps trailing empty strings, so "a|b|" gives three parts rather than two
        // and its positions stay aligned.
        String[] parts = rawString.split("\\|", -1);
        if( parts == null || parts.length == 0 ) {
            throw new Exception("Could not parse string (0 parts)");
        }

        setRawStringParts(parts);

        ArrayList<String> args = new ArrayList<String>();
        String part;
        int color;
        for( int i = 0; i < parts.length; i++ ) {
            part = parts[i];

            switch(i) {
                case (BACKGROUND_COLOR_INDEX):
                case (TITLE_COLOR_INDEX):
                    color = Common.getColorFromString(part);
                    if( i == BACKGROUND_COLOR_INDEX ) {
                        setButtonBackgroundColor(color);
                    } else {
                        setButtonTitleColor(color);
                    }
                    break;
                case (TITLE_INDEX):
                    setTitle(part);
                    break;
                case (SUBTITLE_INDEX):
                    setSubtitle(part);
                    break;
                case (ACTION_INDEX):
                    setAction(part);
                    break;
                case (ACTION_DATA_INDEX):
                    // The action data is also passed on as the first argument.
                    setActionData(part);
                default:
                    args.add(part);
                    break;
            }
        }

        setArgs(args);
    }

    /**
     * Throws only for a null or empty array, because that check sits outside the try. If the first
     * element cannot be read or parsed, the error is logged and null is returned.
     */
    public static ExecutableAction createFromArray(JSONArray array) throws Exception {
        if( array == null || array.length() == 0 ) {
            throw new Exception("Array is required");
        }

        try {
            ExecutableAction homeDetailElement = new ExecutableAction(array.getString(0));
            if( array.length() > 1 ) {
                ExecutableAction subHomeDetailElement;
                final ArrayList<ExecutableAction> subHomeDetails = new ArrayList<>();
                for( int i = 1; i < array.length(); i++ ) {
                    try {
                        // Each child is parsed in its own try, so one bad string is logged and
                        // skipped without losing the parent or the other children.
                        subHomeDetailElement = new ExecutableAction(array.getString(i));
                        subHomeDetails.add(subHomeDetailElement);
                    } catch (Exception e) {
                        Log.d(TAG, "Failed to parse sub home detail: " + e.getMessage());
                    }
                }

                // Sub-details are set only when at least one child parsed, so getSubDetails stays
                // null rather than returning an empty list.
                if( subHomeDetails.size() > 0 ) {
                    homeDetailElement.setSubDetails(subHomeDetails);
                }
            }

            return homeDetailElement;
        } catch (Exception e) {
            Log.d(TAG, "Failed to home detail: " + e.getMessage());
        }

        return null;
    }

    /**
     * Keeps a child only when both Common checks accept its title. The list is created lazily, so
     * the result is null, never empty, when there are no children or none pass.
     */
    public ArrayList<ExecutableAction> getPermissionedSubDetailsWithContext(Context context) {
        // This local list shadows the field; the loop reads the stored children through
        // this.mSubDetails.
        ArrayList<ExecutableAction> mSubDetails = null;
        if( this.mSubDetails != null && this.mSubDetails.size() > 0 ) {
            for( ExecutableAction detail : this.mSubDetails ) {
                if( !Common.isMenuItemActive(detail.getTitle())
                        || ! Common.hasViewPermission(context, detail.getTitle()) ) {
                    continue;
                }

                if( mSubDetails == null ) {
                    mSubDetails = new ArrayList<ExecutableAction>();
                }

                mSubDetails.add(detail);
            }
        }

        return mSubDetails;
    }

    public int getButtonBackgroundColor() {
        return mButtonBackgroundColor;
    }

    public void setButtonBackgroundColor(int buttonBackgroundColor) {
        mButtonBackgroundColor = buttonBackgroundColor;
    }

    public int getButtonTitleColor() {
        return mButtonTitleColor;
    }

    public void setButtonTitleColor(int buttonTitleColor) {
        mButtonTitleColor = buttonTitleColor;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public String getActionData() {
        return mActionData;
    }

    public void setActionData(String actionData) {
        mActionData = actionData;
    }

    public ArrayList<String> getArgs() {
        return mArgs;
    }

    public void setArgs(ArrayList<String> args) {
        mArgs = args;
    }

    public ArrayList<ExecutableAction> getSubDetails() {
        return mSubDetails;
    }

    public void setSubDetails(ArrayList<ExecutableAction> subDetails) {
        mSubDetails = subDetails;
    }

    public String[] getRawStringParts() {
        return mRawStringParts;
    }

    public void setRawStringParts(String[] rawStringParts) {
        mRawStringParts = rawStringParts;
    }

}
