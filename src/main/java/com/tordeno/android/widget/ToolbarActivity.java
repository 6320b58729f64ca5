package com.tordeno.android.widget;

import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;

/**
 * An activity with a basic customized toolbar.
 */
public class ToolbarActivity extends ProgressDialogActivity {

    /**
     * Expects the layout to contain R.id.toolbar, plus R.id.toolbar_title when a title is given.
     * Left and right items are optional views looked up by id.
     */
    private static final String TAG = ToolbarActivity.class.getCanonicalName();

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private ToolbarListener mToolbarListener;
    private int mToolbarItemColor;

    /**
     * Null until the matching setup method finds the view.
     */
    public ImageButton toolbarLeftButtonItem;
    public TextView toolbarRightTextItem;

    /**
     * Sets up a customized toolbar with a nicer UI.
     *
     * It is recommended that the activity or fragment using this toolbar setup implements
     * the ToolbarListener interface.
     *
     * @param title - the title for the toolbar. If null, the title view is left unchanged
     * @param toolbarBackgroundColor - set toolbar background color
     * @param toolbarItemColor - used for the title text color and the left button item tint
     * @param setupToolbarLeftItem - true if you want to setup left item of the toolbar, else
     *                             if false.
     * @param setupToolbarRightItem - same as above
     * @param listener - used to provide callback when interaction with left or right item has occurred
     */
    public void setupToolbar(
            String title,
            int toolbarBackgroundColor,
            int toolbarItemColor,
            boolean setupToolbarLeftItem,
            boolean setupToolbarRightItem,
            ToolbarListener listener) {

        // The listener is stored first because both item setups return early when it is null.
        mToolbarListener = listener;
        mToolbarItemColor = toolbarItemColor;

        // Uses findViewById, so it must run after setContentView. Without a view with id toolbar
        // this throws.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(toolbarBackgroundColor);

        if (title != null) {
            TextView titleTextView = (TextView) findViewById(R.id.toolbar_title);
            titleTextView.setText(title);
            titleTextView.setTextColor(toolbarItemColor);
            titleTextView.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        }
        setSupportActionBar(mToolbar);

        if (setupToolbarLeftItem) {
            setupToolbarLeftItem();
        }

        if (setupToolbarRightItem) {
            // Passes null so the right item keeps the text from the layout.
            setupToolbarRightItem(null);
        }
    }

    public void setupToolbarLeftItem() {

        // Without a listener the button is not looked up and gets no click handler or tint.
        if (mToolbarListener == null) {
            Log.d(TAG, "Cannot set left item when ToolbarListener is null");
            return;
        }

        // Calling this again sets a fresh click handler and the current item color.
        toolbarLeftButtonItem = (ImageButton) findViewById(R.id.toolbar_left_button);
        if (toolbarLeftButtonItem != null) {
            toolbarLeftButtonItem.setOnClickListener(view -> mToolbarListener.onLeftItemClicked());
            toolbarLeftButtonItem.setColorFilter(mToolbarItemColor);
        } else {
            Log.d(TAG, "Set left ImageButton item id as toolbar_left_button in your xml");
        }
    }

    /**
     * This allows you to both initialize and setup the right item view.
     *
     * @param title - the text for the right item. If null, the text is left unchanged
     */
    public void setupToolbarRightItem(String title) {
        // Without a listener the field is not assigned, so toolbarRightTextItem may stay null.
        if (mToolbarListener == null) {
            Log.d(TAG, "Cannot set right item when ToolbarListener is null");
            return;
        }

        toolbarRightTextItem = (TextView) findViewById(R.id.toolbar_right_item);
        if (toolbarRightTextItem != null) {
            if (title != null) {
                toolbarRightTextItem.setText(title);
            }

            toolbarRightTextItem.setOnClickListener(view -> mToolbarListener.onRightItemClicked());
        } else {
            Log.d(TAG, "Set right TextView item id as toolbar_right_item in your xml");
        }
    }

    public interface ToolbarListener {
        void onLeftItemClicked();
        void onRightItemClicked();
    }
}
