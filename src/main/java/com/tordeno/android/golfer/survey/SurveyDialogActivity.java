/*
 * Shows one survey question, checks that the typed answer is not blank, and sends it through
 * SurveyService.answerSurvey under the signed-in member's ID. The submit button stays off while
 * the request runs. The activity finishes from the Retrofit callback, so the caller gets RESULT_OK
 * or RESULT_ERROR after a send, or RESULT_CANCELED from the cancel button or Back.
 */
package com.tordeno.android.golfer.survey;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tordeno.android.golfer.R;
import com.tordeno.android.util.Common;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the golfer one survey question (extras "survey_id" and "survey_Q") and sends the answer.
 * Ends with RESULT_OK once the server has it, RESULT_ERROR when it could not be sent, and
 * RESULT_CANCELED when dismissed.
 */
public class SurveyDialogActivity extends Activity {
    /** The result NotificationsActivity reads as "could not send". */
    public static final int RESULT_ERROR = 111;

    /**
     * Read from the "survey_id" extra as an int. It is 0 when the extra is absent, and it is still
     * sent that way.
     */
    private int mSurveyId;
    private EditText mAnswerEditText;
    private TextView mErrorTextView;
    private Button mSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_dialog);
        // Touching outside the dialog does not close it, so it ends only through its buttons or
        // Back.
        setFinishOnTouchOutside(false);

        mSurveyId = getIntent().getIntExtra("survey_id", 0);
        String question = getIntent().getStringExtra("survey_Q");

        TextView questionTextView = findViewById(R.id.survey_question_textview);
        questionTextView.setText(question);
        mAnswerEditText = findViewById(R.id.survey_answer_edittext);
        mErrorTextView = findViewById(R.id.survey_error_textview);
        mSubmitButton = findViewById(R.id.survey_submit_button);
        mSubmitButton.setOnClickListener(v -> submit());
        findViewById(R.id.survey_cancel_button).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void submit() {
        // Trimmed so that an answer of only spaces counts as empty. For example, "  " becomes "",
        // which shows the required-answer error and sends no request.
        String answer = mAnswerEditText.getText().toString().trim();
        if (answer.isEmpty()) {
            mErrorTextView.setText(R.string.survey_answer_required);
            mErrorTextView.setVisibility(View.VISIBLE);
            return;
        }
        // Hides an error left over from an earlier empty try.
        mErrorTextView.setVisibility(View.GONE);
        // Nothing turns the button back on, because every reply path finishes the activity, so
        // each open sends at most one answer.
        mSubmitButton.setEnabled(false);
        SurveyService service = Common.getRetrofit(this).create(SurveyService.class);
        service.answerSurvey(Common.getMemberID(this), mSurveyId, new SurveyService.SurveyAnswer(answer))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A reply with a non-2xx status counts as not sent, the same as a network
                        // failure.
                        setResult(response.isSuccessful() ? RESULT_OK : RESULT_ERROR);
                        finish();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        setResult(RESULT_ERROR);
                        finish();
                    }
                });
    }
}
