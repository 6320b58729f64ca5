/*
 * Shows a form whose fields are defined by the server, collects the user's answers and posts them
 * back as a multipart request. onCreate calls getForm, which fetches the form. Its callback calls
 * receivedForm, which inflates the layout and fills in the header, and then buildForm, which
 * creates one view per element and gives it the id TEXT_ENTRY_ID_BASE plus the element's index.
 * submitForm and its helpers later find each field again by that same id, so buildForm must run
 * before any submit. The photo flows through onActivityResult, which stores the processed file in
 * mPhotoFile for submitForm to upload.
 */
package com.tordeno.android.golfer.clientforms;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tordeno.android.golfer.MemberService;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.LightMember;
import com.tordeno.android.golfer.groups.MemberListActivity;
import com.tordeno.android.golfer.groups.enums.MemberListMode;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.ApiResponse;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.util.Util;
import com.tordeno.android.widget.MembersSelectView;
import com.tordeno.android.widget.PhotoSelectView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Field views are created at runtime, so the layout file supplies only the header, the title block
 * and an empty container. startProgress and endProgress wrap both the loading and the submitting
 * steps.
 */
public class ClientFormActivity extends ProgressDialogActivity {

    private static final String TAG = ClientFormActivity.class.getCanonicalName();
    /**
     * A field's view id is this base plus the element's index; for example, element i = 2 gets
     * 545348. Lookups compute ids the same way, so ids must stay in step with positions in
     * parsedElements.
     */
    private static final int TEXT_ENTRY_ID_BASE = 545346;
    /**
     * Request codes for startActivityForResult. PHOTO_TAKE goes to Common.launchCamera and
     * PHOTO_SELECT to the gallery picker; onActivityResult compares all three.
     */
    private static final int PHOTO_TAKE = 0;
    private static final int PHOTO_SELECT = 1;
    private static final int MEMBER_SELECT = 198;

    /**
     * Patterns for SimpleDateFormat: a full month name, the day without padding and a four-digit
     * year. The second pattern puts the full weekday name in front, and TIME_FORMAT uses a
     * zero-padded 12-hour clock with an AM/PM marker.
     */
    private static final String DATE_FORMAT = "MMMM d, yyyy";
    private static final String DATE_FORMAT_WITH_DOW = "EEEE, MMMM d, yyyy";
    private static final String TIME_FORMAT = "hh:mm a";

    /**
     * Intent extra keys set by the caller. PROVIDED_VALUES holds '&'-separated prefill values that
     * line up with element positions.
     */
    public static final String FORM_CODE = "form_code";
    public static final String SUBJECT = "subject";
    public static final String UNAVAILABLE_MESSAGE = "unavailable_message";
    public static final String PROVIDED_VALUES = "provided_values";
    public static final String PRESELECTED_PARTY_SIZE = "preselected_party_size";

    /**
     * Result code set when a submission succeeds and a caller waits for a result; FORM_RESPONSE_ID
     * then carries the id from the response body.
     */
    public static final int FORM_SUBMITTED = 101;
    public static final String FORM_RESPONSE_ID = "form_response_id";

    private ScrollView mScrollView;
    private ImageView mHeaderImageView;
    private TextView mTitleTextView;
    private TextView mDetailTextView;
    private LinearLayout mTitleDetailContainerView;
    Resources mResources;
    /**
     * Read during field initialization, before onCreate runs; it may be null, so every use checks
     * it first.
     */
    Typeface mCustomTypeface = ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR);

    private LinearLayout mMasterLinearLayout;

    /**
     * Set once in getForm's callback; all later methods assume it is not null.
     */
    private ClientForm mForm;

    /**
     * Remembers which member picker opened the member list, so onActivityResult updates that view;
     * cleared after the update.
     */
    private MembersSelectView mCurrentActiveMembersSelectView;

    /**
     * Only one photo view is held; if the form has several PHOTO elements, this refers to the last
     * one built.
     */
    private PhotoSelectView mPhotoSelectView;
    /**
     * The processed image to upload; null means no photo. It is set only in onActivityResult and
     * cleared when the view asks for a change.
     */
    private File mPhotoFile;
    /**
     * Path of the file the camera writes to. It is stored before the camera starts so the
     * PHOTO_TAKE result can find the file.
     */
    private String mCurrentPhotoFilePath;

    /**
     * Party size passed in by the caller and handed back unchanged in the result intent.
     */
    private int mPreselectedPartySize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every outcome of getForm and buildForm calls endProgress, so the overlay does not stay
        // up after loading.
        startProgress("Loading form");

        mResources = getResources();
        // getSupportActionBar may return null; the resulting exception is caught and logged
        // instead of ending onCreate.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        // No layout is set here; setContentView waits until a usable form arrives in receivedForm.
        getForm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Context context = this;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Reports this screen by name to analytics each time the activity comes to the foreground.
        firebaseAnalytics.setCurrentScreen(this, "Client Form", null);
    }

    private void getForm() {
        String formCode = getIntent().getExtras().getString(FORM_CODE);
        String unavailableMessage = getIntent().getExtras().getString(UNAVAILABLE_MESSAGE);
        // Defaults to 0 when the caller supplies no party size.
        mPreselectedPartySize = getIntent().getExtras().getInt(PRESELECTED_PARTY_SIZE, 0);
        Retrofit retrofit = Common.getRetrofit(this);
        ClientFormService service = retrofit.create(ClientFormService.class);
        // The server answers with a list; only its first form is used.
        Call<List<ClientForm>> formCall = service.get(Common.getClientID(this), formCode);
        formCall.enqueue(new Callback<List<ClientForm>>() {
            @Override
            public void onResponse(Call<List<ClientForm>> call, Response<List<ClientForm>> response) {
                // A null body or an empty list falls through to onFailure, which shows the same
                // error dialog.
                if(response.body() != null && response.body().size() > 0) {
                    mForm = response.body().get(0);
                    if(mForm != null) {
                        mForm.parseConfig();
                        // For an unavailable form, the caller's message is shown, followed by
                        // nextAvailable after a blank line when that text is present; OK closes
                        // the activity.
                        if(!mForm.available) {
                            endProgress();
                            String message = unavailableMessage;
                            if(mForm.nextAvailable != null && mForm.nextAvailable.length() > 0) {
                                message += "\r\n\r\n" + mForm.nextAvailable;
                            }
                            Common.showAlertDialog(ClientFormActivity.this, "Form Unavailable", message, getString(R.string.ok), () -> ClientFormActivity.this.finish(), null);
                        } else {
                            // Splitting "Ann&&42" gives ["Ann", "", "42"]: element 0 is prefilled,
                            // element 1 is left empty and element 2 gets "42". The default ""
                            // splits to [""], so nothing is prefilled.
                            String providedValues = getIntent().getExtras().getString(PROVIDED_VALUES, "");
                            mForm.providedValues = providedValues.split("&");
                            receivedForm();
                        }
                    } else {
                        endProgress();
                        // Covers a list whose first entry is null; the reply is treated as a load
                        // error.
                        Common.showAlertDialog(ClientFormActivity.this, "Error Loading Form", "We were unable to load the form at this time. We apologize for the inconvenience. Please try again later", getString(R.string.ok), () -> ClientFormActivity.this.finish(), null);                    }
                } else {
                    // An error status or a reply without a form is handled like a failed request.
                    onFailure(call, new Exception("No form in the reply (HTTP " + response.code() + ")"));
                }
            }

            @Override
            public void onFailure(Call<List<ClientForm>> call, Throwable t) {
                endProgress();
                // Closing the dialog finishes the activity, because there is no form to show.
                Common.showAlertDialog(ClientFormActivity.this, "Error Loading Form", "We were unable to load the form at this time. We apologize for the inconvenience. Please try again later", getString(R.string.ok), () -> ClientFormActivity.this.finish(), null);
            }
        });
    }

    private void receivedForm() {
        // The layout is inflated here, so the views that buildForm fills exist before it runs.
        setContentView(R.layout.activity_client_form);

        mScrollView = findViewById(R.id.scrollView);

        mHeaderImageView = findViewById(R.id.imageView);
        mTitleDetailContainerView = findViewById(R.id.titleDetailLinearLayout);
        mTitleTextView = findViewById(R.id.titleTextView);
        mDetailTextView = findViewById(R.id.detailTextView);
        mMasterLinearLayout = findViewById(R.id.masterLinearLayout);

        if(mForm.header != null && !mForm.header.isEmpty()) {
            // A header containing "http" is loaded as a URL with Picasso. Any other value is
            // looked up as a drawable name, and getIdentifier returns 0 when no drawable matches,
            // which leaves the image unchanged.
            if(mForm.header.contains("http")) {
                Picasso.get().load(mForm.header).into(mHeaderImageView);
            } else {
                int headerResource = mResources.getIdentifier(mForm.header, "drawable", getPackageName());
                Log.d(TAG, "header res: " + headerResource);
                if(headerResource != 0) {
                    mHeaderImageView.setImageResource(headerResource);
                }
            }
        }

        String subject = getIntent().getExtras().getString(SUBJECT);
        // A non-empty subject extra takes the place of the form's own name in the title.
        mTitleTextView.setText(subject != null && subject.length() > 0 ? subject : mForm.name);
        if(mCustomTypeface != null) {
            mTitleTextView.setTypeface(mCustomTypeface);
        }
        mTitleTextView.setGravity(mForm.centerFormName == 1 ? Gravity.CENTER : Gravity.LEFT);

        // The first DETAIL element supplies the subtitle, shown as "Title: Detail" or as the title
        // alone. With no DETAIL element, the subtitle view is hidden.
        ClientFormElement detailElement = findDetailElement();
        if(detailElement != null) {
            if(detailElement.getDetail() != null && detailElement.getDetail().length() > 0) {
                mDetailTextView.setText(String.format("%s: %s", detailElement.getTitle(), detailElement.getDetail()));
            } else {
                mDetailTextView.setText(detailElement.getTitle());
            }
            if(mCustomTypeface != null) {
                mDetailTextView.setTypeface(mCustomTypeface);
            }
        } else {
            mDetailTextView.setVisibility(View.GONE);
        }

        // buildForm also ends the loading progress.
        buildForm();

        // Narrows the title block's side margins as the user scrolls down. With startingMargin at
        // 60 px, a scroll of 20 gives 40, a scroll of 100 is clamped to 0, and a negative
        // overscroll is capped at 60. The clamped value is then passed through Util.pxFromDp again
        // and divided by 3.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int downwardScroll = mScrollView.getScrollY();
                int startingMargin = Util.pxFromDp(30, mResources);
                int margin = startingMargin - downwardScroll;
                if(margin > startingMargin) {
                    margin = startingMargin;
                } else if(margin < 0) {
                    margin = 0;
                }
                margin = Util.pxFromDp(margin, mResources);
                margin /= 3;
                // Only MarginLayoutParams can take margins; any other params type leaves the block
                // as it is.
                if (mTitleDetailContainerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mTitleDetailContainerView.getLayoutParams();
                    marginLayoutParams.setMargins(margin, 0, margin, 0);
                    mTitleDetailContainerView.requestLayout();
                }
            }
        });
    }

    private void buildForm() {
        // With no elements, there are no fields and no submit button, but the progress still ends.
        if(mForm.parsedElements.size() > 0) {
            int horizontalSpacing = Util.pxFromDp(15, mResources);
            int verticalSpacing = Util.pxFromDp(12, mResources);

            for(int i = 0; i < mForm.parsedElements.size(); i++) {
                ClientFormElement element = mForm.parsedElements.get(i);
                View view = null;
                // DETAIL and any unlisted type leave view null, so they get no container and no
                // id. The index still advances, which leaves a gap in the id sequence.
                switch(element.getType()) {
                    case PICKER:
                    case EDIT_TEXT_SHORT:
                    case EDIT_TEXT_LONG:
                    case DATE_PICKER:
                    case TIME_PICKER:
                        EditText editText = editTextForFormElement(element, i);
                        view = editText;
                        break;
                    case MEMBERS:
                        // The member picker draws its own title, so the shared label code below
                        // skips MEMBERS.
                        String title = (element.getTitle() != null ? element.getTitle() : "") + (element.getRequired() ? " *" : "");
                        MembersSelectView membersSelectView = new MembersSelectView(this, title, element.getMaxMembers());
                        // The view is recorded before the list opens so that onActivityResult
                        // knows which picker to update.
                        membersSelectView.setMembersSelectViewListener(() -> {
                            mCurrentActiveMembersSelectView = membersSelectView;
                            openMembersList(membersSelectView);
                        });
                        view = membersSelectView;
                        break;
                    case PHOTO:
                        // Each PHOTO element replaces the view held in mPhotoSelectView.
                        mPhotoSelectView = new PhotoSelectView(this);
                        mPhotoSelectView.setListener(new PhotoSelectView.PhotoSelectViewListener() {
                            @Override
                            public void viewRequestedTakePhoto() {
                                // Without camera permission, this tap only asks for it; the camera
                                // does not start on this call.
                                if(ContextCompat.checkSelfPermission(ClientFormActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(ClientFormActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                                } else {
                                    try {
                                        // If the file cannot be created, the IOException is only
                                        // logged and no camera starts.
                                        File photoFile = Common.createImageFile(ClientFormActivity.this);
                                        mCurrentPhotoFilePath = photoFile.getAbsolutePath();
                                        Runnable r = Common.launchCamera(ClientFormActivity.this, photoFile, PHOTO_TAKE);
                                        r.run();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void viewRequestedSelectPhoto() {
                                // Without storage-read permission, this tap only asks for it;
                                // otherwise the gallery picker opens with PHOTO_SELECT.
                                if(ContextCompat.checkSelfPermission(ClientFormActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(ClientFormActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                                } else {
                                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(photoPickerIntent, PHOTO_SELECT);
                                }
                            }

                            @Override
                            public void viewRequestedChange() {
                                // Once cleared, a required photo counts as missing until
                                // onActivityResult processes a new one.
                                mPhotoFile = null;
                            }
                        });
                        view = mPhotoSelectView;
                        break;
                    default:
                        break;
                }

                if(view != null) {
                    // This id is how getStringValueForIndex and focusFieldAfterIndex find the
                    // field later.
                    view.setId(TEXT_ENTRY_ID_BASE + i);

                    LinearLayout containerLayout = new LinearLayout(this);
                    containerLayout.setOrientation(LinearLayout.VERTICAL);

                    // The label reads "Tap to select image" for an untitled photo, and any
                    // required field gets " *" after its text.
                    if(element.getType() != ClientFormElementType.MEMBERS) {
                        TextView titleTextView = new TextView(this);
                        String elementTitle = element.getTitle() != null ? element.getTitle() : "";
                        if(elementTitle.length() == 0 && element.getType() == ClientFormElementType.PHOTO) {
                            elementTitle = "Tap to select image";
                        }
                        if(element.getRequired()) {
                            elementTitle += " *";
                        }
                        titleTextView.setText(elementTitle);
                        titleTextView.setGravity(element.getType() == ClientFormElementType.PHOTO ? Gravity.CENTER : Gravity.LEFT);
                        if(mCustomTypeface != null) {
                            titleTextView.setTypeface(mCustomTypeface);
                        }
                        titleTextView.setTextSize(17);
                        // Opaque black in ARGB form.
                        titleTextView.setTextColor(0xFF000000);
                        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        titleLayoutParams.setMargins(0, 0, 0, verticalSpacing);
                        titleTextView.setLayoutParams(titleLayoutParams);
                        containerLayout.addView(titleTextView);
                    }

                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    containerLayout.addView(view);

                    LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    containerLayoutParams.setMargins(horizontalSpacing, 0, horizontalSpacing, verticalSpacing);
                    mMasterLinearLayout.addView(containerLayout, containerLayoutParams);

                    // Prefill providedValues, if available
                    if(view instanceof EditText && mForm.providedValues != null && mForm.providedValues.length > i && mForm.providedValues[i] != null && mForm.providedValues[i].length() > 0) {
                        ((EditText) view).setText(mForm.providedValues[i]);
                        // A prefilled field's container is hidden, so its value is still submitted
                        // but the user cannot see or edit it. Only EditText fields take prefill
                        // values.
                        containerLayout.setVisibility(View.GONE);
                    }
                }
            }

            // The submit button takes its colors from the app's menu section colors and sits below
            // all fields.
            Button submitButton = new Button(this);
            submitButton.setText("Submit");
            submitButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
            submitButton.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
            submitButton.setTextSize(18);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.pxFromDp(50, mResources));
            buttonLayoutParams.setMargins(horizontalSpacing, 0, horizontalSpacing, 0);
            submitButton.setLayoutParams(buttonLayoutParams);
            if(mCustomTypeface != null) {
                submitButton.setTypeface(mCustomTypeface);
            }
            submitButton.setOnClickListener(view -> submitForm());
            mMasterLinearLayout.addView(submitButton);
        }
        // Runs whether or not any fields were built, ending the progress started in onCreate.
        endProgress();
    }

    private void submitForm() {
        startProgress("Submitting");
        // The check stops at the first missing value, so this flag is false at the start of every
        // pass through the loop.
        Boolean missingRequiredValue = false;
        List<Map<String, String>> formValueMap = new ArrayList<>();
        String notificationBody = "";
        for(int i = 0; i < mForm.parsedElements.size(); i++) {
            ClientFormElement element = mForm.parsedElements.get(i);
            // A photo is only checked against mPhotoFile; it is never added to formValueMap,
            // because the file travels as its own part.
            if(element.getType() == ClientFormElementType.PHOTO) {
                if(element.getRequired() && mPhotoFile == null) {
                    missingRequiredValue = true;
                }
            } else if(element.getType() != ClientFormElementType.DETAIL) {
                String value = getStringValueForIndex(i);
                if(element.getType() == ClientFormElementType.MEMBERS) {
                    // Plain assignment is enough here, because any earlier true value would
                    // already have ended the loop.
                    missingRequiredValue = memberSelectionViewMissingRequirements(i, element);
                } else if(element.getRequired()) {
                    if(value == null || value.length() == 0) {
                        missingRequiredValue = true;
                    }
                }

                // Each entry has display, key and value; for example, "Name" with "Ann" also adds
                // "Name: Ann " plus a blank line to the notification text.
                if(!missingRequiredValue) {
                    Map<String, String> innerMap = new HashMap<>();
                    innerMap.put("display", element.getTitle());
                    innerMap.put("key", element.titleAsKey());
                    innerMap.put("value", value);
                    formValueMap.add(innerMap);
                    notificationBody += String.format("%s: %s \r\n\r\n", element.getTitle(), value);
                }
            }

            // The first missing field ends progress, shows a dialog and stops the loop, so later
            // fields are not checked.
            if(missingRequiredValue) {
                String title = element.getTitle();
                if(title == null || title.length() == 0) {
                    // An untitled field is named "Photo" or "Field" in the message.
                    title = element.getType() == ClientFormElementType.PHOTO ? "Photo" : "Field";
                }

                endProgress();
                String message = String.format("%s is required. Please enter a value and try again.", title);
                if(element.getType() == ClientFormElementType.MEMBERS) {
                    // The minimum shown is at least 1; for example, a required member field with
                    // minMembers 0 asks for 1.
                    message = String.format(getString(R.string.client_form_member_requirement_message), element.getMinMembers() > 0 ? element.getMinMembers() : 1, title);
                }
                Common.showAlertDialog(this, "Required Field", message, getString(R.string.ok), null, null);
                break;
            }
        }

        if(missingRequiredValue) { return; }

        Retrofit retrofit = Common.getRetrofit(this, false);
        ClientFormService service = retrofit.create(ClientFormService.class);
        // Builds JSON shaped as {"form_code": code, "form": [entries in element order]}.
        Map<String, Object> inner = new HashMap<>();
        inner.put(FORM_CODE, getIntent().getExtras().getString(FORM_CODE));
        inner.put("form", formValueMap);
        Gson gson = new Gson();
        String json = gson.toJson(inner);

        // Each text part carries a plain "text" media type. The subject is the form name plus " -
        // New Member Response", and notify falls back to "" when null.
        RequestBody subject = RequestBody.create(MediaType.parse("text"), mForm.name + " - New Member Response");
        RequestBody body = RequestBody.create(MediaType.parse("text"), notificationBody);
        RequestBody formData = RequestBody.create(MediaType.parse("text"), json);
        RequestBody notifyEmails = RequestBody.create(MediaType.parse("text"), mForm.notify != null ? mForm.notify : "");
        MultipartBody.Part imageBody = null;
        // The image part is named "picture" and is added only when a photo was processed;
        // otherwise null is passed.
        if(mPhotoFile != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), mPhotoFile);
            imageBody = MultipartBody.Part.createFormData("picture", mPhotoFile.getName(), requestFile);
        }

        Call<ApiResponse> postCall = service.postWithImage(Common.getClientID(this), subject, notifyEmails, body, formData, imageBody);
        postCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // An error status goes to onFailure with a readable message, and onFailure shows
                // that message to the user.
                if(!response.isSuccessful()) {
                    // An error status is handled like a failed request, with its own message.
                    onFailure(call, new Exception("We were unable to submit the form at this time. Please try again later."));
                    return;
                }

                // Run our completion actions
                Runnable r = () -> {
                    // Completion step: the confirm text is shown, and OK returns the response id
                    // and party size with FORM_SUBMITTED if a caller waits for a result. The
                    // activity finishes in either case.
                    endProgress();
                    Common.showAlertDialog(ClientFormActivity.this, "Thank You", mForm.getConfirm(), getString(R.string.ok), () -> {
                        if(ClientFormActivity.this.getCallingActivity() != null) {
                            Intent returnIntent = new Intent();
                            // The body may be null, in which case no response id is returned.
                            if(response.body() != null) {
                                returnIntent.putExtra(FORM_RESPONSE_ID, response.body().id);
                            }
                            returnIntent.putExtra(PRESELECTED_PARTY_SIZE, mPreselectedPartySize);
                            ClientFormActivity.this.setResult(FORM_SUBMITTED, returnIntent);
                        }
                        ClientFormActivity.this.finish();
                    }, null);
                };

                // Did this form require a group refresh? Check response.body().action
                if(response != null && response.body() != null && response.body().action != null && response.body().action.equalsIgnoreCase("refresh_groups")) {
                    // Refresh member groups, then run completion
                    MemberService memberService = retrofit.create(MemberService.class);
                    // Runs only when the reply's action is "refresh_groups", compared without
                    // regard to case. The completion step runs whether the reload succeeds or
                    // fails, so a failed refresh never blocks the thank-you dialog.
                    Call<HashMap<String, String>> memberGroupsCall = memberService.loadMemberGroups(Common.getMemberID(ClientFormActivity.this));
                    memberGroupsCall.enqueue(new Callback<HashMap<String, String>>() {
                        @Override
                        public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                            r.run();
                        }

                        @Override
                        public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                            r.run();
                        }
                    });
                } else {
                    // Proceed with the completion action
                    r.run();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                endProgress();
                // Shows the throwable's message, which for error statuses is the text set in
                // onResponse above.
                Common.showAlertDialog(ClientFormActivity.this, "Error", t.getLocalizedMessage(), getString(R.string.ok), null, null);
            }
        });
    }

    /**
     * Builds a bordered, padded field with the element's detail as its hint, then sets its
     * behaviour according to the element type.
     */
    private EditText editTextForFormElement(ClientFormElement element, int index) {
        EditText editText = new EditText(this);
        editText.setGravity(Gravity.LEFT | Gravity.TOP);
        editText.setHint(element.getDetail());
        editText.setBackground(mResources.getDrawable(R.drawable.shape_edit_text_border));
        if(mCustomTypeface != null) {
            editText.setTypeface(mCustomTypeface);
        }
        int padding = Util.pxFromDp(10, mResources);
        int paddingVertical = Util.pxFromDp(15, mResources);
        editText.setPadding(padding, paddingVertical, padding, paddingVertical);

        switch(element.getType()) {
            case PICKER:
            case DATE_PICKER:
            case TIME_PICKER:
                // Picker fields can take focus but show no cursor and no soft keyboard. Both a tap
                // and gaining focus open the dialog, so focusFieldAfterIndex landing on a picker
                // opens it right away.
                editText.setClickable(true);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.setCursorVisible(false);
                editText.setShowSoftInputOnFocus(false);
                final int accentColor = ApplicationPS.sharedInstance.getMenuSectionColor();
                final int fontColor = ApplicationPS.sharedInstance.getMenuSectionFontColor();

                if(element.getType() == ClientFormElementType.DATE_PICKER) {
                    DatePickerDialog.OnDateSetListener listener = (DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) -> {
                        Calendar cal = Calendar.getInstance();
                        // monthOfYear is zero-based, as Calendar expects, so it is passed through
                        // unchanged.
                        cal.set(year, monthOfYear, (dayOfMonth));
                        // The day-of-week pattern is used only when the element asks for it.
                        SimpleDateFormat formatter = new SimpleDateFormat(element != null && element.getShowDayOfWeek() ? DATE_FORMAT_WITH_DOW : DATE_FORMAT);
                        editText.setText(formatter.format(cal.getTime()));
                        // Moves focus to the next field, which opens that field's dialog if it is
                        // a picker.
                        focusFieldAfterIndex(index);
                    };
                    editText.setOnClickListener((view) -> { showDatePickerForElement(element, listener, accentColor, fontColor); } );
                    editText.setOnFocusChangeListener((view, hasFocus) -> { if(hasFocus) { showDatePickerForElement(element, listener, accentColor, fontColor); }});
                } else if(element.getType() == ClientFormElementType.TIME_PICKER) {
                    TimePickerDialog.OnTimeSetListener timeListener = (TimePickerDialog view, int hourOfDay, int minute, int second) -> {
                        // Only the hour and minute are set; the date part stays today, and the
                        // formatter shows only the time.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
                        editText.setText(formatter.format(cal.getTime()));
                        focusFieldAfterIndex(index);
                    };
                    editText.setOnClickListener((view) -> { showTimePickerForElement(element, timeListener, accentColor, fontColor); });
                    editText.setOnFocusChangeListener((view, hasFocus) -> { if(hasFocus) { showTimePickerForElement(element, timeListener, accentColor, fontColor); }});
                } else if(element.getType() == ClientFormElementType.PICKER) {
                    editText.setOnClickListener((view) -> { showPickerForElement(element, editText); } );
                    editText.setOnFocusChangeListener((view, hasFocus) -> { if(hasFocus) { showPickerForElement(element, editText); }});
                }

                // The chevron is drawn as a square twice the padding wide at the field's right
                // end, marking it as a picker.
                Drawable chevronDownDrawable = mResources.getDrawable(R.drawable.chevron_down);
                chevronDownDrawable.setBounds(0, 0, padding * 2, padding * 2);
                editText.setCompoundDrawables(null,null,chevronDownDrawable,null);
                break;
            case EDIT_TEXT_SHORT:
                // Short text is held to one line.
                editText.setMaxLines(1);
                editText.setLines(1);
                editText.setSingleLine(true);
                break;
            case EDIT_TEXT_LONG:
                // Long text wraps instead of scrolling sideways and grows up to 10 lines.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setHorizontallyScrolling(false);
                editText.setMaxLines(10);
                break;
            default:
                break;
        }
        return editText;
    }

    /**
     * Focus moves only if the next id belongs to an exact EditText. The members and photo views
     * never receive it, and nothing moves when the next element has no view.
     */
    private void focusFieldAfterIndex(int index) {
        // focus next text field
        View nextView = findViewById(TEXT_ENTRY_ID_BASE + index + 1);
        if(nextView != null && nextView.getClass() == EditText.class) {
            nextView.requestFocus();
        }
    }

    /**
     * Uses the content view's window token to close the keyboard before a dialog opens.
     */
    private void forceHideKeyboard() {
        View view = findViewById(android.R.id.content);
        InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Today is selected at first. The allowed range runs from today plus minLeadDays to today plus
     * maxLeadDays; for example, min 2 and max 30 give today+2, then adding 28 gives today+30,
     * because now already holds the minimum.
     */
    private void showDatePickerForElement(ClientFormElement element, DatePickerDialog.OnDateSetListener listener, int accentColor, int fontColor) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(listener, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.setAccentColor(accentColor);
        dpd.setCancelColor(fontColor);
        dpd.setOkColor(fontColor);
        now.add(Calendar.DAY_OF_MONTH, element.getMinLeadDays());
        dpd.setMinDate(now);
        now.add(Calendar.DAY_OF_MONTH, element.getMaxLeadDays() - element.getMinLeadDays());
        dpd.setMaxDate(now);
        SimpleDateFormat headerFormatter = new SimpleDateFormat(DATE_FORMAT);
        // The title reads the range back from the dialog and shows both ends.
        dpd.setTitle(String.format("%s - %s", headerFormatter.format(dpd.getMinDate().getTime()), headerFormatter.format(dpd.getMaxDate().getTime())));
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);
        forceHideKeyboard();
        dpd.show(this.getSupportFragmentManager(), TAG);
    }

    /**
     * The element's start time is the first selection and the lower bound, its end time is the
     * upper bound, and the clock is 12-hour.
     */
    private void showTimePickerForElement(ClientFormElement element, TimePickerDialog.OnTimeSetListener listener, int accentColor, int fontColor) {
        Calendar now = Calendar.getInstance();
        now.setTime(element.getStartTime());
        Calendar end = Calendar.getInstance();
        end.setTime(element.getEndTime());
        TimePickerDialog tpd = TimePickerDialog.newInstance(listener, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
        tpd.setAccentColor(accentColor);
        tpd.setCancelColor(fontColor);
        tpd.setOkColor(fontColor);
        tpd.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        tpd.setMaxTime(end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND));
        tpd.enableSeconds(false);
        // Hours step by 1 and minutes by the element's interval; seconds are switched off.
        tpd.setTimeInterval(1, element.getInterval());

        SimpleDateFormat headerFormatter = new SimpleDateFormat(TIME_FORMAT);
        tpd.setTitle(String.format("%s - %s", headerFormatter.format(element.getStartTime()), headerFormatter.format(element.getEndTime())));
        tpd.setVersion(TimePickerDialog.Version.VERSION_2);
        forceHideKeyboard();
        tpd.show(this.getSupportFragmentManager(), TAG);
    }

    private void showPickerForElement(ClientFormElement element, EditText editText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(element.getTitle());
        // Picking an option writes it into the field. The field's id minus the base gives back its
        // element index, so focus can move on to the next field.
        builder.setItems(element.getOptions(), (dialog, which) -> {
            editText.setText(element.getOptions()[which]);
            editText.requestFocus(View.FOCUS_DOWN);
            focusFieldAfterIndex(editText.getId() - TEXT_ENTRY_ID_BASE);
        });
        forceHideKeyboard();
        builder.show();
    }

    private void openMembersList(MembersSelectView membersSelectView) {
        // Defaults to 0 when the caller supplies no group id. The current selection and the view's
        // limit are passed to the list.
        int memberGroupId = getIntent().getIntExtra("member_group_id", 0);
        MemberListActivity.openWithSelectedMembers(this, membersSelectView.getSelectedMembers(), null, MemberListMode.ClIENT_FORM, membersSelectView.getSelectionLimit(), memberGroupId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen members replace the active picker's selection, and the reference is then
        // cleared.
        if(requestCode == MEMBER_SELECT) {
            if(resultCode == RESULT_OK && data != null) {
                ArrayList<LightMember> selectedMembers = data.getParcelableArrayListExtra("selected_members");
                if(selectedMembers != null && mCurrentActiveMembersSelectView != null) {
                    mCurrentActiveMembersSelectView.updateSelectedMembers(selectedMembers);
                    mCurrentActiveMembersSelectView = null;
                }
            }
        } else {
            // Any other request code goes down the photo path, but only PHOTO_TAKE and
            // PHOTO_SELECT produce a file.
            File outputFile = null;
            if(requestCode == PHOTO_TAKE) {
                if (resultCode == Activity.RESULT_OK && Common.isStringValid(mCurrentPhotoFilePath)) {
                    outputFile = new File(mCurrentPhotoFilePath);
                }
            } else if(requestCode == PHOTO_SELECT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                try {
                    // The picked content is copied into a new local file so it can be rotated and
                    // uploaded like a camera photo.
                    outputFile = Common.createImageFile(this);
                    Common.saveToFile(this, outputFile, data.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A cancelled request or a failed copy leaves the current photo as it was.
            if (outputFile == null) {
                return;
            }
            String pictureFilePath = outputFile.getAbsolutePath();

            // An unreadable image ends processing without changing mPhotoFile.
            Bitmap myBitmap = BitmapFactory.decodeFile(pictureFilePath, null);
            if(myBitmap == null) {
                return;
            }
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(pictureFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(ei == null) {
                return;
            }

            // Only the three rotation tags turn the image; any other value, such as a mirrored
            // one, leaves it at 0 degrees.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotateDeg = 0;

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateDeg = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateDeg = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateDeg = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotateDeg = 0;
                    break;
            }

            Bitmap rotatedBitmap;
            if (rotateDeg != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateDeg);
                // The image is rotated with filtering; with no rotation, the original bitmap is
                // reused.
                rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
            } else {
                rotatedBitmap = myBitmap;
            }


            FileOutputStream fileOutputStream = null;
            try {
                // The same file is overwritten as JPEG at quality 50, so the uploaded image is
                // upright and recompressed. The streams are closed in finally even if compression
                // throws.
                fileOutputStream = new FileOutputStream(outputFile);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // The file is kept for submitForm, and the view shows the rotated preview.
            mPhotoFile = outputFile;
            mPhotoSelectView.setImage(rotatedBitmap);
        }
    }

    /**
     * Returns the first DETAIL element, or null when there is no form, no elements or no DETAIL.
     */
    private ClientFormElement findDetailElement() {
        if(mForm != null && mForm.parsedElements != null && mForm.parsedElements.size() > 0) {
            for(ClientFormElement element : mForm.parsedElements) {
                if(element.getType() == ClientFormElementType.DETAIL) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Reads a field by its id. An EditText gives its text, a member picker gives "number - name"
     * entries joined by ", \n" (for example "12 - A, \nB" when the second member has no number),
     * and anything else gives null.
     */
    private String getStringValueForIndex(int i) {
        View field = findViewById(TEXT_ENTRY_ID_BASE + i);
        if(field != null && field.getClass() == EditText.class) {
            EditText editText = (EditText) field;
            return editText.getText().toString();
        } else if(field != null && field.getClass() == MembersSelectView.class) {
            MembersSelectView membersSelectView = (MembersSelectView) field;
            ArrayList<LightMember> selectedMembers = membersSelectView.getSelectedMembers();
            StringBuilder stringBuilder = new StringBuilder();
            for(int index = 0; index < membersSelectView.getSelectedMembers().size(); index++) {
                LightMember member = selectedMembers.get(index);
                stringBuilder.append(Common.isStringValid(member.memberNumber) ? member.memberNumber + " - " : "");
                stringBuilder.append(member.fullName());
                if(index < selectedMembers.size() - 1) {
                    stringBuilder.append(", \n");
                }
            }
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * A positive minMembers overrides the required flag. Otherwise, required means at least one
     * member. With neither, or with no member view at that id, nothing is missing.
     */
    private boolean memberSelectionViewMissingRequirements(int index, ClientFormElement element) {
        View field = findViewById(TEXT_ENTRY_ID_BASE + index);
        boolean missing = false;
        if(field != null && field.getClass() == MembersSelectView.class) {
            MembersSelectView membersSelectView = (MembersSelectView) field;
            if(element.getMinMembers() > 0) {
                missing = membersSelectView.getSelectedMembers().size() < element.getMinMembers();
            } else if(element.getRequired()) {
                missing = membersSelectView.getSelectedMembers().size() == 0;
            }
        }
        return missing;
    }
}
