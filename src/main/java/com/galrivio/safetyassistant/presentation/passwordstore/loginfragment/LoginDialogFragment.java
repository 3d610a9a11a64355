/*
 * Shows a password dialog that checks the entry against the injected PasswordStore. OK runs the
 * check: on success the hosting activity is told through onLoggedIn and the dialog closes; on
 * failure an error appears under the field. Forgot password passes the request to the host and
 * closes the dialog, while Cancel just closes it. Focus and keyboard actions on the field manage
 * the soft keyboard and clear the error once the field loses focus.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.loginfragment;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.common.presentation.KeyboardUtils;
import com.galrivio.safetyassistant.domain.passwordstore.PasswordStore;
import com.galrivio.safetyassistant.presentation.wirelessconfig.callback.WirelessConfigListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;

public class LoginDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final Logger LOG = LoggerFactory.getLogger(LoginDialogFragment.class.getSimpleName());

    @BindView(R.id.dialog_login_btCancel)
    Button btCancel;
    @BindView(R.id.dialog_login_btForgotPassword)
    Button btForgotPassword;
    @BindView(R.id.dialog_login_btOk)
    Button btOk;
    @BindView(R.id.dialog_login_etPasswordEdit)
    TextInputEditText etPassword;
    @BindView(R.id.dialog_login_tilPasswordEdit)
    TextInputLayout layoutPassword;
    /**
     * Filled by the inject call in the constructor; isPasswordValid relies on it being set.
     */
    @Inject
    PasswordStore passwordStore;

    public LoginDialogFragment() {
        AppComponent.getInstance().inject(this);
    }

    public static LoginDialogFragment newInstance() {
        return new LoginDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_password_store_login, container);
    }

    /**
     * One handler for all three buttons, chosen by view id; other ids do nothing.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.dialog_login_btCancel:
                dismiss();
                break;
            case R.id.dialog_login_btForgotPassword:
                onForgotPasswordClicked();
                break;
            case R.id.dialog_login_btOk:
                onLoginClicked();
                break;
            default:
                break;
        }
    }

    /**
     * OK is enabled unconditionally, so an empty password can be submitted and is checked like any
     * other.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        btCancel.setOnClickListener(this);
        btForgotPassword.setOnClickListener(this);
        btOk.setOnClickListener(this);
        btOk.setEnabled(true);
        etPassword.setOnFocusChangeListener(this::onPasswordFocusChanged);
        etPassword.setOnEditorActionListener(this::onPasswordEditorAction);
    }

    /**
     * Done and search both end editing by clearing focus and consume the event. Other actions
     * return false so the default handling runs.
     */
    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_DONE:
                // Losing focus hides the keyboard through the focus listener
                etPassword.clearFocus();
                return true;
            default:
                return false;
        }
    }

    /**
     * Gaining focus drops any pending composing text. Losing it hides the keyboard and removes the
     * error slot, so a failed-login message disappears once the user leaves the field.
     */
    private void onPasswordFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            etPassword.clearComposingText();
        } else {
            KeyboardUtils.hideKeyboard(v);
            layoutPassword.setErrorEnabled(false);
        }
    }

    /**
     * The host is told only when it implements WirelessConfigListener; the dialog closes either
     * way.
     */
    private void onForgotPasswordClicked() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof WirelessConfigListener) {
            final WirelessConfigListener wirelessConfigListener = (WirelessConfigListener) activity;
            wirelessConfigListener.onForgotPasswordRequested();
        }
        dismiss();
    }

    /**
     * A wrong password keeps the dialog open and shows the error. dismiss() is reached only on success,
     * after the host has been notified.
     */
    private void onLoginClicked() {
        if (isPasswordValid()) {
            LOG.info("Login successful");
            onLoginSucceeded();
            dismiss();
        } else {
            LOG.info("Login failed");
            layoutPassword.setError(getString(R.string.dialog_password_store_login_enter_password_incorrect));
            KeyboardUtils.hideKeyboard(etPassword);
        }
    }

    /**
     * Null text is treated as an empty string, so login() never receives null.
     */
    private boolean isPasswordValid() {
        final Editable text = etPassword.getText();
        String enteredPw = "";
        if (text != null) {
            enteredPw = text.toString();
        }
        return passwordStore.login(enteredPw);
    }

    /**
     * Without a WirelessConfigListener host nothing is notified, but onLoginClicked still closes
     * the dialog.
     */
    private void onLoginSucceeded() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof WirelessConfigListener) {
            final WirelessConfigListener wirelessConfigListener = (WirelessConfigListener) activity;
            wirelessConfigListener.onLoggedIn();
        }
    }
}
