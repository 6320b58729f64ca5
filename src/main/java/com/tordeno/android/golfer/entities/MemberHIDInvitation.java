/*
 * Asks the member service whether the signed-in member has an HID invitation. If it is pending,
 * the invitation code is saved to secure preferences and HIDMobileAccess.getInstance is called.
 * The request is enqueued, so the outcome arrives later on a Retrofit callback and the caller
 * receives nothing back.
 */
package com.tordeno.android.golfer.entities;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.tordeno.android.golfer.MemberService;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.HIDMobileAccess;
import com.tordeno.android.util.SecurePreferences;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberHIDInvitation implements Serializable {

    @SerializedName("invitationCode")
    private String invitationCode;

    @SerializedName("invitationStatus")
    private String invitationStatus;

    /**
     * Returns immediately without any network call when Common.getMemberID gives null.
     */
    public static void redeemHIDInvitation(final Context ctx) {
        if (Common.getMemberID(ctx) == null) {
            return;
        }

        final SecurePreferences securePreferences = new SecurePreferences(ctx, "secure-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);

        MemberService service = Common.getRetrofit(ctx).create(MemberService.class);
        service.hidCheck(Common.getMemberID(ctx)).enqueue(new Callback<MemberHIDInvitation>() {
            @Override
            public void onResponse(Call<MemberHIDInvitation> call, Response<MemberHIDInvitation> response) {
                // Retrofit gives a null body for non-success responses, so those are ignored
                // without any logging.
                if (response.body() != null) {
                    MemberHIDInvitation invite = response.body();
                    // Both conditions are needed: a valid code, and a status equal to "pending"
                    // ignoring case. Other statuses store nothing.
                    if (Common.isStringValid(invite.invitationCode) && invite.invitationStatus.equalsIgnoreCase("pending")) {
                        securePreferences.put("hid_invitation_code", invite.invitationCode);
                        // The code is stored before this call. The returned instance is not kept
                        // here.
                        HIDMobileAccess.getInstance(ctx);
                    }
                }
            }

            @Override
            public void onFailure(Call<MemberHIDInvitation> call, Throwable t) {
                // A failed check is only logged and is not retried.
                Log.e("MemberHIDInvitation", "failed to perform hid invite check", t);
            }
        });
    }
}
