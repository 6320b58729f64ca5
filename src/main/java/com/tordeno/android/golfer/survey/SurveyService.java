package com.tordeno.android.golfer.survey;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Like NotificationService, the path starts with "/", so it resolves from the host root of the
 * base URL.
 */
public interface SurveyService {
    @PUT("/golfers/{golferId}/surveys/{surveyId}")
    Call<ResponseBody> answerSurvey(@Path("golferId") String golferId, @Path("surveyId") int surveyId,
                                    @Body SurveyAnswer answer);

    class SurveyAnswer {
        public String answer;

        public SurveyAnswer(String answer) {
            this.answer = answer;
        }
    }
}
