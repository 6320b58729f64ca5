package com.tordeno.android.golfer.notification.models;

/**
 * The survey of a notification ("survey_payload"): isCompleted is "1" once answered.
 */
public class NotificationSurvey {
    public String isCompleted;
    public String golferSurveyId;
    public String surveyText;
}
