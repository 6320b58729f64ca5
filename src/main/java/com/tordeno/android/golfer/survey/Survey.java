package com.tordeno.android.golfer.survey;

/**
 * A survey question waiting for the golfer's answer, as queued by NotificationReceiver (stored
 * with Gson, so the field names are the stored keys).
 */
public class Survey {
    public String surveyId;
    public String surveyText;

    public Survey(String surveyId, String surveyText) {
        this.surveyId = surveyId;
        this.surveyText = surveyText;
    }
}
