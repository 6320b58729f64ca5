/*
 * Builds two menu buttons from the launching intent's extras. Each button shows its menu's name
 * and is disabled when its enabled flag is false or absent, and each avatar is loaded from a URL
 * or hidden. A click copies that menu's numbered extras under single-menu names into a new intent
 * and starts FBMenuActivity for a result under ORDER_REQUEST. When that activity returns
 * RESULT_OK, this one returns RESULT_OK to its own caller and closes; any other result leaves the
 * member here to pick again.
 */
package com.tordeno.android.golfer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.widget.ProgressDialogActivity;

/**
 * Food and beverage with two menus (FBManager.getFB): the member picks one, which opens
 * FBMenuActivity with that menu's settings. A menu without "menu_N_enabled" has no one to take
 * orders and cannot be picked.
 */
public class FBMainActivity extends ProgressDialogActivity {

    /**
     * Both buttons start FBMenuActivity with this same request code, so onActivityResult cannot
     * tell which menu placed the order.
     */
    static final int ORDER_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_main);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The top bar takes the menu section colour from the app-wide ApplicationPS instance, as
        // FBMenuActivity's top bar does.
        findViewById(R.id.fb_main_top_bar).setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());

        // The menu number chooses the extras keys, "menu_1_*" here and "menu_2_*" below, and the
        // matching button and avatar views are passed in.
        setupMenu(1, findViewById(R.id.fb_menu_1_button), findViewById(R.id.fb_menu_1_avatar));
        setupMenu(2, findViewById(R.id.fb_menu_2_button), findViewById(R.id.fb_menu_2_avatar));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Food and Beverage", null);
    }

    private void setupMenu(int menu, Button button, ImageView avatar) {
        Intent extras = getIntent();
        String name = extras.getStringExtra("menu_" + menu + "_name");
        boolean enabled = extras.getBooleanExtra("menu_" + menu + "_enabled", false);

        // A disabled menu still shows its name, so a menu named Bar reads "Bar (unavailable)"; a
        // missing name is formatted as "null (unavailable)".
        button.setText(enabled ? name : String.format("%s (unavailable)", name));
        button.setEnabled(enabled);
        // The lambda captures the menu number and builds the intent only at click time. A disabled
        // button never receives the click.
        button.setOnClickListener(v -> startActivityForResult(menuIntent(menu), ORDER_REQUEST));

        String avatarUrl = extras.getStringExtra("menu_" + menu + "_avatar");
        // A null or empty avatar URL sets the image to GONE, so it takes no space in the row.
        if (avatarUrl != null && avatarUrl.length() > 0) {
            Picasso.get().load(avatarUrl).into(avatar);
        } else {
            avatar.setVisibility(View.GONE);
        }
    }

    /** The single-menu extras FBMenuActivity reads, taken from this menu's extras. */
    Intent menuIntent(int menu) {
        Intent in = getIntent();
        Intent out = new Intent(this, FBMenuActivity.class);
        // Absent extras are copied as these defaults, -1 for the round and 0.0 for discount and
        // tax, so FBMenuActivity always finds a value under each name.
        out.putExtra("round_id", in.getIntExtra("round_id", -1));
        out.putExtra("discount", in.getDoubleExtra("discount", 0.0));
        out.putExtra("tax", in.getDoubleExtra("tax", 0.0));
        out.putExtra("custom_fb_message", in.getStringExtra("custom_fb_message"));
        out.putExtra("menu_name", in.getStringExtra("menu_" + menu + "_name"));
        out.putExtra("order_options", in.getStringExtra("order_options_" + menu));
        out.putExtra("order_options_label", in.getStringExtra("order_options_label_" + menu));
        out.putExtra("order_options_required", in.getBooleanExtra("order_options_required_" + menu, false));
        out.putExtra("hide_prices", in.getBooleanExtra("menu_" + menu + "_hide_prices", false));
        out.putExtra("currency_locale", in.getStringExtra("currency_locale_" + menu));
        out.putExtra("tipping_enabled", in.getBooleanExtra("tipping_enabled_" + menu, false));
        // The two menus store their service charges under different keys. Menu 1 uses
        // "service_charge_1" and the unnumbered name and type keys, while menu 2 uses keys under
        // "service_charge_menu_2". Both are written under the same single-menu names so
        // FBMenuActivity reads them one way. Here "service_charge_2" is a menu's second charge,
        // not menu 2's charge.
        if (menu == 1) {
            out.putExtra("menu_code", in.getStringExtra("menu_1_code"));
            out.putExtra("service_charge", in.getDoubleExtra("service_charge_1", 0.0));
            out.putExtra("service_charge_name", in.getStringExtra("service_charge_name"));
            out.putExtra("service_charge_type", in.getStringExtra("service_charge_type"));
            out.putExtra("service_charge_2", in.getDoubleExtra("service_charge_2", 0.0));
            out.putExtra("service_charge_name_2", in.getStringExtra("service_charge_name_2"));
            out.putExtra("service_charge_type_2", in.getStringExtra("service_charge_type_2"));
        } else {
            out.putExtra("menu_code", in.getStringExtra("menu_2_code"));
            out.putExtra("service_charge", in.getDoubleExtra("service_charge_menu_2", 0.0));
            out.putExtra("service_charge_name", in.getStringExtra("service_charge_menu_2_name"));
            out.putExtra("service_charge_type", in.getStringExtra("service_charge_menu_2_type"));
            out.putExtra("service_charge_2", in.getDoubleExtra("service_charge_menu_2_2", 0.0));
            out.putExtra("service_charge_name_2", in.getStringExtra("service_charge_menu_2_name_2"));
            out.putExtra("service_charge_type_2", in.getStringExtra("service_charge_menu_2_type_2"));
        }
        return out;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An order placed from either menu ends food and beverage.
        if (requestCode == ORDER_REQUEST && resultCode == RESULT_OK) {
            // The caller sees the same RESULT_OK that FBMenuActivity gives when it is opened
            // directly, so both paths report a placed order alike.
            setResult(RESULT_OK);
            finish();
        }
    }
}
