/*
 * Shows a dialog for creating or changing the master password held by PasswordStore, choosing
 * layout and behavior from the PasswordDialogMode given to newInstance. The constructor obtains
 * passwordStore through AppComponent, onCreateView restores the mode from the arguments, and
 * onViewCreated binds the views, shows or hides the old-password field and wires the listeners.
 * When OK is pressed, onClick rejects a too-long new password and otherwise calls createPassword
 * or changePassword. Only success reaches onPasswordSaved, which notifies a WirelessConfigListener
 * host and closes the dialog. Otherwise the dialog stays open, and the known failures show an
 * error on the password fields.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.passwordfragment;

import android.os.Bundle;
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
import com.galrivio.safetyassistant.common.presentation.KeyboardUtils;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.domain.passwordstore.PasswordStore;
import com.galrivio.safetyassistant.domain.passwordstore.PasswordStoreResult;
import com.galrivio.safetyassistant.domain.passwordstore.model.DevicePassword;
import com.galrivio.safetyassistant.presentation.wirelessconfig.callback.WirelessConfigListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;

public class MasterPasswordDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final Logger log = LoggerFactory.getLogger(MasterPasswordDialogFragment.class
        .getSimpleName());

    @BindView(R.id.dialog_enter_password_tvTitle)
    TextView tvTitle;
    @BindView(R.id.dialog_password_store_enter_password_tvDescription)
    TextView tvDescription;

    @BindView(R.id.dialog_enter_password_btCancel)
    Button btCancel;
    @BindView(R.id.dialog_enter_password_btOk)
    Button btOk;

    @BindView(R.id.dialog_enter_password_tilOldPasswordEdit)
    TextInputLayout layoutOldPassword;
    @BindView(R.id.dialog_enter_password_etOldPasswordEdit)
    TextInputEditText etOldPassword;
    @BindView(R.id.dialog_enter_password_tilNewPasswordEdit)
    TextInputLayout layoutNewPassword;
    @BindView(R.id.dialog_enter_password_etNewPasswordEdit)
    TextInputEditText etNewPassword;

    /**
     * Filled by the injection in the constructor; createPassword and changePassword use it.
     */
    @Inject
    PasswordStore passwordStore;

    /**
     * Mode of the current dialog
     */
    private PasswordDialogMode mode;

    public MasterPasswordDialogFragment() {
        // Injection runs in the constructor, so AppComponent must already be set up whenever the
        // fragment is created, including when the framework recreates it.
        AppComponent.getInstance().inject(this);
    }

    public static MasterPasswordDialogFragment newInstance(PasswordDialogMode mode) {

        MasterPasswordDialogFragment fragment = new MasterPasswordDialogFragment();

        Bundle arguments = new Bundle();
        // The mode is stored by name(), and onCreateView restores it with valueOf. Renaming a constant
        // therefore breaks arguments saved under the old name.
        arguments.putString("argument.password_state", mode.name());
        fragment.setArguments(arguments);

        return fragment;
    }

    // ----------------------------------------------------------------------------------------------
    // LIFE CYCLE
    // ----------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = this.getArguments();

        if (args == null) {
            // Missing arguments mean the fragment was not built through newInstance and are
            // treated as fatal.
            throw new RuntimeException("Arguments are null - Should never happen if the " +
                "createInstance() method is  used - which is a must");
        }

        String status = args.getString("argument.password_state");
        // valueOf throws when the stored name is null or matches no constant.
        mode = PasswordDialogMode.valueOf(status);

        return inflater.inflate(R.layout.dialog_password_store_enter_master_password, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Create mode has no old password, so that field is hidden and focus starts on the new
        // one; update mode shows both fields and starts on the old one.
        if (mode == PasswordDialogMode.create) {
            layoutOldPassword.setVisibility(View.GONE);

            etNewPassword.requestFocus();
            tvTitle.setText(R.string.dialog_password_store_enter_password_title);
            tvDescription.setText(R.string.dialog_password_store_enter_password_description);
        } else {
            layoutOldPassword.setVisibility(View.VISIBLE);

            etOldPassword.requestFocus();
            tvTitle.setText(R.string.dialog_password_title_change_master_password);
            tvDescription.setText(R.string.dialog_enter_password_description_change_label);
        }

        // Listeners are attached after binding because they go on the bound edit fields.
        setupListeners();

        btCancel.setOnClickListener(this);
        btOk.setOnClickListener(this);
    }

    // ----------------------------------------------------------------------------------------------
    // LISTENERS
    // ----------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.dialog_enter_password_btCancel:
                this.dismiss();
                break;

            case R.id.dialog_enter_password_btOk:
                DevicePassword.PasswordValidationResult passwordValidationResult;
                passwordValidationResult = DevicePassword.validate(etNewPassword.getEditableText()
                    .toString());

                // Only TOO_LONG stops here. Every other result clears the error and goes on to
                // createPassword or changePassword.
                if (passwordValidationResult == DevicePassword.PasswordValidationResult.TOO_LONG) {
                    layoutNewPassword.setError(this.getString(
                        R.string.configure_userlevel_dashboard_password_too_long,
                        DevicePassword.MAX_LENGTH));
                    layoutNewPassword.setErrorEnabled(true);
                } else {
                    layoutNewPassword.setError(null);
                    layoutNewPassword.setErrorEnabled(false);

                    if (mode == PasswordDialogMode.create) {
                        createPassword();
                    } else {
                        changePassword();
                    }
                }
                break;

            default:
                break;
        }
    }

    // ----------------------------------------------------------------------------------------------
    // EVENT HANDLING
    // ----------------------------------------------------------------------------------------------

    private void onOldPasswordFocusChanged(View view, boolean hasFoces) {

        // Gaining focus drops pending IME composing text. Losing it hides the keyboard and turns
        // off the error area, so an old message disappears once the user leaves the field.
        if (hasFoces) {
            etOldPassword.clearComposingText();
        } else {
            KeyboardUtils.hideKeyboard(view);
            layoutOldPassword.setErrorEnabled(false);
        }
    }

    private boolean onOldPasswordEditorAction(TextView view, int actionId, KeyEvent event) {

        // Done or Search clears focus, which runs the focus handler above; returning true consumes
        // the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            etOldPassword.clearFocus();
            return true;
        }

        return false;
    }

    private void onNewPasswordFocusChanged(View view, boolean hasFoces) {

        if (hasFoces) {
            etNewPassword.clearComposingText();
        } else {
            KeyboardUtils.hideKeyboard(view);
            layoutNewPassword.setErrorEnabled(false);
        }
    }

    private boolean onNewPasswordEditorAction(TextView view, int actionId, KeyEvent event) {

        // Same as the old-password field: clearing focus triggers onNewPasswordFocusChanged, and
        // other actions fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            etNewPassword.clearFocus();
            return true;
        }

        return false;
    }

    /**
     * Called only after the store reports success. dismiss runs whether or not the host is a
     * WirelessConfigListener.
     */
    private void onPasswordSaved() {

        FragmentActivity activity = this.getActivity();
        if (activity instanceof WirelessConfigListener) {
            ((WirelessConfigListener) activity).onMasterPasswordSaved();
        }

        this.dismiss();
    }

    // ----------------------------------------------------------------------------------------------
    // MODEL & VIEW MANIPULATION
    // ----------------------------------------------------------------------------------------------

    private void createPassword() {
        String newPassword = etNewPassword.getEditableText().toString();
        // Storing comes first and logging in with the same password second; a failed store shows
        // showCreateError and returns before any login attempt.
        boolean storingSuccessful = passwordStore.createPassword(newPassword);

        if (!storingSuccessful) {
            log.warn("Could not store password in preferences");
            showCreateError();
            return;
        }

        boolean loggedIn = passwordStore.login(newPassword);

        // Here the password is stored but login failed: the message goes on the edit field itself
        // rather than its layout, and the dialog stays open.
        if (!loggedIn) {
            etNewPassword.setError(this.getString(R.string.dialog_password_store_enter_password_set_but_no_login));
        } else {
            onPasswordSaved();
        }
    }

    private void changePassword() {
        String oldPassword = etOldPassword.getEditableText().toString();
        String newPassword = etNewPassword.getEditableText().toString();
        // The three failure results go to showLoginError, SUCCESS closes the dialog, and any other
        // result leaves the dialog open without a message.
        PasswordStoreResult result = passwordStore.changePassword(oldPassword,
            newPassword);

        switch (result) {
            case ENCRYPTED_SHARED_PREFERENCES_INACCESSIBLE:
            case NOT_LOGGED_IN:
            case OLD_PASSWORD_INCORRECT:
                showLoginError(result);
                break;

            case SUCCESS:
                onPasswordSaved();
                break;

            default:
                break;
        }
    }

    private void showLoginError(PasswordStoreResult result) {
        // NOT_LOGGED_IN and ENCRYPTED_SHARED_PREFERENCES_INACCESSIBLE mark both fields, while
        // OLD_PASSWORD_INCORRECT marks only the old field and clears the new one's error.
        switch (result) {

            case NOT_LOGGED_IN:
                layoutOldPassword.setError(this.getString(R.string.password_store_not_logged_in));
                layoutNewPassword.setError(this.getString(R.string.password_store_not_logged_in));
                break;

            case OLD_PASSWORD_INCORRECT:
                layoutOldPassword.setError(this.getString(R.string
                    .dialog_password_store_login_enter_password_incorrect));
                layoutNewPassword.setErrorEnabled(false);
                break;

            case ENCRYPTED_SHARED_PREFERENCES_INACCESSIBLE:
                layoutOldPassword.setError(this.getString(R.string
                    .dialog_enter_password_feedback_encrypted_shared_preferences_access));
                layoutNewPassword.setError(this.getString(R.string
                    .dialog_enter_password_feedback_encrypted_shared_preferences_access));
                break;

            case SUCCESS:
                layoutOldPassword.setErrorEnabled(false);
                layoutNewPassword.setErrorEnabled(false);
                break;

            default:
                break;
        }
    }

    private void showCreateError() {
        // Shown only on the new-password field, since create mode hides the old one.
        layoutNewPassword.setError(this.getString(R.string.dialog_enter_password_feedback_password_create_failed));
    }

    private void setupListeners() {

        etOldPassword.setOnFocusChangeListener(this::onOldPasswordFocusChanged);
        etOldPassword.setOnEditorActionListener(this::onOldPasswordEditorAction);

        etNewPassword.setOnFocusChangeListener(this::onNewPasswordFocusChanged);
        etNewPassword.setOnEditorActionListener(this::onNewPasswordEditorAction);
    }

    /**
     * In create mode the old-password field is hidden and OK stores the new password and then logs
     * in; in update mode OK calls changePassword with the old and new passwords.
     */
    public enum PasswordDialogMode {create, update}
}
