package com.tordeno.android.golfer.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.newsfeed.adapter.NewsfeedRosterAdapter;
import com.tordeno.android.golfer.newsfeed.data.RosterData;
import com.tordeno.android.golfer.newsfeed.services.NewsfeedService;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class shows the details of a reservation when the reservation details button is clicked. It also allows for
 * viewing the other members participating in the reservation. This is currently set up to be instantiated as part of
 * an Android dialog.
 */
public class ActivitySessionDetailActivity extends AppCompatActivity
{
    /**
     * This is the key for the intent Extra that defines the BookedSession we should
     * be showing the details for.
     */
    public static final String ASD_BOOKED_SESSION = "asd_booked_session";

    /**
     * The BookedSession we are going to display.
     */
    private BookedSession mBookedSession;

    /**
     * This is the CustomTextView that holds the header for the view attendees list of names.
     */
    private CustomTextView mAttendeesHeaderTextView;

    /**
     * This is the CustomTextView that displays the message to the user if the list of attendees
     * is empty.
     */
    private CustomTextView mAttendeesEmptyTextView;;

    /**
     * This is the CustomTextView that holds the header for the details about the BookedSession.
     */
    private CustomTextView mDetailsHeaderTextView;

    /**
     * This is the Button to display the list of attendees in the reservation when clicked.
     */
    private Button mViewAttendeesButton;

    /**
     * This is the ProgressBar that shows the user that the list of attendees is being retrieved.
     */
    private ProgressBar mViewAttendeesProgressBar;

    /**
     * This is the TextView that shows the user the status of this reservation.
     */
    private TextView mStatusTextView;

    /**
     * This is the RecyclerView where we show a list of all the other attendees of the reservation
     * when the user clicks to see them.
     */
    private RecyclerView mAttendeesRecyclerView;

    /**
     * This is the RecyclerView adapter for mAttendeesRecyclerView. We use the social feed roster adapter.
     */
    private NewsfeedRosterAdapter mAttendeesAdapter;

    /**
     * This is the pending request for the roster of attendees, if one has been sent.
     */
    private Call<ArrayList<RosterData>> mRosterDataCall;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // We need to adjust the theme a bit here.
        setTheme(R.style.AppTheme_ASSUDialog);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_session_signup);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Narrows the dialog to 80% of the screen width and keeps the height. For example,
        // a width of 1000 gives 800.
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setLayout(dialogWidth, params.height);

        // Touches outside the dialog do not close it. Only the cancel button does.
        setFinishOnTouchOutside(false);

        // recover the booked session from the intent that got us here.
        mBookedSession = new Gson().fromJson(this.getIntent().getStringExtra(ASD_BOOKED_SESSION), BookedSession.class);

        // Setup the adapter we are going to use for the attendee list.
        mAttendeesAdapter = new NewsfeedRosterAdapter(this, new ArrayList<>());

        // Must run after the adapter is created, because setupUI attaches mAttendeesAdapter to the
        // recycler view.
        setupUI();
    }

    /**
     * This method sets up and initializes all the UI for the dialog.
     */
    private void setupUI()
    {
        // Get a reference to the top container.
        RelativeLayout topContainerLayout = (RelativeLayout)findViewById(R.id.assu_top_container_layout);

        // Set the background color to the menu section color.
        topContainerLayout.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        // Set the other colors and fonts.
        mAttendeesHeaderTextView = (CustomTextView)findViewById(R.id.assu_attendees_textview);
        mAttendeesHeaderTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 14.0F);

        mDetailsHeaderTextView = (CustomTextView)findViewById(R.id.assu_details_textview);
        mDetailsHeaderTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 14.0F);

        mViewAttendeesProgressBar = (ProgressBar)findViewById(R.id.assu_view_attendees_progress_bar);
        // MULTIPLY tints the indeterminate spinner with the menu section color.
        mViewAttendeesProgressBar.getIndeterminateDrawable().setColorFilter(ApplicationPS.sharedInstance.getMenuSectionColor(),
                                                                                                PorterDuff.Mode.MULTIPLY);

        // Set the colors and fonts for the buttons.
        mViewAttendeesButton = (Button)findViewById(R.id.assu_view_attendees_button);
        mViewAttendeesButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        mViewAttendeesButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));

        // only give the user the option to view the attendees if the host of the reservation has
        // allowed that feature.
        if (mBookedSession.attendeesPublic)
        {
            // When attendees are not public, the button keeps whatever visibility the layout gives
            // it.
            mViewAttendeesButton.setVisibility(View.VISIBLE);
        }

        mAttendeesEmptyTextView = (CustomTextView)findViewById(R.id.assu_view_attendees_empty_text_view);
        mAttendeesEmptyTextView.setTextSizeMultiplierWithCustomFont(FontType.BOLD, 16.0F);
        mAttendeesEmptyTextView.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());


        // Set up the recycler view.  We are going to show our attendees in a horizontal scrolling view.
        mAttendeesRecyclerView = (RecyclerView)findViewById(R.id.assu_view_attendees_recycler_view);
        // Horizontal and not reversed, so the first attendee appears at the start of the row.
        mAttendeesRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mAttendeesRecyclerView.setAdapter(mAttendeesAdapter);

        // set the cancel button text color.
        Button cancelButton = (Button)findViewById(R.id.assu_cancel_button);
        cancelButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        // a reservation has already been made, so hide the confirm button
        // and only give the user the cancel option.
        Button confirmButton = (Button)findViewById(R.id.assu_confirm_button);
        confirmButton.setVisibility(View.GONE);

        // set the status text view using a big, bold font.
        mStatusTextView = (TextView)findViewById(R.id.assu_status_textview);
        mStatusTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
        mStatusTextView.setTextSize(16.0F);
        // A waitlisted booking shows the waitlist message in place of the attending message.
        if (mBookedSession.waitlisted)
        {
            updateStatus( "You are on the waitlist. You will receive a notification if a spot comes available.");
        }
        else
        {
            updateStatus( "You are attending");
        }

        // if the user supplied an avatar image for this activity, go ahead
        // and set it up
        final CircleImageView profileImageView = (CircleImageView)findViewById(R.id.assu_profile_imageview);
        // Only a null URL is skipped here. An empty string is still passed to the image loader.
        if (mBookedSession.resourceAvatarUrl != null)
        {
            Common.loadMaskedImage(this, mBookedSession.resourceAvatarUrl, profileImageView);
        }

        final TextView nameTextView = (TextView)findViewById(R.id.assu_name_textview);
        nameTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.BOLD));
        nameTextView.setText(mBookedSession.activityName);

        final TextView timeTextView = (TextView)findViewById(R.id.assu_time_textview);
        timeTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        timeTextView.setText(mBookedSession.getStartDateTimeFormatted());

        final TextView spotTextView = (TextView)findViewById(R.id.assu_spot_textview);

        // A null or empty spot identifier hides the spot field entirely instead of showing a blank
        // line.
        if ((mBookedSession.cellIdentifier != null) && (mBookedSession.cellIdentifier.length() > 0))
        {
            spotTextView.setText(mBookedSession.cellIdentifier);
        }
        else
        {
            spotTextView.setVisibility(View.GONE);
        }

        final TextView hostTextView = (TextView)findViewById(R.id.assu_host_textview);
        hostTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));

        // hide the host field if there is no host name.
        if ((mBookedSession.resourceName != null) && (mBookedSession.resourceName.length() > 0))
        {
            hostTextView.setText(mBookedSession.resourceName);
        }
        else
        {
            hostTextView.setVisibility(View.GONE);
        }

        //populate the description
        TextView activityDescriptionTextView = (TextView) findViewById(R.id.assu_description_textview);
        activityDescriptionTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        activityDescriptionTextView.setText(mBookedSession.activityDescription);

    }

    /**
     * This method updates the status text field.
     *
     * @param status The new status to display.
     */
    private void updateStatus(String status)
    {
        // Each update also makes the field visible, so callers need not do it separately.
        mStatusTextView.setVisibility(View.VISIBLE);
        mStatusTextView.setText(status);
    }

    /**
     * This is the click handler for when the cancel button is clicked.
     *
     * @param view The view that was clicked.
     */
    public void onCancelClicked(View view)
    {
               finish();
    }

    @Override
    protected void onDestroy()
    {
        if (mRosterDataCall != null)
        {
            mRosterDataCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is what's called when the View Attendees button is clicked. It retrieves the list of
     * attendees from the service and displays them if they are available.
     *
     * @param view The view that was clicked.
     */
    public void onViewAttendeesClicked(View view)
    {
        // hide the view button and show the progress bar.
        mViewAttendeesButton.setVisibility(View.GONE);
        // The list and the empty message are hidden along with the button. Only a failure shows
        // the button again.
        mAttendeesRecyclerView.setVisibility(View.GONE);
        mAttendeesEmptyTextView.setVisibility(View.GONE);
        mViewAttendeesProgressBar.setVisibility(View.VISIBLE);

        NewsfeedService rosterService = Common.getRetrofit(this).create(NewsfeedService.class);

        // The roster is looked up by the signed-in member and by this booking's activity and
        // session IDs.
        Call<ArrayList<RosterData>> rosterDataCall = rosterService.getRoster(Common.getMemberID(this),
                mBookedSession.activityId, mBookedSession.activitySessionId);
        mRosterDataCall = rosterDataCall;

        // go ahead and send out the request to get the roster data.
        rosterDataCall.enqueue(new Callback<ArrayList<RosterData>>() {
            @Override
            public void onResponse(Call<ArrayList<RosterData>> call, Response<ArrayList<RosterData>> response) {
                // as soon as this comes back hide the progress bar.
                mViewAttendeesProgressBar.setVisibility(View.GONE);

                // A non-2xx response and a null body are both treated as a failure and only show a
                // toast. An empty list is a success that shows the empty message instead.
                if ((response.isSuccessful()) && (response.body() != null))
                {
                    ArrayList<RosterData> rosterDataList = response.body();

                    if (rosterDataList.size() > 0)
                    {
                        // The attendee and details headers become visible only when there is at
                        // least one attendee to list.
                        mAttendeesAdapter.refresh(rosterDataList);
                        mAttendeesRecyclerView.setVisibility(View.VISIBLE);
                        mAttendeesHeaderTextView.setVisibility(View.VISIBLE);
                        mDetailsHeaderTextView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mAttendeesEmptyTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    Toast.makeText(ActivitySessionDetailActivity.this,
                                    "Sorry, could not retrieve attendees at this time", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ArrayList<RosterData>> call, Throwable t) {
                if (call.isCanceled())
                {
                    return;
                }
                // On a network failure the spinner is hidden and the button shows again for a retry.
                mViewAttendeesProgressBar.setVisibility(View.GONE);
                mViewAttendeesButton.setVisibility(View.VISIBLE);
                Toast toast = Toast.makeText( ActivitySessionDetailActivity.this,
                                "Sorry, could not retrieve attendees at this time", Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
