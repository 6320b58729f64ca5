/*
 * Gives activities a single spinner progress dialog that can be started, replaced and dismissed,
 * and tints the status bar from a shared application color on creation. The dialog is held in one
 * field, so starting a new one dismisses the previous one, and onDestroy dismisses whatever is
 * still showing.
 */
package com.tordeno.android.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tordeno.android.golfer.R;
import com.tordeno.android.location.ApplicationPS;

/**
 * Base activity that contains progress dialog utility functions.
 *
 * IMPORTANT: Remember to call super.onDestroy() from within onDestroy() (if you are overriding it
 * from the subclass that is extending this).
 */
public class ProgressDialogActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public void endProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The toast is shown only when a dialog was actually open; with no dialog, the call does
     * nothing.
     */
    public void endProgressWithToast(Context context, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            Toast.makeText(context,
                    message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // This flag lets the window draw the status bar background, which setStatusBarColor needs
        // in order to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ApplicationPS.sharedInstance.getMenuSectionColor());
    }

    @Override
    protected void onDestroy() {
        endProgress();

        super.onDestroy();
    }

    public void startProgress(String message) {
        startProgress(message, null);
    }
    
    public void startProgress(String message, DialogInterface.OnCancelListener cancelListener) {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(this, R.style.ProgressAlertDialogStyle);
        progressDialog.setMessage(message);
        // Back presses and outside taps can cancel the dialog only when a cancel listener is
        // given; startProgress(message) passes null, so those dialogs stay until endProgress.
        progressDialog.setCancelable(cancelListener != null);

        if (cancelListener != null) {
            progressDialog.setOnCancelListener(cancelListener);
        }

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
}
