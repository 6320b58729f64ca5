package com.tordeno.android.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.entities.ExecutableAction;
import com.tordeno.android.location.ApplicationPS;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Builds the side menu from the config's PacesetterMainMenuDetails (menu "main"): one button per
 * entry the member may see, each running its action through LauncherFactory.
 */
public class MenuBuilder {

    /** A new sliding menu holding the named menu; reuse, when given, is filled instead. */
    public static SlidingMenu makeMenu(Activity activity, String menuName, SlidingMenu reuse) {
        SlidingMenu menu = reuse != null ? reuse : new SlidingMenu(activity);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.setMenu(getMenuContentView(activity, menuName, 0));
        return menu;
    }

    /** The menu's content: its entries from the top, the first `skip` of them left out. */
    public static View getMenuContentView(Activity activity, String menuName, int skip) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.parseColor("#263238"));
        ArrayList<ExecutableAction> entries = "main".equals(menuName)
                ? ApplicationPS.getInstance().getMainMenuDetails() : new ArrayList<>();
        for (int i = skip; i < entries.size(); i++) {
            ExecutableAction action = entries.get(i);
            if (action.getTitle() == null || !Common.hasViewPermission(action.getTitle())) continue;
            Button button = new Button(activity);
            button.setText(MenuItem.stripAttributes(action.getTitle()));
            button.setAllCaps(false);
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.TRANSPARENT);
            try {
                button.setOnClickListener(new ButtonListener(activity, MenuItem.CreateFromExecutableAction(action)));
            } catch (JSONException e) {
                continue;
            }
            list.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        return scroll;
    }

    /**
     * Runs a menu item: an inactive item shows the unavailable dialog; otherwise what it requires is
     * asked for first (Common.processViewRequirements), then its action launches and the menu hides.
     */
    public static class ButtonListener implements View.OnClickListener {
        private final Activity activity;
        private final MenuItem item;

        public ButtonListener(Activity activity, MenuItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            if (!Common.isMenuItemActive(item.getTitle())) {
                Common.showFeatureUnavailableDialog(activity);
                return;
            }
            Common.processViewRequirements(activity, item.getLaunchRequirements(), new Common.RequirementsMetListener() {
                @Override
                public void onRequirementsMet() {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("HideMenu"));
                    LauncherFactory.CreateLauncher(activity, view, false, item.getTitle(), item.getSubtitle(), item.getAction(), item.getArgs()).run();
                }

                @Override
                public void onRequirementsNotMet() {
                }
            });
        }
    }
}
