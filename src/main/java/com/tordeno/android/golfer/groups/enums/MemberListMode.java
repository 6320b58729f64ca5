package com.tordeno.android.golfer.groups.enums;

/**
 * What MemberListActivity does with the members picked: invite them to a social group (an
 * existing one, or one just created), hand them back to a dining reservation or a client form,
 * or send a friend request (WATC).
 */
public enum MemberListMode {
    SOCIAL_GROUP,
    CREATE_SOCIAL_GROUP,
    DINING_RESERVATIONS,
    ClIENT_FORM,
    WATC
}
