/*
 * Shows a membership card full screen. The launching intent's extras choose the card style,
 * background, club logo, barcode kind and text colour, and loadMembership applies them to the
 * views of activity_digitalmembership. onCreate raises the window brightness, hides any action
 * bar, stores the extras in fields and calls loadMembership. loadMembership sets images and
 * colours, starts a progress indicator, asks MemberState to refresh, and then moves views to suit
 * the style name. showMember later fills in the member's name, number, avatar and barcode through
 * encodeAsBitmap and getBarcodeFormat, then ends the indicator.
 */
package com.tordeno.android.golfer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.GIFAccessoryView;
import com.tordeno.android.widget.ProgressDialogActivity;
import com.squareup.picasso.Picasso;

/**
 * Extends ProgressDialogActivity, whose startProgress and endProgress bracket the member lookup.
 * loadMembership starts the indicator and only showMember's callback ends it, so any new path out
 * of that callback must still reach endProgress or the indicator stays up.
 */
public class DigitalMembershipActivity extends ProgressDialogActivity {

    /**
     * Log tag shared by every debug and error line in this class except the bitmap error in
     * encodeAsBitmap.
     */
    static final String TAG = "DigitalMembership";
    /**
     * memberID holds nothing until showMember copies the refreshed member number into it, falling
     * back to "0001". barcodeType is the raw "barcode" extra. When it contains ".png" or ".jp" it
     * is used as a drawable file name; otherwise it is a format name read by getBarcodeFormat.
     */
    String memberID, barcodeType;
    /**
     * Percentage used by setBrightness. 100 maps to a window brightness of 1.0, and any value that
     * would give less than 0.01 is raised to 0.01 there.
     */
    private int brightness = 100;
    /**
     * Raw values of the style, background, club_logo and text_color extras, kept so loadMembership
     * can read them after onCreate. Only cardStyle has a default.
     */
    private String cardStyle, backgroundImg, clubLogo, textColor;
    /**
     * Root RelativeLayout of the card. Restyled views are removed from it and added back; addView
     * throws if a view still has another parent, so those views must be its direct children.
     */
    private RelativeLayout contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // set screen brightness to full
        setBrightness();

        setContentView(R.layout.activity_digitalmembership);

        // Both the platform action bar and the support action bar are checked and hidden,
        // whichever the theme supplies, so the card fills the screen.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Get the bundle
        contentView = findViewById(R.id.activity_digitalmembership_layout);
        // getExtras returns null when the intent carries no extras, so the reads below require the
        // launching screen to attach them.
        Bundle bundle = getIntent().getExtras();

        // Only the style has a fallback: an absent "style" extra gives "style1", which keeps the
        // positions from the XML layout. The other four extras have no default, and loadMembership
        // and showMember call String methods on them, so each must be present.
        cardStyle = bundle.getString("style", "style1");
        backgroundImg = bundle.getString("background");
        clubLogo = bundle.getString("club_logo");
        barcodeType = bundle.getString("barcode");
        textColor = bundle.getString("text_color");

        // Runs after all five fields are set, because loadMembership reads the fields rather than
        // the bundle.
        loadMembership();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on each resume, including a return from the write-settings screen that
        // goToSettings opens.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, "Digital Membership", null /* class override */);
    }

    /**
     * Sets only this window's brightness override, computed as brightness/100. For example, 100
     * gives 1.0 and 50 would give 0.5, while 0 would give 0.0, which the clamp lifts to 0.01. On
     * API 23 (M) and above it also checks Settings.System.canWrite. When the app may not write
     * system settings, it shows a dialog that has goToSettings passed as its callback. The window
     * change is made either way.
     */
    public void setBrightness() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dividing by a float keeps the fraction; brightness / 100 in integer arithmetic would
        // give 0 for every value below 100.
        params.screenBrightness = brightness / (float)100;
        // Clamps the low end to 0.01, so the override never reaches 0.
        if(params.screenBrightness < 0.01f){
            params.screenBrightness = 0.01f;
        }
        // setAttributes pushes the edited values to the window; changing params alone does not
        // apply them.
        window.setAttributes(params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // canWrite exists only from API 23, which is why this check sits behind the version
            // test; on older versions the dialog is never shown.
            if (!Settings.System.canWrite(getApplicationContext())) {
                Common.showAlertDialog(this, "Membership Brightness Permissions", "In order for us to create a better experience, we need your permission to adjust the brightness of the membership card.", "Yes", "No", this::goToSettings, null, null);
            }
        }
    }

    /**
     * Opens the system screen where the user grants this package permission to write system
     * settings. The "package:" URI selects this app's own entry. FLAG_ACTIVITY_NEW_TASK starts
     * that screen in its own task.
     */
    public void goToSettings() {
        Intent myIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        myIntent.setData(Uri.parse("package:" + getPackageName()));
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }

    /**
     * Runs once, from onCreate. It sets the background and logo images, the text colour and the
     * font, and starts the member refresh. It then adjusts view positions for cardStyle. "style1"
     * and any name not matched below leave the layout as inflated. Each branch edits the views'
     * existing LayoutParams objects, so sizes and rules it does not touch carry over from the XML.
     */
    private void loadMembership() {

        // Setup views
        ImageView backgroundImage = findViewById(R.id.backgroundImage);
        ImageView clubLogoImage = findViewById(R.id.clubLogoImage);
        ImageView memberAvatar = findViewById(R.id.memberAvatar);
        TextView memberNameText =  findViewById(R.id.memberNameText);
        TextView memberNumText =  findViewById(R.id.memberNumText);
        ImageView barcodeImage = findViewById(R.id.barcodeImage);
        // gifClubLogoView is made visible only by the gif styles and by style_acove when the logo
        // is a .gif; otherwise it keeps its XML state.
        GIFAccessoryView gifClubLogoView = findViewById(R.id.gifClubLogoView);

        // Set values
        Common.getMemberID(this);
        Common.getClientID(this);

        // The display's full pixel size is read once here and turned into dp below; monaco2 and
        // style_acove compute their margins from it.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // density comes from the resources, while the pixel size comes from the display; dividing
        // one by the other gives the screen size in dp.
        float density = getResources().getDisplayMetrics().density;

        // Example: a 1080 by 1920 pixel display at density 2.625 gives a dpWidth of about 411.4
        // and a dpHeight of about 731.4.
        float dpWidth = metrics.widthPixels / density;
        Log.d(TAG, "dpWidth: " + dpWidth);
        float dpHeight = metrics.heightPixels / density;
        Log.d(TAG, "dpHeight: " + dpHeight);


        // Any value containing "http" anywhere, including https URLs, is loaded asynchronously by
        // Picasso. Everything else is treated as the name of a drawable resource.
        if (backgroundImg.contains("http")) {
            Picasso.get().load(backgroundImg).into(backgroundImage);

        } else {

            String bgImg = backgroundImg.toString();
            // The text before the first dot is the resource name, so "card_bg.png" becomes
            // "card_bg", and a name without a dot is used whole. getIdentifier returns 0 when no
            // drawable has that name.
            String[] bgImgArray = bgImg.split("\\.");
            bgImg = bgImgArray[0];

            int id = getResources().getIdentifier(bgImg, "drawable", getPackageName());
            backgroundImage.setImageResource(id);

        }

        // The logo follows the same URL-or-drawable rule as the background; the gif styles below
        // cover this image with gifClubLogoView.
        if (clubLogo.contains("http")) {
            Picasso.get().load(clubLogo).into(clubLogoImage);

        } else {
            String logo = clubLogo.toString();
            // Unlike the gif branches, this path does not turn hyphens into underscores, so the
            // file name before the dot must already match the resource name.
            String[] logoArray = logo.split("\\.");
            logo = logoArray[0];

            int id = getResources().getIdentifier(logo, "drawable", getPackageName());
            clubLogoImage.setImageResource(id);
        }

        // White is kept when textColor matches none of the forms below, for example an unknown
        // colour name.
        int colorValue = Color.rgb(255, 255, 255); //default white
        // A comma-separated triple such as "12,34,56" gives Color.rgb(12, 34, 56). Each part must
        // be a bare integer: with spaces, as in "12, 34, 56", Integer.valueOf throws
        // NumberFormatException. Fewer than three parts throws ArrayIndexOutOfBoundsException.
        if (textColor.contains(",")){
            String[] rgbArray = textColor.split(",");
            int red = Integer.valueOf(rgbArray[0]);
            int green = Integer.valueOf(rgbArray[1]);
            int blue = Integer.valueOf(rgbArray[2]);
            colorValue = Color.rgb(red, green, blue);
        } else if (textColor.equalsIgnoreCase("white")){
            colorValue = Color.rgb(255, 255, 255);
        } else if (textColor.equalsIgnoreCase("black")){
            colorValue = Color.rgb(0, 0, 0);
        } else if (textColor.equalsIgnoreCase("darkgray")){
            colorValue = Color.rgb(34, 34, 34);
        } else if (textColor.equalsIgnoreCase("cccgray")){
            colorValue = Color.rgb(58, 58, 58);
        } else if (textColor.equalsIgnoreCase("pthqred")){
            colorValue = Color.rgb(225, 79, 71);
        }

        // Both text lines share one colour and the app's regular custom font from ApplicationPS.
        memberNameText.setTextColor(colorValue);
        memberNameText.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        memberNumText.setTextColor(colorValue);
        memberNumText.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));

        // Get user profile data
        startProgress("Retrieving member data");
        // startProgress is paired with the endProgress at the end of showMember's callback;
        // nothing else in this class ends the indicator. The runnable receives the four views the
        // member data is written into. The style code below sets only positions, sizes, visibility
        // and caps, while showMember sets only contents, so neither overwrites the other.
        MemberState.refresh(this, new DigitalMembershipLoadRunnable(this, this, memberNameText, memberNumText, memberAvatar, barcodeImage));

        // style1 takes no branch and keeps the XML positions; an unrecognised style fails every
        // test below and keeps them too.
        if (!cardStyle.equalsIgnoreCase("style1")) {
            if (cardStyle.equalsIgnoreCase("style2")) {
                // style2 pins the avatar to the parent's right edge with 30 dp top and right
                // margins and moves the logo to the left edge. The logo loses ALIGN_PARENT_END as
                // well as ALIGN_PARENT_RIGHT, because either rule would keep it on the right.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(0,                                    //left
                                convertDPtoPX(30),         //top
                                convertDPtoPX(30),         //right
                                convertDPtoPX(180));       //bottom
                memberAvatar.setLayoutParams(params);
                // Removing and adding back the avatar applies the new params and puts it last
                // among contentView's children, so it is drawn above the others. The removal must
                // come first, because addView throws for a view that still has a parent.
                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);

                params = (RelativeLayout.LayoutParams) clubLogoImage.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(  convertDPtoPX(30),         //left
                                convertDPtoPX(40),         //top
                                convertDPtoPX(0),         //right
                                convertDPtoPX(180));       //bottom
                clubLogoImage.setLayoutParams(params);
                contentView.removeView(clubLogoImage);
                contentView.addView(clubLogoImage, params);

                // The text and barcode views only get new params and are not added back, so their
                // drawing order stays as inflated.
                params = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                params.setMargins(  convertDPtoPX(30),                  //left
                                    convertDPtoPX(180),                 //top
                                    0,                                  //right
                                    0);                                 //bottom
                memberNameText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) memberNumText.getLayoutParams();
                params.setMargins(  0,                                    //left
                                convertDPtoPX(180),                 //top
                                convertDPtoPX(30),                  //right
                                0);                                 //bottom
                memberNumText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                params.setMargins(  0,                                  //left
                                0,                                  //top
                                0,                                  //right
                                convertDPtoPX(30));               //bottom
                barcodeImage.setLayoutParams(params);

            } else if (cardStyle.equalsIgnoreCase("style3")) {
                // style3 uses the same margins as style2 but keeps the XML alignment rules, so the
                // avatar and logo stay on whichever sides the layout gives them.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                params.setMargins(  0,                                    //left
                                convertDPtoPX(30),         //top
                                convertDPtoPX(30),         //right
                                convertDPtoPX(180));       //bottom
                memberAvatar.setLayoutParams(params);
                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);

                params = (RelativeLayout.LayoutParams) clubLogoImage.getLayoutParams();
                params.setMargins(  convertDPtoPX(30),                  //left
                                    convertDPtoPX(40),                 //top
                                    convertDPtoPX(0),                  //right
                                    convertDPtoPX(180));                 //bottom
                clubLogoImage.setLayoutParams(params);
                contentView.removeView(clubLogoImage);
                contentView.addView(clubLogoImage, params);

                params = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                params.setMargins(  convertDPtoPX(30),                  //left
                                    convertDPtoPX(180),                 //top
                                    0,                                  //right
                                    0);                                 //bottom
                memberNameText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) memberNumText.getLayoutParams();
                params.setMargins(  0,                                    //left
                                convertDPtoPX(180),                 //top
                                convertDPtoPX(30),                  //right
                                0);                                 //bottom
                memberNumText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                params.setMargins(  0,                                  //left
                                0,                                  //top
                                0,                                  //right
                                convertDPtoPX(30));               //bottom
                barcodeImage.setLayoutParams(params);

            } else if (cardStyle.equalsIgnoreCase("style4")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                // style4 matches style3 except for a 30 dp left margin on the avatar and a 30 dp
                // right margin on the logo.
                params.setMargins(  convertDPtoPX(30),         //left
                                convertDPtoPX(30),         //top
                                convertDPtoPX(30),         //right
                                convertDPtoPX(180));       //bottom
                memberAvatar.setLayoutParams(params);
                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);

                params = (RelativeLayout.LayoutParams) clubLogoImage.getLayoutParams();
                params.setMargins(  convertDPtoPX(30),         //left
                                    convertDPtoPX(40),         //top
                                    convertDPtoPX(30),         //right
                                    convertDPtoPX(180));      //bottom
                clubLogoImage.setLayoutParams(params);
                contentView.removeView(clubLogoImage);
                contentView.addView(clubLogoImage, params);

                params = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                params.setMargins(  convertDPtoPX(30),                  //left
                                    convertDPtoPX(180),                 //top
                                    0,                                  //right
                                    0);                                 //bottom
                memberNameText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) memberNumText.getLayoutParams();
                params.setMargins(  0,                                    //left
                                convertDPtoPX(180),                 //top
                                convertDPtoPX(30),                  //right
                                0);                                 //bottom
                memberNumText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                params.setMargins(  0,                                  //left
                                0,                                  //top
                                0,                                  //right
                                convertDPtoPX(30));               //bottom
                barcodeImage.setLayoutParams(params);

            } else if (cardStyle.equalsIgnoreCase("style5")) {
                // style5 hides the barcode with INVISIBLE, so it still takes up its space in the
                // layout. Every margin in this branch equals style6's.
                barcodeImage.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                params.setMargins(  convertDPtoPX(55),         //left
                                convertDPtoPX(30),         //top
                                convertDPtoPX(30),         //right
                                convertDPtoPX(180));       //bottom
                memberAvatar.setLayoutParams(params);
                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);

                params = (RelativeLayout.LayoutParams) clubLogoImage.getLayoutParams();
                params.setMargins(  convertDPtoPX(30),         //left
                                    convertDPtoPX(40),         //top
                                    convertDPtoPX(55),         //right
                                    convertDPtoPX(180));      //bottom
                clubLogoImage.setLayoutParams(params);
                contentView.removeView(clubLogoImage);
                contentView.addView(clubLogoImage, params);

                params = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                params.setMargins(  convertDPtoPX(55),                  //left
                                    convertDPtoPX(180),                 //top
                                    0,                                  //right
                                    0);                                 //bottom
                memberNameText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) memberNumText.getLayoutParams();
                params.setMargins(  0,                                    //left
                                convertDPtoPX(180),                 //top
                                convertDPtoPX(55),                  //right
                                0);                                 //bottom
                memberNumText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                params.setMargins(  0,                                  //left
                                0,                                  //top
                                0,                                  //right
                                convertDPtoPX(30));               //bottom
                barcodeImage.setLayoutParams(params);

            } else if (cardStyle.equalsIgnoreCase("style6")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                params.setMargins(  convertDPtoPX(55),         //left
                                convertDPtoPX(30),         //top
                                convertDPtoPX(30),         //right
                                convertDPtoPX(180));       //bottom
                memberAvatar.setLayoutParams(params);
                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);

                params = (RelativeLayout.LayoutParams) clubLogoImage.getLayoutParams();
                params.setMargins(  convertDPtoPX(30),         //left
                                    convertDPtoPX(40),         //top
                                    convertDPtoPX(55),         //right
                                    convertDPtoPX(180));      //bottom
                clubLogoImage.setLayoutParams(params);
                contentView.removeView(clubLogoImage);
                contentView.addView(clubLogoImage, params);

                params = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                params.setMargins(  convertDPtoPX(55),                  //left
                                    convertDPtoPX(180),                 //top
                                    0,                                  //right
                                    0);                                 //bottom
                memberNameText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) memberNumText.getLayoutParams();
                params.setMargins(  0,                                    //left
                                convertDPtoPX(180),                 //top
                                convertDPtoPX(55),                  //right
                                0);                                 //bottom
                memberNumText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                params.setMargins(  0,                                  //left
                                0,                                  //top
                                0,                                  //right
                                convertDPtoPX(30));               //bottom
                barcodeImage.setLayoutParams(params);

            } else if (cardStyle.equalsIgnoreCase("gif_left")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                // gif_left puts the avatar on the right edge as in style2, and shows the club logo
                // with gifClubLogoView on the left instead of clubLogoImage.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(  0,                                    //left
                                convertDPtoPX(30),         //top
                                convertDPtoPX(30),         //right
                                convertDPtoPX(180));       //bottom
                memberAvatar.setLayoutParams(params);
                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);

                // The static image is hidden rather than removed, because its LayoutParams object
                // is reused for the GIF view below.
                clubLogoImage.setVisibility(View.INVISIBLE);

                gifClubLogoView.setVisibility(View.VISIBLE);
                String logoName = clubLogo.toString();
                String[] logoNameArray = logoName.split("\\.");
                logoName = logoNameArray[0];
                // The GIF resource name is the part before the first dot with hyphens turned into
                // underscores, since Android resource names may not contain hyphens;
                // "club-logo.gif" becomes "club_logo".
                logoName = logoName.replace("-", "_");
                int id = getResources().getIdentifier(logoName, "drawable", this.getPackageName());
                gifClubLogoView.setGifImageResource(id);

                gifClubLogoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                // This is clubLogoImage's own params object, moved to the left edge and then given
                // to gifClubLogoView. The hidden image and the GIF view therefore share one
                // instance, and a later change to either view's params changes both.
                params = (RelativeLayout.LayoutParams) clubLogoImage.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(  convertDPtoPX(30),         //left
                                    convertDPtoPX(40),         //top
                                    convertDPtoPX(0),         //right
                                    convertDPtoPX(180));      //bottom
                gifClubLogoView.setLayoutParams(params);
                contentView.removeView(gifClubLogoView);
                contentView.addView(gifClubLogoView, params);

                params = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                params.setMargins(  convertDPtoPX(55),                  //left
                                    convertDPtoPX(180),                 //top
                                    0,                                  //right
                                    0);                                 //bottom
                memberNameText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) memberNumText.getLayoutParams();
                params.setMargins(  0,                                    //left
                                convertDPtoPX(180),                 //top
                                convertDPtoPX(55),                  //right
                                0);                                 //bottom
                memberNumText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                params.setMargins(  0,                                  //left
                                0,                                  //top
                                0,                                  //right
                                convertDPtoPX(30));               //bottom
                barcodeImage.setLayoutParams(params);

            } else if (cardStyle.equalsIgnoreCase("gif_right")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                // gif_right keeps the GIF view's own params and XML rules and only sets margins.
                // The avatar gets 55 dp left and 40 dp right, and the GIF gets 40 dp left and 55
                // dp right, both 40 dp from the top.
                params.setMargins(  convertDPtoPX(55),         //left
                                    convertDPtoPX(30),         //top
                                    convertDPtoPX(40),         //right
                                    convertDPtoPX(180));       //bottom
                memberAvatar.setLayoutParams(params);
                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);


                clubLogoImage.setVisibility(View.INVISIBLE);

                gifClubLogoView.setVisibility(View.VISIBLE);
                String logoName = clubLogo.toString();
                String[] logoNameArray = logoName.split("\\.");
                logoName = logoNameArray[0];
                logoName = logoName.replace("-", "_");
                int id = getResources().getIdentifier(logoName, "drawable", this.getPackageName());
                gifClubLogoView.setGifImageResource(id);

                gifClubLogoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                params = (RelativeLayout.LayoutParams) gifClubLogoView.getLayoutParams();
                params.setMargins(  convertDPtoPX(40),         //left
                        convertDPtoPX(40),         //top
                        convertDPtoPX(55),         //right
                        convertDPtoPX(180));       //bottom
                gifClubLogoView.setLayoutParams(params);
                contentView.removeView(gifClubLogoView);
                contentView.addView(gifClubLogoView, params);

                params = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                params.setMargins(  convertDPtoPX(55),                  //left
                        convertDPtoPX(180),                 //top
                        0,                                  //right
                        0);                                 //bottom
                memberNameText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) memberNumText.getLayoutParams();
                params.setMargins(  0,                                    //left
                        convertDPtoPX(180),                 //top
                        convertDPtoPX(55),                  //right
                        0);                                 //bottom
                memberNumText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                params.setMargins(  0,                                  //left
                        0,                                  //top
                        0,                                  //right
                        convertDPtoPX(30));               //bottom
                barcodeImage.setLayoutParams(params);

            } else if (cardStyle.equalsIgnoreCase("style_ccc")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                // style_ccc drops the outer margin on the avatar's right and the logo's left,
                // shows both text lines in capitals, and puts the barcode 55 dp above the bottom.
                params.setMargins(  convertDPtoPX(55),         //left
                        convertDPtoPX(30),         //top
                        0,                              //right
                        convertDPtoPX(180));       //bottom
                memberAvatar.setLayoutParams(params);
                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);

                params = (RelativeLayout.LayoutParams) clubLogoImage.getLayoutParams();
                params.setMargins(  0,                          //left
                                    convertDPtoPX(40),     //top
                                    convertDPtoPX(55),          //right
                                    convertDPtoPX(180));       //bottom
                clubLogoImage.setLayoutParams(params);
                contentView.removeView(clubLogoImage);
                contentView.addView(clubLogoImage, params);

                params = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                params.setMargins(  convertDPtoPX(55),         //left
                        convertDPtoPX(180),        //top
                        0,                              //right
                        0);     //bottom
                memberNameText.setLayoutParams(params);
                // setAllCaps changes only how text is displayed, so the name that showMember sets
                // later is shown in capitals too, whichever call runs first.
                memberNameText.setAllCaps(true);

                params = (RelativeLayout.LayoutParams) memberNumText.getLayoutParams();
                params.setMargins(  0,                                    //left
                        convertDPtoPX(180),                  //top
                        convertDPtoPX(55),         //right
                        0);                              //bottom
                memberNumText.setLayoutParams(params);
                memberNumText.setAllCaps(true);

                params = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                params.setMargins(  0,                          //left
                                    0,                          //top
                                    0,                          //right
                                    convertDPtoPX(55));      //bottom
                barcodeImage.setLayoutParams(params);

            } else if (cardStyle.equalsIgnoreCase("style_mt")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                // style_mt and monaco3 set identical values: style6's margins, with the logo 45 dp
                // from the top and the barcode 25 dp from the bottom.
                params.setMargins(  convertDPtoPX(55),         //left
                        convertDPtoPX(30),         //top
                        convertDPtoPX(30),         //right
                        convertDPtoPX(180));       //bottom
                memberAvatar.setLayoutParams(params);
                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);

                params = (RelativeLayout.LayoutParams) clubLogoImage.getLayoutParams();
                params.setMargins(  convertDPtoPX(30),         //left
                        convertDPtoPX(45),         //top
                        convertDPtoPX(55),         //right
                        convertDPtoPX(180));      //bottom
                clubLogoImage.setLayoutParams(params);
                contentView.removeView(clubLogoImage);
                contentView.addView(clubLogoImage, params);

                params = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                params.setMargins(  convertDPtoPX(55),         //left
                        convertDPtoPX(180),                 //top
                        0,                                  //right
                        0);                                 //bottom
                memberNameText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) memberNumText.getLayoutParams();
                params.setMargins(  0,                                    //left
                        convertDPtoPX(180),                 //top
                        convertDPtoPX(55),                  //right
                        0);                                 //bottom
                memberNumText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                params.setMargins(  0,                                  //left
                        0,                                  //top
                        0,                                  //right
                        convertDPtoPX(25));               //bottom
                barcodeImage.setLayoutParams(params);

            } else if (cardStyle.equalsIgnoreCase("monaco1")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                // monaco1 keeps only the avatar, logo and name. The avatar is 30 dp from the top,
                // the logo is 180 dp from the top and 30 dp from the bottom, and the name is 100
                // dp down with no left margin.
                params.setMargins(  convertDPtoPX(0),         //left
                        convertDPtoPX(30),         //top
                        convertDPtoPX(0),         //right
                        convertDPtoPX(180));       //bottom
                memberAvatar.setLayoutParams(params);

                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);

                params = (RelativeLayout.LayoutParams) clubLogoImage.getLayoutParams();
                params.setMargins(  convertDPtoPX(0),         //left
                        convertDPtoPX(180),         //top
                        convertDPtoPX(0),         //right
                        convertDPtoPX(30));      //bottom
                clubLogoImage.setLayoutParams(params);

                contentView.removeView(clubLogoImage);
                contentView.addView(clubLogoImage, params);

                params = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                params.setMargins(  convertDPtoPX(0),         //left
                        convertDPtoPX(100),                 //top
                        0,                                  //right
                        0);                                 //bottom
                memberNameText.setLayoutParams(params);

                // The number and barcode views are taken out of the hierarchy rather than hidden,
                // so they take no space; showMember still writes into these detached views
                // afterwards.
                contentView.removeView(memberNumText);
                contentView.removeView(barcodeImage);

            } else if (cardStyle.equalsIgnoreCase("monaco2")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                Log.d(TAG, "avatarWidth: " + params.width);
                // monaco2 makes the avatar 200 dp square and centres it. In convertDPtoPX((int)
                // dpWidth/2) the cast binds before the division, so 411.4 becomes 411 and then
                // 205. At density 2 with dpWidth 400 and dpHeight 800, the avatar is 400 px wide.
                // That gives a left margin of 400 - 200 = 200 px, a top margin of 800 - 200 = 600
                // px and a bottom margin of 800 - 400 = 400 px.
                params.height = convertDPtoPX(200);
                params.width = convertDPtoPX(200);
                params.setMargins(  convertDPtoPX((int) dpWidth/2)-(params.width/2),         //left
                        convertDPtoPX((int) dpHeight/2)-(params.height/2),         //top
                        convertDPtoPX(0),         //right
                        convertDPtoPX((int) dpHeight/2)-(params.height));       //bottom
                Log.d(TAG, "math check: " + (float) (convertDPtoPX((int) dpHeight/2)-(params.height/2)));
                memberAvatar.setLayoutParams(params);

                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);
                // Saved before params is reused, because the name width below is derived from the
                // avatar's size.
                int avatarWidth = params.width;

                params = (RelativeLayout.LayoutParams) clubLogoImage.getLayoutParams();
                // The logo is 180 dp square, 180 dp from the left, and centred vertically by the
                // same half-height formula as the avatar. At density 2 with dpHeight 800, its top
                // is 800 - 180 = 620 px.
                params.height = convertDPtoPX(180);
                params.width = convertDPtoPX(180);
                params.setMargins(  convertDPtoPX(180),         //left
                        convertDPtoPX((int) dpHeight/2)-(params.height/2),         //top
                        convertDPtoPX(60),         //right
                        convertDPtoPX(0));      //bottom
                clubLogoImage.setLayoutParams(params);

                contentView.removeView(clubLogoImage);
                contentView.addView(clubLogoImage, params);

                // setTextSize with a bare number uses sp, so 26 scales with the user's font-size
                // setting.
                memberNameText.setTextSize(26);
                params = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                // The name takes the space left of the avatar less 50 dp. At density 2 with
                // dpWidth 400 this is 400 - 200 - 100 = 100 px. Its height is 30 dp, or 60 px,
                // which with dpHeight 800 gives a top of 800 - 30 = 770 px and a bottom of 800 -
                // 120 = 680 px. The right margin of 180 is in pixels, not passed through
                // convertDPtoPX.
                params.width = convertDPtoPX((int) dpWidth/2)-(avatarWidth/2) - convertDPtoPX(50);
                params.height = convertDPtoPX(30);
                Log.d(TAG, "name height: " + params.height);
                params.setMargins(  convertDPtoPX(50),                  //left
                        convertDPtoPX((int) dpHeight/2)-(params.height/2),                 //top
                        180,                                  //right
                        convertDPtoPX((int) dpHeight/2)-(params.height*2));                                 //bottom
                memberNameText.setLayoutParams(params);
                memberNameText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                contentView.removeView(memberNumText);
                contentView.removeView(barcodeImage);

            } else if (cardStyle.equalsIgnoreCase("monaco3")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                params.setMargins(  convertDPtoPX(55),         //left
                        convertDPtoPX(30),         //top
                        convertDPtoPX(30),         //right
                        convertDPtoPX(180));       //bottom
                memberAvatar.setLayoutParams(params);
                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);

                params = (RelativeLayout.LayoutParams) clubLogoImage.getLayoutParams();
                params.setMargins(  convertDPtoPX(30),         //left
                        convertDPtoPX(45),         //top
                        convertDPtoPX(55),         //right
                        convertDPtoPX(180));      //bottom
                clubLogoImage.setLayoutParams(params);
                contentView.removeView(clubLogoImage);
                contentView.addView(clubLogoImage, params);

                params = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                params.setMargins(  convertDPtoPX(55),         //left
                        convertDPtoPX(180),                 //top
                        0,                                  //right
                        0);                                 //bottom
                memberNameText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) memberNumText.getLayoutParams();
                params.setMargins(  0,                                    //left
                        convertDPtoPX(180),                 //top
                        convertDPtoPX(55),                  //right
                        0);                                 //bottom
                memberNumText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                params.setMargins(  0,                                  //left
                        0,                                  //top
                        0,                                  //right
                        convertDPtoPX(25));               //bottom
                barcodeImage.setLayoutParams(params);

            } else if (cardStyle.equalsIgnoreCase("style_acove")) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                // style_acove pins a 225 dp avatar to the right and end edges. Its left margin is
                // half the screen width and its top sits 165 dp above the screen's vertical
                // middle. The cast binds before the division, so dpHeight 800 gives 800/2 - 165 =
                // 235 dp, or 470 px at density 2, and dpWidth 400 gives a 200 dp left margin.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                params.height = convertDPtoPX(225);
                params.width = convertDPtoPX(225);
                params.setMargins(  convertDPtoPX((int) dpWidth/2),                                    //left
                        convertDPtoPX((int) dpHeight/2-165),         //top
                        convertDPtoPX(25),                                    //right
                        0);                                                 //bottom
                memberAvatar.setLayoutParams(params);
                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);

                RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) clubLogoImage.getLayoutParams();
                // logoLeft is half of the width left over after 290 dp, in dp: dpWidth 400 gives
                // (400 - 290) / 2 = 55. The left margin subtracts half of logoParams.width as it
                // is before the width becomes 180 dp a few lines down, so reordering those lines
                // would change this margin.
                int logoLeft = (int)(dpWidth-290)/2;
                logoParams.setMargins(convertDPtoPX(logoLeft)-(logoParams.width/2),                                                                               //left
                        convertDPtoPX(-10),                //top
                        0,
                        convertDPtoPX(0));

                // Right and end alignment are dropped so that the margins above position the logo.
                // The -10 dp top margin, -20 px at density 2, shifts it upward.
                logoParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                logoParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                logoParams.addRule(RelativeLayout.ALIGN_LEFT);
                logoParams.addRule(RelativeLayout.ALIGN_TOP);
                logoParams.height = convertDPtoPX(180);
                logoParams.width = convertDPtoPX(180);

                // A logo name containing ".gif" is shown by gifClubLogoView with this same params
                // object, so it takes exactly the position computed above. Any other logo stays in
                // clubLogoImage, which is added back so it draws on top.
                if (clubLogo.contains(".gif")) {
                    clubLogoImage.setVisibility(View.INVISIBLE);
                    gifClubLogoView.setVisibility(View.VISIBLE);
                    String logoName = clubLogo.toString();
                    String[] logoNameArray = logoName.split("\\.");
                    logoName = logoNameArray[0];
                    logoName = logoName.replace("-", "_");
                    int id = getResources().getIdentifier(logoName, "drawable", this.getPackageName());
                    gifClubLogoView.setGifImageResource(id);

                    gifClubLogoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                    gifClubLogoView.setLayoutParams(logoParams);
                    contentView.removeView(gifClubLogoView);
                    contentView.addView(gifClubLogoView, logoParams);
                } else {
                    clubLogoImage.setLayoutParams(logoParams);
                    contentView.removeView(clubLogoImage);
                    contentView.addView(clubLogoImage, logoParams);
                }

                // member name
                memberNameText.setTextSize(26);
                // The name box is 240 dp wide and 90 dp tall, centred on logoLeft by subtracting
                // half its width in pixels. At density 2 with logoLeft 55, left = 110 - 240 = -130
                // px. Its top is 120 dp below the logo's top: -20 + 240 = 220 px.
                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                nameParams.width = convertDPtoPX(240);
                nameParams.height = convertDPtoPX(90);
                nameParams.setMargins(  convertDPtoPX(logoLeft)-(nameParams.width/2),                               //left
                                        logoParams.topMargin + convertDPtoPX(120),                                  //top
                                        180,                                                                        //right
                                        0);                                                                         //bottom
                memberNameText.setLayoutParams(nameParams);
                memberNameText.setGravity(Gravity.CENTER);

                memberNumText.setTextSize(26);
                RelativeLayout.LayoutParams numParams = (RelativeLayout.LayoutParams) memberNumText.getLayoutParams();
                // The number drops its XML vertical centring and right/end alignment and is
                // stacked directly under the name, at the name's top plus its height: 220 + 180 =
                // 400 px in the example above. Its left margin uses the name's width, and both
                // boxes are 240 dp wide, so they line up.
                numParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                numParams.removeRule(RelativeLayout.ALIGN_RIGHT);
                numParams.removeRule(RelativeLayout.ALIGN_END);
                numParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                numParams.addRule(RelativeLayout.ALIGN_LEFT);
                numParams.addRule(RelativeLayout.ALIGN_TOP);
                numParams.addRule(RelativeLayout.ALIGN_BASELINE);
                numParams.width = convertDPtoPX(240);
                numParams.height = convertDPtoPX(30);
                // params still refers to the avatar's LayoutParams here, so the right margin is
                // the avatar width plus 145 dp: 450 + 290 = 740 px at density 2. The bottom margin
                // of 80 is in pixels.
                numParams.setMargins(   convertDPtoPX(logoLeft)-(nameParams.width/2),           //left
                                        nameParams.topMargin + nameParams.height,               //top
                                        params.width + convertDPtoPX(145),                      //right
                                        80);                                                    //bottom
                memberNumText.setLayoutParams(numParams);
                memberNumText.setGravity(Gravity.CENTER);

                // Barcode layout
                params = (RelativeLayout.LayoutParams) barcodeImage.getLayoutParams();
                // params must point at the barcode's LayoutParams only after the number's margins
                // are set, because those margins read the avatar width through params.
                params.setMargins(  0,                                  //left
                        0,                                  //top
                        0,                                  //right
                        convertDPtoPX(20));               //bottom
                barcodeImage.setLayoutParams(params);

            } else if (cardStyle.equalsIgnoreCase("style_marine")) {
                barcodeImage.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberAvatar.getLayoutParams();
                params.setMargins(  convertDPtoPX(55),         //left
                                    convertDPtoPX(30),         //top
                                    convertDPtoPX(30),         //right
                                    convertDPtoPX(180));       //bottom
                memberAvatar.setLayoutParams(params);
                contentView.removeView(memberAvatar);
                contentView.addView(memberAvatar, params);

                params = (RelativeLayout.LayoutParams) clubLogoImage.getLayoutParams();
                params.setMargins(  convertDPtoPX(30),         //left
                                    convertDPtoPX(40),         //top
                                    convertDPtoPX(55),         //right
                                    convertDPtoPX(180));      //bottom
                clubLogoImage.setLayoutParams(params);
                contentView.removeView(clubLogoImage);
                contentView.addView(clubLogoImage, params);

                params = (RelativeLayout.LayoutParams) memberNameText.getLayoutParams();
                params.setMargins(  convertDPtoPX(200),                  //left
                                    convertDPtoPX(50),                 //top
                                    0,                                  //right
                                    0);                                 //bottom
                memberNameText.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) memberNumText.getLayoutParams();
                // Swapping ALIGN_PARENT_RIGHT for ALIGN_PARENT_LEFT makes the number's 200 dp left
                // margin measure from the left edge, the same as the name's.
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(  convertDPtoPX(200),                                    //left
                                    convertDPtoPX(85),                 //top
                                    convertDPtoPX(0),                                    //right
                                    0);                                 //bottom
                memberNumText.setLayoutParams(params);
            }
        }
    }

    /**
     * Shows the refreshed member on the card: name, number, avatar and barcode (run by
     * DigitalMembershipLoadRunnable once MemberState has been refreshed).
     */
    void showMember(DigitalMembershipActivity target, TextView memberNameText, TextView memberNumText, ImageView memberAvatar, ImageView barcodeImage) {
            // MemberState.get hands the current member to the runnable through its memberState
            // field, and every view update happens inside run.
            MemberState.get(this, new MemberState.MemberStateRunnable() {
                public void run() {
                    // When memberState is null no view changes, but the progress indicator is
                    // still ended at the end of run.
                    if (memberState != null) {

                        // The name is the first and last name with one space between;
                        // String.format writes a null part as the text "null".
                        memberNameText.setText(String.format("%s %s", memberState.firstName, memberState.lastName));

                        // The field is written rather than a local, so the barcode code below and
                        // any later reader of memberID see the same number.
                        memberID = memberState.memberNumber;

                        // When Common.isStringValid rejects the number, memberID becomes "0001"
                        // and the number line is left blank. A barcode for "0001" is still drawn,
                        // even though no number is shown.
                        if (Common.isStringValid(DigitalMembershipActivity.this.memberID)) {
                            memberNumText.setText(memberID);
                        } else {
                            DigitalMembershipActivity.this.memberID = "0001";
                            memberNumText.setText("");
                        }

                        Log.d(TAG, "MemberNumber: " + memberID);

                        // Avatar
                        String avatar = memberState.avatarPath;
                        // avatarPath may hold the literal text "null"; that and a real null both
                        // give the default profile icon. Otherwise Picasso shows the icon as a
                        // placeholder until the image loads.
                        if (avatar != null && !avatar.contentEquals("null")) {
                            Log.d(TAG, "avatarPath: " + avatar);
                            Picasso.get().load(avatar).placeholder(R.drawable.user_profile_icon).into(memberAvatar);
                        } else {
                            memberAvatar.setImageResource(R.drawable.user_profile_icon);
                        }

                        try {
                            // A barcode value containing ".png" or ".jp" (covering .jpg and .jpeg)
                            // names a ready-made drawable; anything else is a format name and the
                            // barcode is generated. The two conditions are exact opposites, so
                            // exactly one of the two blocks runs.
                            if (!barcodeType.toString().contains(".png") && !barcodeType.toString().contains(".jp")) {
                                // encodeAsBitmap sets the bitmap on barcodeImage itself. The
                                // return value only signals success, with null meaning the writer
                                // rejected the content.
                                if (encodeAsBitmap(memberID, memberState.membershipCardFormat, barcodeType, barcodeImage) == null) {
                                    Toast.makeText(DigitalMembershipActivity.this, "Unable to create the membership barcode.", Toast.LENGTH_LONG).show();
                                }
                            }

                            if (barcodeType.toString().contains(".png") || barcodeType.toString().contains(".jp")) {
                                String barcode = barcodeType.toString();
                                String[] barcodeArray = barcode.split("\\.");
                                // Same naming rule as the background: "member_card.png" resolves
                                // to the drawable "member_card".
                                barcode = barcodeArray[0];

                                int id = getResources().getIdentifier(barcode, "drawable", getPackageName());
                                barcodeImage.setImageResource(id);
                            }

                        } catch (WriterException e) {
                            // The exception is printed and a message is shown; the image keeps
                            // whatever it showed before.
                            e.printStackTrace();
                            Toast.makeText(DigitalMembershipActivity.this, "Unable to create the membership barcode.", Toast.LENGTH_LONG).show();
                        }
                    }

                    // Reached on every path through run, including a null member and a failed
                    // barcode.
                    endProgress();
                }
            });
    }

    /**
     * Encodes the member number as a 1D barcode, paints it into an ARGB bitmap at one pixel per
     * matrix cell, and sets it on barcodeImage. WriterException propagates to showMember.
     * IllegalArgumentException, which the writer throws for content the chosen format cannot hold,
     * is logged and turned into a null return.
     */
    Bitmap encodeAsBitmap(String memberID, String qrFormat, String barcodeType, ImageView barcodeImage) throws WriterException {
        BitMatrix result;
        Bitmap bitmap = null;
        try {
            // Uppercased because Code 39, the default format, encodes only uppercase letters;
            // "ab12" becomes "AB12".
            String data = memberID.toUpperCase();

            // A non-empty qrFormat is a template in which "{MEMBER_NUMBER}" is replaced by
            // memberID as passed, without the uppercasing. So "M-{MEMBER_NUMBER}" with "ab12"
            // gives "M-ab12". A template without the placeholder is encoded unchanged.
            if ((qrFormat != null) && (qrFormat.length() > 0)) {
                data = qrFormat.replace("{MEMBER_NUMBER}", memberID);
            }
            MultiFormatWriter writer = new MultiFormatWriter();
            // 360 by 60 is the requested size. The matrix's own width and height are read back
            // below, so the loops cover every cell the writer produced.
            result = writer.encode(data, getBarcodeFormat(barcodeType), 360, 60);
            int w = result.getWidth();
            int h = result.getHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    // Set cells become black pixels and clear cells white, so the bitmap is fully
                    // opaque whatever the card background is.
                    bitmap.setPixel(i, j, result.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            barcodeImage.setImageBitmap(bitmap);
            Log.d(TAG, "Bitmap: " + barcodeImage);
        } catch (IllegalArgumentException iae) {
            Log.e("Bitmap Error", iae.getMessage());
            // Returning null here is what makes showMember show the failure toast.
            return null;
        }
        return bitmap;
    }

    /**
     * Converts dp to whole pixels using the screen density, truncating the float result. At
     * density 2, 30 dp gives 60 px; at density 1.5, 25 dp gives 37.5, cast to 37. Negative input
     * gives negative pixels, which style_acove's -10 dp top margin relies on.
     */
    int convertDPtoPX(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Only "code128", in any letter case, selects Code 128; every other value, including an empty
     * string, falls back to Code 39. A null barcodeType throws NullPointerException here.
     */
    BarcodeFormat getBarcodeFormat(String barcodeType) {
        BarcodeFormat barcodeFormat = BarcodeFormat.CODE_39;

        if (barcodeType.equalsIgnoreCase("code128")) {
            barcodeFormat = BarcodeFormat.CODE_128;
        }
        return barcodeFormat;
    }

}
