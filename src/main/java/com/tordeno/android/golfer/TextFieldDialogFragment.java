/*
 * Shows a modal dialog with a title, an editable text field and two buttons, and reports the
 * user's choice to a listener. setupDialog must run before the view is created, because
 * onViewCreated copies the stored title, message and button titles into the views at that moment;
 * values set later do not reach the screen. The cancel button calls onCancelClicked, and the
 * confirm button calls onConfirmClicked with the field's current text. Neither button dismisses
 * the dialog here, so the listener has to do it.
 */
package com.tordeno.android.golfer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;
import com.tordeno.android.widget.CustomTextView;
import com.tordeno.android.widget.EditTextField;

public class TextFieldDialogFragment extends DialogFragment {
    public interface TextFieldDialogFragmentListener {
        void onCancelClicked(TextFieldDialogFragment dialogFragment);
        void onConfirmClicked(TextFieldDialogFragment dialogFragment, String value);
    }

    /**
     * Set only through setupDialog; while it is null, both buttons do nothing when tapped.
     */
    private TextFieldDialogFragmentListener listener;

    private CustomTextView titleTV;
    private EditTextField textField;
    private Button negativeButton;
    private Button positiveButton;

    /**
     * These are held in plain fields rather than fragment arguments, so a fragment instance the
     * system recreates starts with them unset.
     */
    private String title;
    private String message;
    private String negativeButtonTitle;
    private String positiveButtonTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the window's own title bar; titleTV in the layout shows the title
        // instead.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work_order_task_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (this.getDialog() != null) {
            // Only taps outside the dialog are blocked. getDialog() is null when the fragment is
            // shown as an embedded view rather than as a dialog.
            this.getDialog().setCanceledOnTouchOutside(false);
        }

        titleTV = view.findViewById(R.id.tf_dialog_title);
        titleTV.setText(title);

        textField = view.findViewById(R.id.tf_dialog_message);
        textField.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.REGULAR));
        textField.setText(message);

        negativeButton = view.findViewById(R.id.tf_dialog_negative_button);
        negativeButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        negativeButton.setTextColor(Color.GRAY);
        negativeButton.setText(negativeButtonTitle);
        negativeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancelClicked(TextFieldDialogFragment.this);
            }
        });

        positiveButton = view.findViewById(R.id.tf_dialog_positive_button);
        positiveButton.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        positiveButton.setTextColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        positiveButton.setText(positiveButtonTitle);
        positiveButton.setOnClickListener(v -> {
            if (listener != null) {
                // The text is read at click time, so it includes any edits the user made to the
                // prefilled message.
                listener.onConfirmClicked(TextFieldDialogFragment.this, textField.getText().toString());
            }
        });
    }

    public void setupDialog(String title, String message, String negativeButtonTitle, String positiveButtonTitle, TextFieldDialogFragmentListener listener) {
        this.title = title;
        this.message = message;
        this.negativeButtonTitle = negativeButtonTitle;
        this.positiveButtonTitle = positiveButtonTitle;
        this.listener = listener;
    }
}
