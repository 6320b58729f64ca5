package com.tordeno.android.golfer.watc.models;

/**
 * A friendship between the signed-in member and another member (Gson, field names as sent). The
 * other member is golferId/firstName/lastName; socialGroupId is the two-person chat made when the
 * request was accepted (null while pending). locationName and lastSeenLocal say where and when the
 * friend was last seen at the club.
 */
public class Friendship {
    public int friendshipId;
    public Integer socialGroupId;
    public Integer golferId;
    public String firstName;
    public String lastName;
    public String avatarPath;
    public String locationName;
    public String lastSeenLocal;

    public String fullName() {
        return firstName + " " + lastName;
    }
}
