/*
 * Shows one member directory record on a detail screen and lets the user copy it into the device
 * contacts. start packs the record into an Intent as a Parcelable extra, onCreate unpacks it, and
 * setupUI binds the name, phone, email, avatar and custom field values into the layout, hiding the
 * name, phone and email views and the divider when their values are absent. The avatar bitmap that
 * Picasso loads is kept in a field. onAddContactClicked later compresses it into the
 * contact-insert Intent, so the photo is included only after loading has succeeded.
 */
package com.tordeno.android.golfer.directory.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.directory.adapter.MemberDirectoryRecord;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.widget.CustomTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MemberDirectoryDetailActivity extends AppCompatActivity {

    /**
     * Extra key shared by start and onCreate; the record is stored and read back under this name.
     */
    private static final String MEMBER_KEY = "member_key";

    private static final String TAG = MemberDirectoryDetailActivity.class.getName();

    /**
     * Stays null until onBitmapLoaded runs, and onAddContactClicked attaches a contact photo only
     * when it is set.
     */
    private Bitmap mProfileBitmap;

    /**
     * Kept as a field rather than a local so a strong reference exists during the load; Picasso
     * holds targets weakly, so an unreferenced target could be collected before its callback
     * fires.
     */
    private Target mProfileTarget;

    /**
     * Set in onCreate before setupUI, which dereferences it without a null check, so the activity
     * expects to be launched with a record under MEMBER_KEY.
     */
    private MemberDirectoryRecord mMemberDirectoryRecord;

    /**
     * Container that setupCustomFields fills with one generated TextView per custom field value.
     */
    private LinearLayout mCustomFieldLinearLayout;

    /**
     * A helper method to start this activity.
     * @param context The context to start the activity from.
     * @param record the record to present the details.
     */
    public static void start(Context context, MemberDirectoryRecord record) {
        Intent directoryDetail = new Intent(context, MemberDirectoryDetailActivity.class);
        directoryDetail.putExtra(MEMBER_KEY, record);
        // makeSceneTransitionAnimation needs an Activity, so for any other context the detail
        // screen is not launched at all and only a debug line is logged.
        if (context instanceof Activity) {
            context.startActivity(directoryDetail, ActivityOptions.makeSceneTransitionAnimation((Activity)context).toBundle());
        }
        else{
            Log.d(TAG, "Cannot start activity since context is not an instance of Activity");
        }

    }


    /**
     * Reads the member record from the intent and binds it into the view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Set layout
        setContentView(R.layout.activity_member_directory_detail);

        // Rebuilt through MemberDirectoryRecord.CREATOR; yields null if the intent carries no
        // record under this key.
        mMemberDirectoryRecord = getIntent().getParcelableExtra(MEMBER_KEY);

        // Runs after setContentView and after the record is read, because setupUI looks up views
        // and reads the record.
        setupUI();
    }

    private void setupUI()
    {
        // Init up nav bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.amdd_toolbar);
        toolbar.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        setSupportActionBar(toolbar);

        // Set the title
        final TextView nameText = (TextView)findViewById(R.id.amdd_toolbar_title);
        nameText.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        // With no valid name the toolbar title keeps its layout text; unlike the body name view
        // below, it is not hidden.
        if (Common.isStringValid(mMemberDirectoryRecord.getName()))
        {
            nameText.setText(mMemberDirectoryRecord.getName());
        }

        // Set the back button
        final ImageView backImageView = (ImageView)findViewById(R.id.amdd_toolbar_back);
        backImageView.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        // Set the add contact button
        final ImageView addContactImageView = (ImageView)findViewById(R.id.amdd_add_contact);
        addContactImageView.setColorFilter(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        // Set the avatar image
        final CircleImageView profileImageView = (CircleImageView)findViewById(R.id.amdd_profile_imageview);
        // The avatar loads asynchronously; with no valid path nothing is requested, the image view
        // keeps its layout content and mProfileBitmap stays null.
        if (Common.isStringValid(mMemberDirectoryRecord.avatarPath))
        {
            mProfileTarget = new Target() {
                // Picasso calls this on the main thread, so the view can be updated directly;
                // saving the bitmap lets the add-contact action reuse it without another download.
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Save the bitmap
                    mProfileBitmap = bitmap;

                    // Update the image view
                    profileImageView.setImageBitmap(bitmap);
                }

                // Failures and placeholders are ignored, so a failed load leaves mProfileBitmap
                // null and the contact is created without a photo.
                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) { }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) { }
            };
            Picasso.get().load(mMemberDirectoryRecord.avatarPath).into(mProfileTarget);
        }

        // Set the name
        TextView memberNameText = (TextView) findViewById(R.id.amdd_name_textview);
        // Name, phone and email each use GONE when invalid, so no empty row takes up space in the
        // layout.
        if (Common.isStringValid(mMemberDirectoryRecord.getName()))
        {
            memberNameText.setText(mMemberDirectoryRecord.getName());
        }
        else
        {
            memberNameText.setVisibility(View.GONE);
        }

        // Set the phone
        CustomTextView memberPhoneText = (CustomTextView) findViewById(R.id.amdd_phone_textview);
        if (Common.isStringValid(mMemberDirectoryRecord.phone))
        {
            memberPhoneText.addPhoneNumberLink(mMemberDirectoryRecord.phone);
        }
        else
        {
            memberPhoneText.setVisibility(View.GONE);
        }

        // Set the email
        TextView memberEmailText = (TextView) findViewById(R.id.amdd_email_textview);
        if (Common.isStringValid(mMemberDirectoryRecord.email))
        {
            memberEmailText.setText(mMemberDirectoryRecord.email);
        }
        else
        {
            memberEmailText.setVisibility(View.GONE);
        }


        // Fill the custom fields
        mCustomFieldLinearLayout = (LinearLayout) findViewById(R.id.amdd_custom_field_linearlayout);
        // getCustomFieldValues never returns null and holds only values flagged for details, so an
        // empty list means nothing to show and the divider above the section is hidden too.
        if (mMemberDirectoryRecord.getCustomFieldValues().size() > 0)
        {
            setupCustomFields();
        }
        else
        {
            findViewById(R.id.amdd_divider_view).setVisibility(View.GONE);
        }
    }

    /**
     * Add all the custom fields.
     */
    private void setupCustomFields()
    {
       // Views are appended in the record's custom field order.
       for (String customFieldValue : mMemberDirectoryRecord.getCustomFieldValues())
       {
           addCustomFieldTextView(customFieldValue);
       }
    }

    /**
     * Add an individual custom field text view to the layout.
     * @param customFieldValue The string value of the field.
     */
    private void addCustomFieldTextView(String customFieldValue)
    {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.BLACK);
        textView.setLinkTextColor(getColor(R.color.link));
        // setTextSize(float) reads the value as sp, while setMargins below takes raw pixels, so
        // the 20 is a 20 px bottom gap whatever the screen density.
        textView.setTextSize(15);
        textView.setText(customFieldValue);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, 0, 20);
        textView.setLayoutParams(param);

        // Turns web addresses, email addresses and phone numbers in the current text into
        // clickable links drawn in the link color; it works on the text already set, so it must
        // follow setText.
        Linkify.addLinks(textView, Linkify.ALL);

        mCustomFieldLinearLayout.addView(textView);
    }

    /**
     * Handles when the back button is clicked.
     * @param view the view field.
     */
    public void onBackClicked(View view)
    {
        super.onBackPressed();
    }

    /**
     * Handles when the add contact button is clicked.
     * @param view the view field.
     */
    public void onAddContactClicked(View view)
    {

        // This insert action opens the system's new-contact editor prefilled from the extras
        // below; nothing is saved until the user confirms there.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);

        if (Common.isStringValid(mMemberDirectoryRecord.getName()))
        {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, mMemberDirectoryRecord.getName());
        }

        if (Common.isStringValid(mMemberDirectoryRecord.phone))
        {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, mMemberDirectoryRecord.phone);
        }

        if (Common.isStringValid(mMemberDirectoryRecord.email))
        {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mMemberDirectoryRecord.email);
        }

        // The photo is attached only once the Picasso load has delivered a bitmap; a tap before
        // that creates the contact without a picture.
        if (Common.isStringValid(mMemberDirectoryRecord.avatarPath) && mProfileBitmap != null)
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Recompressed as JPEG at quality 75 so the byte array carried in the Intent stays
            // smaller than a lossless copy.
            mProfileBitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            byte[] bytes = stream.toByteArray();

            ContentValues contentValues = new ContentValues();
            // Each row passed through Insert.DATA names its data kind by MIMETYPE; here a single
            // Photo row carries the JPEG bytes.
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            contentValues.put(ContactsContract.CommonDataKinds.Photo.PHOTO, bytes);
            ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
            arrayList.add(contentValues);
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, arrayList);
        }

        startActivity(intent);
    }
}
