package com.tordeno.android.golfer.diningreservation.enums;

/**
 * What a row of the reservation summary holds: plain text (DEFAULT), tags picked by the member
 * (SPECIAL_OCCASIONS, DIETARY_RESTRICTIONS), invited guests (MEMBERS), a free comment, a value the
 * booking requires (REQUIRED_INFO) or a line of extra text (EXTRA_TEXT).
 */
public enum DiningReservationSummaryDetailType {
    DEFAULT,
    SPECIAL_OCCASIONS,
    DIETARY_RESTRICTIONS,
    MEMBERS,
    COMMENT,
    REQUIRED_INFO,
    EXTRA_TEXT
}
