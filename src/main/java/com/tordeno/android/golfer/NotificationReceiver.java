package com.tordeno.android.golfer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.tordeno.android.golfer.survey.Survey;
import com.tordeno.android.golfer.survey.SurveyDialogActivity;

/**
 * Keeps at most one pending survey in "mypreferences" under SURVEY_NOTIFICATION_KEY; queuing
 * another replaces it.
 */
public class NotificationReceiver {

    public final static String SURVEY_NOTIFICATION_KEY = "survey_notification";
    public static final String TAG = NotificationReceiver.class.getName();

    /**
     * Save survey notification in shared preferences so it can be displayed later
     * @param context of the caller
     * @param survey to be stored
     */
    public static void queueSurveyNotification(Context context, Survey survey) {
        String surveyJson = new Gson().toJson(survey);
        SharedPreferences pref = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        // apply() writes asynchronously and overwrites any survey already queued.
        pref.edit().putString(SURVEY_NOTIFICATION_KEY, surveyJson).apply();
    }

    /**
     * Remove stored surveys
     * @param context of the caller
     */
    public static void clearSurveyNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
        // The notification is cancelled for every caller, but the stored survey is kept when
        // called from LauncherActivity so it can still be shown later.
        if (!(context instanceof LauncherActivity)) {
            SharedPreferences pref = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
            if (pref.contains(SURVEY_NOTIFICATION_KEY)) {
                pref.edit().remove(SURVEY_NOTIFICATION_KEY).apply();
            }
        }
    }

    /**
     * Check for stored surveys and if one is found, open SurveyDialogActivity so it can display
     * @param context of the caller
     */
    public static void handleSurveyNotification(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        if (pref.contains(SURVEY_NOTIFICATION_KEY)) {
            // Bad JSON, a null survey or a non-numeric surveyId is logged and the dialog is
            // skipped.
            try {
                String surveyJson = pref.getString(SURVEY_NOTIFICATION_KEY, "");
                Survey survey = new Gson().fromJson(surveyJson, Survey.class);
                Intent intent = new Intent(context, SurveyDialogActivity.class);
                // surveyId is stored as a string and must parse as an int.
                intent.putExtra("survey_id", Integer.parseInt(survey.surveyId));
                intent.putExtra("survey_Q", survey.surveyText);
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
            // Removed whether or not the dialog opened, so a bad entry is never retried.
            pref.edit().remove(SURVEY_NOTIFICATION_KEY).apply();
        }
    }
}
