package com.tordeno.android.golfer.diningreservation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tordeno.android.golfer.DialogView;
import com.tordeno.android.golfer.R;
import com.tordeno.android.golfer.support.Club;
import com.tordeno.android.util.LauncherFactory;

import org.robolectric.Robolectric;

/** Test steps shared by the dining, directory, conditions, interest group and location tests. */
public final class Screens {
    private Screens() {
    }

    /** The screen a menu action opens: the intent LauncherFactory starts from the calling screen. */
    public static Intent launch(String title, String action, String... args) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LauncherFactory.CreateLauncher(caller, null, false, title, "", action, args).run();
        return shadowOf(caller).getNextStartedActivity();
    }

    /** Waits for the activity to start another screen and gives its intent. */
    public static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        Club.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the app's alert (Common.showAlertDialog) with this title. */
    public static DialogView awaitDialog(FragmentActivity activity, String title) {
        DialogView[] dialog = new DialogView[1];
        Club.await(() -> {
            dialog[0] = (DialogView) activity.getSupportFragmentManager().findFragmentByTag("dialog_view");
            View view = dialog[0] != null && dialog[0].isAdded() ? dialog[0].getView() : null;
            return view != null && title.contentEquals(((TextView) view.findViewById(R.id.dialog_title)).getText());
        });
        return dialog[0];
    }

    /** Answers the alert with this title: its positive button, or its negative one. */
    public static void answer(FragmentActivity activity, String title, boolean positive) {
        awaitDialog(activity, title).getView()
                .findViewById(positive ? R.id.dialog_positive_button : R.id.dialog_negative_button).performClick();
    }
}
