/*
 * Names the modes a profile screen can run in; each carries a fixed edit flag, true for all but
 * CREATE_ACCOUNT.
 */
package com.tordeno.android.golfer.profile;

public enum ProfileViewMode {
    PROFILE_UPDATE(true),
    CHANGE_PASSWORD(true),
    FORCE_CHANGE_PASSWORD(true),
    DIRECTORY_SETTING(true),
    CREATE_ACCOUNT(false),
    SHARE_CLUB_LOGIN(true);

    private boolean isEditMode;

    ProfileViewMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public boolean isEditMode() {
        return isEditMode;
    }
}
