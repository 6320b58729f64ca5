/*
 * Lets the member pick a spot in a session's reservation-resource grid. It reads the
 * ActivitySession (as Gson JSON) and the list position from the intent, then loadSpots fetches the
 * grid; a failed or cell-less reply shows a toast and closes the screen. showSpots sorts the cells
 * by row then column, lays them out as buttons and enables only the free ones. With no free spot
 * and room on the waitlist, it shows the waitlist button instead. A spot tap opens the confirm
 * screen, and the waitlist button opens the waitlist screen. onActivityResult forwards a confirmed
 * booking, closes after a waitlist join, and reloads the grid after any other confirm return.
 */
package com.tordeno.android.golfer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.ProgressDialogActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the member pick a spot of a session's reservation resource. The spots come from the
 * server; a free one opens ActivitySessionConfirmActivity with the spot in the signup, and a
 * booking made there is handed back to the caller ("signup" JSON with the cell identifier, and
 * "position"). When every spot is gone but the waitlist has room, the waitlist is offered
 * through ActivityWaitlistConfirmActivity.
 */
public class SpotPickerActivity extends ProgressDialogActivity {
    public static final String ACTIVITY_SESSION = "activity_session";
    public static final String SESSION_ITEM_POSITION = "session_item_position";
    /**
     * Request codes for the two child screens; onActivityResult tells their replies apart by them.
     */
    private static final int CONFIRM_REQUEST = 1;
    private static final int WAITLIST_REQUEST = 3;

    private ActivitySession mSession;
    /**
     * Defaults to 0 when the extra is missing. It is passed on unchanged to both child screens, so
     * their results can name the caller's row.
     */
    private int mItemPosition;
    private GridLayout mGrid;
    private TextView mMessageView;
    private Button mWaitlistButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_picker);

        mSession = new Gson().fromJson(getIntent().getStringExtra(ACTIVITY_SESSION), ActivitySession.class);
        mItemPosition = getIntent().getIntExtra(SESSION_ITEM_POSITION, 0);

        TextView title = findViewById(R.id.spot_picker_title);
        title.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        title.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        title.setText(mSession.activityName);
        ((TextView) findViewById(R.id.spot_picker_time)).setText(mSession.getStartDateTimeFormatted());
        mGrid = findViewById(R.id.spot_picker_grid);
        mMessageView = findViewById(R.id.spot_picker_message);
        mWaitlistButton = findViewById(R.id.spot_picker_waitlist_button);
        mWaitlistButton.setOnClickListener(v -> openWaitlist());
        findViewById(R.id.spot_picker_cancel_button).setOnClickListener(v -> finish());

        // loadSpots runs here once, and again whenever the confirm screen returns without a
        // booking.
        loadSpots();
    }

    private void loadSpots() {
        startProgress("Loading spots...");
        Common.getRetrofit(this).create(ActivityService.class)
            .fetchSpotPickerData(Common.getMemberID(this), mSession.activityId, mSession.activitySessionId)
            .enqueue(new Callback<SpotPickerData>() {
                @Override
                public void onResponse(Call<SpotPickerData> call, Response<SpotPickerData> response) {
                    endProgress();
                    // A reply without a cells list counts as a failure. An empty list passes and
                    // shows an empty grid with "All spots are taken."
                    if (!response.isSuccessful() || response.body() == null || response.body().cells == null) {
                        Toast.makeText(SpotPickerActivity.this, "Sorry, the spots could not be loaded.", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    showSpots(response.body());
                }

                @Override
                public void onFailure(Call<SpotPickerData> call, Throwable t) {
                    endProgress();
                    Toast.makeText(SpotPickerActivity.this, "Sorry, something went wrong.", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
    }

    private void showSpots(SpotPickerData data) {
        ((TextView) findViewById(R.id.spot_picker_resource)).setText(data.resourceName);
        // A copy is sorted, so the order of data.cells itself is left as received.
        List<SpotPickerData.Cell> cells = new ArrayList<>(data.cells);
        // GridLayout places children in the order they are added, wrapping after the column count,
        // so this sort puts the cells in reading order. For example (1,0), (0,1), (0,0) becomes
        // (0,0), (0,1), (1,0).
        cells.sort(Comparator.<SpotPickerData.Cell>comparingInt(c -> c.rowIndex).thenComparingInt(c -> c.colIndex));

        mGrid.removeAllViews();
        // A column count of 0 or less from the server is treated as one column.
        mGrid.setColumnCount(Math.max(1, data.colCount));
        boolean anyFree = false;
        for (SpotPickerData.Cell cell : cells) {
            Button spot = new Button(this);
            spot.setText(cell.cellIdentifier);
            // Taken spots are still shown, but disabled, so they keep their place in the grid and
            // cannot be tapped.
            spot.setEnabled(cell.available);
            spot.setOnClickListener(v -> openConfirm(cell));
            mGrid.addView(spot);
            anyFree |= cell.available;
        }

        // There is room while the waitlist is enabled and the count is below capacity; for example
        // 4 of 5 has room and 5 of 5 does not.
        boolean waitlistHasRoom = mSession.waitlistEnabled && mSession.waitlistCount < mSession.waitlistCapacity;
        if (anyFree) {
            mMessageView.setText("Choose your spot.");
        } else {
            mMessageView.setText(waitlistHasRoom ? "All spots are taken. You can join the waitlist." : "All spots are taken.");
        }
        // The waitlist is offered only when no spot is free; while any spot is free, the member
        // must pick a spot.
        mWaitlistButton.setVisibility(!anyFree && waitlistHasRoom ? View.VISIBLE : View.GONE);
    }

    /**
     * The signup carries the tapped cell's row, column and identifier, with a party size of 1. The
     * extra keys are the same strings as the constants above.
     */
    private void openConfirm(SpotPickerData.Cell cell) {
        SessionSignup signup = new SessionSignup();
        signup.activityId = mSession.activityId;
        signup.activitySessionId = mSession.activitySessionId;
        signup.rowIndex = cell.rowIndex;
        signup.colIndex = cell.colIndex;
        signup.cellIdentifier = cell.cellIdentifier;
        signup.partySize = 1;

        Intent intent = new Intent(this, ActivitySessionConfirmActivity.class);
        intent.putExtra("activity_session", new Gson().toJson(mSession));
        intent.putExtra("signup", new Gson().toJson(signup));
        intent.putExtra("session_item_position", mItemPosition);
        startActivityForResult(intent, CONFIRM_REQUEST);
    }

    /**
     * A waitlist signup names no cell: only the activity, the session and a party size of 1.
     */
    private void openWaitlist() {
        SessionSignup signup = new SessionSignup();
        signup.activityId = mSession.activityId;
        signup.activitySessionId = mSession.activitySessionId;
        signup.partySize = 1;

        Intent intent = new Intent(this, ActivityWaitlistConfirmActivity.class);
        intent.putExtra("activity_session", new Gson().toJson(mSession));
        intent.putExtra("signup", new Gson().toJson(signup));
        intent.putExtra("session_item_position", mItemPosition);
        startActivityForResult(intent, WAITLIST_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data must be non-null here. An OK reply without data falls through to the last branch
        // and reloads the spots, and a waitlist return that is not OK matches no branch and leaves
        // the grid as it is.
        if (requestCode == CONFIRM_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // The booking goes back to the list with the chosen spot.
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (requestCode == WAITLIST_REQUEST && resultCode == Activity.RESULT_OK) {
            // Not a booking: the list is not told of a signup.
            finish();
        } else if (requestCode == CONFIRM_REQUEST) {
            // The spot may have gone meanwhile: show the spots as they are now.
            loadSpots();
        }
    }
}
