/*
 * Shows sign-in fields for a signed site, built from an SSOConfiguration that newInstance stores
 * in the fragment's arguments and onCreate reads back. onViewCreated fills the logo, disclaimer,
 * invalid-credentials text and hints from that configuration, and styles the submit button with
 * the app's shared menu colour and font. The host context must implement the listener interface,
 * or onAttach throws. Submit hands over the trimmed user name and the password as typed, and
 * cancel asks the host to cancel. onDetach clears mListener, so clicks after detaching do nothing.
 */
package com.tordeno.android.golfer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tordeno.android.golfer.entities.SSOConfiguration;
import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.FontType;

/**
 * Asks the member for the user name and password of a signed site (GolferWebView with
 * signed=true). Shows the configured logo and disclaimer, and the "credentials invalid" text when
 * the last stored ones were refused. Both fields are required; the host activity stores what is
 * submitted.
 */
public class SSOCredentialsFragment extends Fragment {

    /**
     * The host receives the user name already trimmed and the password exactly as typed; a submit
     * only reaches it when both are non-empty.
     */
    public interface SSOCredentialsFragmentInteractionListener {
        void onSSOCredentialsSubmit(String username, String password);
        void onRequestedCancel();
    }

    private static final String ARG_SSO_CONFIGURATION = "sso_configuration";

    private SSOConfiguration mSSOConfiguration;
    private SSOCredentialsFragmentInteractionListener mListener;

    public static SSOCredentialsFragment newInstance(SSOConfiguration ssoConfiguration) {
        SSOCredentialsFragment fragment = new SSOCredentialsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SSO_CONFIGURATION, ssoConfiguration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means every later use of mListener can assume the host handles both
        // callbacks.
        if (context instanceof SSOCredentialsFragmentInteractionListener) {
            mListener = (SSOCredentialsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement SSOCredentialsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the click handlers, which check for null, stop calling a detached host.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be made through newInstance: onViewCreated reads mSSOConfiguration
        // without a null check.
        if (getArguments() != null) {
            mSSOConfiguration = getArguments().getParcelable(ARG_SSO_CONFIGURATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sso_credentials, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView logo = view.findViewById(R.id.sso_logo_image);
        TextView disclaimer = view.findViewById(R.id.sso_disclaimer_text);
        TextView error = view.findViewById(R.id.sso_error_text);
        EditText username = view.findViewById(R.id.sso_username_edit_text);
        EditText password = view.findViewById(R.id.sso_password_edit_text);
        Button submit = view.findViewById(R.id.sso_submit_button);
        Button cancel = view.findViewById(R.id.sso_cancel_button);

        // getIdentifier returns 0 when the package has no drawable of that name. A null name and
        // an unknown name therefore both hide the logo.
        int logoId = 0;
        if (mSSOConfiguration.getLogoImageName() != null) {
            logoId = getResources().getIdentifier(mSSOConfiguration.getLogoImageName(), "drawable", requireContext().getPackageName());
        }
        if (logoId != 0) {
            logo.setImageResource(logoId);
        } else {
            logo.setVisibility(View.GONE);
        }

        disclaimer.setText(mSSOConfiguration.getDisclaimerText());
        error.setText(mSSOConfiguration.getCredsInvalidText());
        // The configured text shows only when the last stored credentials were refused. The same
        // view is reused later for the missing-field message.
        error.setVisibility(mSSOConfiguration.getLastCredsInvalid() ? View.VISIBLE : View.GONE);

        // The configured placeholders are used when present; otherwise fixed English hints are
        // shown.
        username.setHint(mSSOConfiguration.getUsernameTextFieldPlaceholder() != null ? mSSOConfiguration.getUsernameTextFieldPlaceholder() : "Username");
        password.setHint(mSSOConfiguration.getPasswordTextFieldPlaceholder() != null ? mSSOConfiguration.getPasswordTextFieldPlaceholder() : "Password");

        // Colours and font come from the app-wide ApplicationPS instance, so the button matches
        // the menu section styling.
        submit.setBackgroundColor(ApplicationPS.sharedInstance.getMenuSectionColor());
        submit.setTextColor(ApplicationPS.sharedInstance.getMenuSectionFontColor());
        submit.setTypeface(ApplicationPS.sharedInstance.getCustomFont(FontType.MEDIUM));
        cancel.setTextColor(Color.GRAY);

        submit.setOnClickListener(v -> {
            // Only the user name is trimmed. A name of spaces alone counts as empty, while spaces
            // in the password are kept as part of it.
            String user = username.getText().toString().trim();
            String pass = password.getText().toString();
            if (user.length() == 0 || pass.length() == 0) {
                // This replaces the configured invalid-credentials text in the shared error view
                // and makes the view visible even if it was hidden.
                error.setText(R.string.sso_credentials_required);
                error.setVisibility(View.VISIBLE);
                return;
            }
            if (mListener != null) {
                mListener.onSSOCredentialsSubmit(user, pass);
            }
        });

        // Cancel sends nothing back but the request; what happens next is up to the host.
        cancel.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onRequestedCancel();
            }
        });
    }
}
