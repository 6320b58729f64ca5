/*
 * Turns zone entries and exits into server updates for the signed-in member. An entry updates
 * ApplicationPS's region state, reports the location and posts a check-in. An exit updates the
 * region state, then loads the member's check-ins and checks out each open one at that zone. All
 * server calls are asynchronous, and their outcomes are only logged.
 */
package com.tordeno.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordeno.android.golfer.MemberService;
import com.tordeno.android.golfer.entities.GolferCheckIn;
import com.tordeno.android.golfer.entities.MemberCheckIn;
import com.tordeno.android.util.ApiResponse;
import com.tordeno.android.util.Common;

import org.altbeacon.beacon.Region;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives zone entries and exits: from LocationManager (extras "code", "entering", "latitude",
 * "longitude", "accuracy") and beacon regions from ApplicationPS.didEnterRegion (Parcelable extra
 * "beacon", always an entry). An entry reports the location and checks the golfer in there; an
 * exit reports it and checks the golfer out of that zone's open check-ins.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "GeofenceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ApplicationPS app = ApplicationPS.getInstance();
        String memberId = Common.getMemberID(context);
        // Without the application instance or a stored member id, the broadcast is dropped and
        // nothing is reported.
        if (app == null || memberId == null) {
            return;
        }

        // When the beacon extra is present, it wins and every other extra is ignored.
        Region beacon = intent.getParcelableExtra("beacon");
        String code;
        boolean entering;
        Double latitude = null;
        Double longitude = null;
        Double accuracy = null;
        if (beacon != null) {
            code = beacon.getUniqueId();
            entering = true;
        } else {
            code = intent.getStringExtra("code");
            // A missing "entering" extra is taken as an entry.
            entering = intent.getBooleanExtra("entering", true);
            // hasExtra separates a missing fix from a real 0.0 reading. Without "latitude", both
            // coordinates stay null, as they do for beacon entries.
            if (intent.hasExtra("latitude")) {
                latitude = intent.getDoubleExtra("latitude", 0);
                longitude = intent.getDoubleExtra("longitude", 0);
            }
            if (intent.hasExtra("accuracy")) {
                accuracy = intent.getDoubleExtra("accuracy", 0);
            }
        }
        if (!Common.isStringValid(code)) {
            return;
        }

        MemberService service = Common.getRetrofit(context).create(MemberService.class);
        // On an entry, the app's region state is updated before the location is sent and the
        // check-in is posted.
        if (entering) {
            app.didEnterRegion(code);
            app.sendLocation(code, latitude, longitude, accuracy);
            service.checkInGolfer(memberId, new GolferCheckIn(code, latitude, longitude)).enqueue(logged("check in " + code));
        } else {
            app.didExitRegion(code);
            app.exitLocation(code);
            // The check-out needs the check-in ids, so it first loads the member's check-ins.
            checkOut(service, memberId, code);
        }
    }

    /**
     * Checks the member out of every open check-in at this zone. A check-in matches when its
     * locationCode equals the code ignoring case and its checkedOutAt is 0. E.g. two open
     * check-ins at "pro" for code "PRO" produce two check-out calls.
     */
    private void checkOut(final MemberService service, final String memberId, final String code) {
        service.getCheckInsForGolfer(memberId).enqueue(new Callback<ArrayList<MemberCheckIn>>() {
            @Override
            public void onResponse(Call<ArrayList<MemberCheckIn>> call, Response<ArrayList<MemberCheckIn>> response) {
                // An error status or empty response leaves everything checked in, without logging.
                if (response.body() == null) {
                    return;
                }
                for (MemberCheckIn checkIn : response.body()) {
                    if (code.equalsIgnoreCase(checkIn.locationCode) && checkIn.checkedOutAt == 0) {
                        service.checkOutGolfer(memberId, checkIn.checkInId).enqueue(logged("check out " + code));
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<MemberCheckIn>> call, Throwable t) {
                Log.e(TAG, "Could not load check-ins", t);
            }
        });
    }

    /**
     * Callback shared by check-in and check-out: it reads no body and only logs the status or the
     * failure under the given label.
     */
    private static Callback<ApiResponse> logged(final String what) {
        return new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Logs for any status, errors included, e.g. "check in PRO: 500".
                Log.i(TAG, what + ": " + response.code());
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Log.e(TAG, what + " failed", t);
            }
        };
    }
}
