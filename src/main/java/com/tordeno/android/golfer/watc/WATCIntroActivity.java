/*
 * Shows a full-screen intro with a title, a message, a background and a logo. Any of these can be
 * overridden through intent extras. The static open method adds only the non-empty strings as
 * extras, and onCreate applies only the extras that are present, so everything else keeps its
 * layout value. The action bar is hidden, the close button takes the app's menu colours, and
 * tapping it finishes the activity.
 */
package com.tordeno.android.golfer.watc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.ProgressDialogActivity;

import java.util.Objects;

public class WATCIntroActivity extends ProgressDialogActivity {

    private static final String TAG = "WATCIntroActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watc_intro);

        ConstraintLayout mainView = findViewById(R.id.watc_intro_main_view);

        ImageView logoImg = findViewById(R.id.watc_intro_logo_image_view);

        CustomTextView watcTitle = findViewById(R.id.watc_intro_title_text_view);
        watcTitle.setTextSizeMultiplierWithCustomFont(FontType.HEAVY, 30f);

        CustomTextView watcMessage = findViewById(R.id.watc_intro_message_text_view);
        watcMessage.setTextSizeMultiplierWithCustomFont(FontType.REGULAR, 22f);

        Button dismissBtn = findViewById(R.id.close_button);

        // getSupportActionBar can return null when the theme has no action bar, so it is hidden
        // only if present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        dismissBtn.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        dismissBtn.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());

        // Finishing returns the user to whichever activity opened the intro.
        dismissBtn.setOnClickListener(view -> finish());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("custom_title")) {
                watcTitle.setText(bundle.getString("custom_title"));
            }

            if (bundle.containsKey("background_image")) {
                // The extra is treated as a drawable name and resolved at runtime. If no drawable
                // has that name, getIdentifier returns 0, and setBackgroundResource(0) removes the
                // background.
                mainView.setBackgroundResource(
                        getResources().getIdentifier(bundle.getString("background_image"), "drawable",
                                getPackageName()));
            }

            if (bundle.containsKey("custom_text")) {
                watcMessage.setText(bundle.getString("custom_text"));
                // Visibility is set only here, so the message view is made visible only when
                // custom text was supplied.
                watcMessage.setVisibility(View.VISIBLE);
            }

            if (bundle.containsKey("club_logo")) {
                // The logo arrives as a file name. Only the part before the first dot is kept, and
                // hyphens become underscores. For example, "club-logo.png" splits to "club-logo"
                // and becomes the drawable name "club_logo".
                String sLogo = Objects.requireNonNull(
                        bundle.getString("club_logo")).split("\\.")[0].replace("-", "_");
                logoImg.setImageResource(getResources().getIdentifier(sLogo, "drawable", getPackageName()));
            }
        }
    }

    public static void open(Context context, String title, String backgroundImg, String customText, String clubLogo) {
        // Does nothing without a context. Every string argument must be non-null because isEmpty
        // is called on it. Empty strings are left out of the intent, so the intro keeps its
        // defaults for those parts.
        if (context == null) return;

        Intent intent = new Intent(context, WATCIntroActivity.class);
        if (!title.isEmpty()) intent.putExtra("custom_title", title);
        if (!backgroundImg.isEmpty()) intent.putExtra("background_image", backgroundImg);
        if (!customText.isEmpty()) intent.putExtra("custom_text", customText);
        if (!clubLogo.isEmpty()) intent.putExtra("club_logo", clubLogo);

        context.startActivity(intent);
    }
}
