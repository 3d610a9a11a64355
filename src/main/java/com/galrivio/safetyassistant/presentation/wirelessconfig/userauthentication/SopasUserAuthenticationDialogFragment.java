/*
 * Dialog that lets the user choose a user level for a device and supply a password, taken either
 * from the password store or from typed input, then hands a LoginRequest to the host. newInstance
 * flattens a CredentialsModel into string arguments. onCreateView rebuilds a CredentialsModel from
 * them, and onViewCreated binds the views, fills the level dropdown, wires the listeners and shows
 * the preselected level. The fields password, passwordSource and storePasswordChecked hold the
 * working state: selecting a level loads them from its store entry, leaving the password field
 * replaces them with typed input, and attemptLogin reads them to build the request.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.common.presentation.KeyboardUtils;
import com.galrivio.safetyassistant.domain.passwordstore.model.DevicePassword;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigHost;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.model.PasswordSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Set;

public class SopasUserAuthenticationDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final Logger LOG = LoggerFactory.getLogger(SopasUserAuthenticationDialogFragment.class.getSimpleName());

    @BindView(R.id.enter_userlevel_credentials_txtDeviceNameLabel)
    TextView txtDeviceName;
    @BindView(R.id.enter_userlevel_credentials_txtSerialNumberLabel)
    TextView txtSerialNumber;
    @BindView(R.id.enter_userlevel_credentials_tvUserLevelSelect)
    AutoCompleteTextView tvUserLevelDropdown;
    @BindView(R.id.enter_userlevel_credentials_tilPasswordEdit)
    TextInputLayout layoutPassword;
    @BindView(R.id.enter_userlevel_credentials_etPasswordEdit)
    TextInputEditText etPasswordEdit;
    @BindView(R.id.enter_userlevel_credentials_txtInfoPasswordStore)
    TextView txtPasswordStoreInfo;
    @BindView(R.id.enter_userlevel_credentials_viewDividerBelowCredentials)
    View viewCheckBoxDivider;
    @BindView(R.id.enter_userlevel_credentials_cbStorePassword)
    CheckBox cbStorePassword;
    @BindView(R.id.enter_userlevel_credentials_btnLogin)
    Button btLogin;
    @BindView(R.id.enter_userlevel_credentials_btnAbort)
    Button btAbort;

    /**
     * Rebuilt in onCreateView from the arguments; its selected level changes only when a level
     * that has a store entry is chosen.
     */
    private CredentialsModel credentialsModel;
    /**
     * Password the login will use; null or empty means none, which keeps the login button disabled
     * while the source is typed input or unset.
     */
    private String password;
    /**
     * Where password came from; null when the chosen level has no store entry, and USER_INPUT once
     * the user has edited the field.
     */
    private PasswordSource passwordSource;
    private boolean storePasswordChecked;
    /**
     * Levels in dropdown order, so a dropdown position indexes straight into this array.
     */
    private SopasUserLevel[] userLevels;

    private static final String ARGUMENT_DEVICE_NAME = "argument.device_name";
    private static final String ARGUMENT_SERIAL_NUMBER = "argument.serial_number";
    private static final String ARGUMENT_SELECTED_USER = "argument.selected_user";
    /**
     * The two prefixes are followed by the level's getKey(), so each level gets its own state and
     * password argument; the state argument alone decides whether a level is restored.
     */
    private static final String ARGUMENT_PASSWORDSTORE_STATE_PREFIX = "argument.sopas_credentials_password_store_state.";
    private static final String ARGUMENT_PASSWORDSTORE_PASSWORD_PREFIX = "argument.sopas_credentials_password_store_password.";

    public static SopasUserAuthenticationDialogFragment newInstance(final CredentialsModel credentialsModel) {
        final SopasUserAuthenticationDialogFragment dialogFragment = new SopasUserAuthenticationDialogFragment();
        final Bundle args = new Bundle();
        // Levels without a store entry write no arguments, so they have no entry after the map is
        // rebuilt in onCreateView. The state is stored by enum name so that valueOf can turn it
        // back.
        for (final SopasUserLevel userLevel : credentialsModel.getAvailableUserLevels()) {
            final PasswordStoreEntry passwordStoreEntry = credentialsModel.getPasswordStoreMap().get(userLevel);
            if (passwordStoreEntry == null) {
                continue;
            }
            args.putString(ARGUMENT_PASSWORDSTORE_STATE_PREFIX + userLevel.getKey(), passwordStoreEntry.getState().name());
            args.putString(ARGUMENT_PASSWORDSTORE_PASSWORD_PREFIX + userLevel.getKey(), passwordStoreEntry.getPassword());
        }
        args.putString(ARGUMENT_DEVICE_NAME, credentialsModel.getDeviceName());
        args.putString(ARGUMENT_SERIAL_NUMBER, credentialsModel.getSerialNumber());
        // The selected level is saved by name(), not getKey(), and is read back with valueOf.
        args.putString(ARGUMENT_SELECTED_USER, credentialsModel.getSelectedUserLevel().name());
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Resolves a colour resource while attached; without a context it logs and returns opaque
     * black, so callers still get a usable colour.
     */
    private int getColor(int vID) {
        Context context = getContext();
        if (context != null) {
            return ContextCompat.getColor(context, vID);
        }

        LOG.warn("Cannot assign color, missing context, return black");
        return Color.rgb(0, 0, 0);
    }

    // region Update Overall GUI -----------------------------------------------------------------

    private void selectUserLevel(final SopasUserLevel sopasUserLevel) {
        // Shows the level in the dropdown and sets up the password field from its store entry. A
        // level missing from the map leaves the field locked and empty and clears password and
        // passwordSource. It also keeps the model's previous selection, so updateLoginButton then
        // disables login. A key mapped to null is treated as NO_REFERENCE_DEVICE with no password.
        // In every case the store checkbox is hidden and any validation error is cleared. The
        // final showPasswordValidation call recomputes the login button.
        final HashMap<SopasUserLevel, PasswordStoreEntry> current = credentialsModel.getPasswordStoreMap();

        LOG.info("Selected user level: " + sopasUserLevel.getKey());
        // Passing false stops the AutoCompleteTextView from filtering its list on this
        // programmatic text change.
        tvUserLevelDropdown.setText(getString(sopasUserLevel.getLabelResId()), false);

        if (current == null || !current.containsKey(sopasUserLevel)) {
            passwordSource = null;
            password = null;
            etPasswordEdit.setFocusable(false);
            etPasswordEdit.getText().clear();
            etPasswordEdit.setBackgroundColor(getColor(R.color.colorBlack12));
            showPasswordStoreInfo(R.drawable.ic_status_error_red, R.string.user_level_credentials_all_roles_disabled);
        } else {
            credentialsModel.setSelectedUserLevel(sopasUserLevel);
            PasswordStoreEntry stateResult = current.get(sopasUserLevel);

            if (stateResult == null) {
                stateResult = new PasswordStoreEntry(PasswordStoreEntry.PasswordStoreState.NO_REFERENCE_DEVICE, null);
            }

            LOG.info("current state of selection = " + stateResult);
            applyPasswordStoreEntry(stateResult);
        }
        cbStorePassword.setVisibility(View.GONE);
        viewCheckBoxDivider.setVisibility(View.GONE);
        showPasswordValidation(DevicePassword.PasswordValidationResult.VALID);
    }

    /**
     * Every branch starts from a focusable field with the disabled-grey background, which the
     * store branches then recolour. Example: a PASSWORD_PRESENT entry with password "abc" sets the
     * source to PASSWORD_STORE, sets password to "abc" and gives the field a success background.
     * attemptLogin later skips validation for that source.
     */
    private void applyPasswordStoreEntry(final PasswordStoreEntry passwordStoreEntry) {
        int message;

        etPasswordEdit.clearFocus();
        // Making the field focusable again undoes the lock that selectUserLevel applies to a level
        // with no store entry.
        etPasswordEdit.setFocusable(true);
        etPasswordEdit.setFocusableInTouchMode(true);
        etPasswordEdit.setBackgroundColor(getColor(R.color.colorGreyBtnBackgroundDisabled));

        switch (passwordStoreEntry.getState()) {
            case PASSWORD_PRESENT:
                passwordSource = PasswordSource.PASSWORD_STORE;
                etPasswordEdit.setBackgroundColor(getColor(R.color.colorSuccess));
                etPasswordEdit.setText(passwordStoreEntry.getPassword());
                password = passwordStoreEntry.getPassword();
                message = R.string.user_level_credentials_password_present_in_passwordstore;
                showPasswordStoreInfo(R.drawable.ic_info_blue, message);
                break;

            case CUSTOMER_FALLBACK_PASSWORD_PRESENT:
                passwordSource = PasswordSource.CUSTOMER_FALLBACK;
                etPasswordEdit.setBackgroundColor(getColor(R.color.colorWarning));
                etPasswordEdit.setText(passwordStoreEntry.getPassword());
                password = passwordStoreEntry.getPassword();
                message = R.string.user_level_credentials_password_customer_fallback_in_passwordstore;
                showPasswordStoreInfo(R.drawable.ic_status_warning_yellow, message);
                break;

            // Any other state uses a non-empty stored password as the default-password source.
            // With no stored password the user must type one, and the hint says whether the device
            // is unknown or only lacks a stored password.
            default:
                if (passwordStoreEntry.getPassword() != null && passwordStoreEntry.getPassword().length() > 0) {
                    passwordSource = PasswordSource.SICK_DEFAULT;
                    etPasswordEdit.setBackgroundColor(getColor(R.color.colorWarning));
                    etPasswordEdit.setText(passwordStoreEntry.getPassword());
                    password = passwordStoreEntry.getPassword();
                    message = R.string.user_level_credentials_password_use_sick_default;
                } else {
                    LOG.info("setze current state auf kein Passwort da");
                    passwordSource = PasswordSource.USER_INPUT;
                    etPasswordEdit.getText().clear();
                    password = null;
                    if (passwordStoreEntry.getState() == PasswordStoreEntry.PasswordStoreState.NO_REFERENCE_DEVICE) {
                        message = R.string.user_level_credentials_device_unkonwn;
                    } else {
                        message = R.string.user_level_credentials_password_missing_in_passwordstore;
                    }
                }
                showPasswordStoreInfo(R.drawable.ic_status_warning_yellow, message);
                break;
        }
    }

    /**
     * VALID clears the error and lets updateLoginButton decide. TOO_LONG shows the maximum length,
     * every other result shows the minimum length, and any result that is not VALID disables
     * login.
     */
    private void showPasswordValidation(final DevicePassword.PasswordValidationResult passwordValidationResult) {
        if (passwordValidationResult == DevicePassword.PasswordValidationResult.VALID) {
            layoutPassword.setError(null);
            layoutPassword.setErrorEnabled(false);
            updateLoginButton();
        } else {
            layoutPassword.setError(passwordValidationResult == DevicePassword.PasswordValidationResult.TOO_LONG ?
                    getString(R.string.configure_userlevel_dashboard_password_too_long, DevicePassword.MAX_LENGTH) :
                    getString(R.string.configure_userlevel_dashboard_password_too_short, DevicePassword.MIN_LENGTH));
            layoutPassword.setErrorEnabled(true);
            btLogin.setEnabled(false);
        }
    }

    private void showPasswordStoreInfo(final int vIc, final int vText) {
        txtPasswordStoreInfo.setText(vText);
        txtPasswordStoreInfo.setCompoundDrawablesRelativeWithIntrinsicBounds(vIc, 0, 0, 0);
    }

    /**
     * Typed or unset passwords enable login only when they are non-empty, which also reveals the
     * store-password checkbox. Store, fallback and default sources enable it at once. Nothing here
     * hides the checkbox again; selectUserLevel does that.
     */
    private void updateLoginButton() {
        if (passwordSource == null || passwordSource == PasswordSource.USER_INPUT) {
            // SOPAS User is entering the password on its own
            if (password == null || password.isEmpty()) {
                LOG.info("no password set");
                btLogin.setEnabled(false);
                return;
            } else {
                LOG.info("Use current new password");
                cbStorePassword.setVisibility(View.VISIBLE);
                viewCheckBoxDivider.setVisibility(View.VISIBLE);
            }
        } else {
            LOG.info("Use some password from the password store (regular, fallback or sick default)");
        }
        btLogin.setEnabled(true);
    }

    /**
     * Commits the field text as user input even if it equals the stored password. The source
     * therefore always becomes USER_INPUT and the store hint is replaced. The validation result
     * then sets the error and the login button.
     */
    private void setPasswordInput(final String input) {

        LOG.info("Trying to set new Password into model of dialog");
        final DevicePassword.PasswordValidationResult vResult = DevicePassword.validate(input);
        showPasswordStoreInfo(R.drawable.ic_info_blue, R.string.user_level_credentials_password_user_input);
        password = input;
        passwordSource = PasswordSource.USER_INPUT;
        showPasswordValidation(vResult);
    }

    // endregion ---------------------------------------------------------------------------------

    // region GUI Callbacks ----------------------------------------------------------------------

    private void onUserLevelSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position matches userLevels because that array and the adapter's labels were filled
        // in the same loop in onViewCreated.
        final SopasUserLevel userLevel = userLevels[position];
        LOG.info("Selected user role: " + userLevel);
        selectUserLevel(userLevel);
    }

    /**
     * Gaining focus wipes the field, so a stored password is discarded as soon as the user enters
     * the field. Losing focus hides the keyboard and commits the text, so a field left empty after
     * focusing becomes empty user input.
     */
    private void onPasswordFocusChanged(View vw, boolean hasFocus) {
        if (hasFocus) {
            etPasswordEdit.getText().clear();
            etPasswordEdit.setBackgroundColor(getColor(R.color.colorBlack12));
        } else {
            KeyboardUtils.hideKeyboard(vw);
            final Editable editable = etPasswordEdit.getText();
            setPasswordInput(editable != null ? editable.toString() : "");
        }
    }

    /**
     * Done and Search only clear focus, and the focus listener then commits the text. Returning
     * true marks the action as handled, so the default editor handling is skipped.
     */
    private boolean onPasswordEditorAction(TextView tv, int actionId, KeyEvent key) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            etPasswordEdit.clearFocus();
            return true;
        }
        return false;
    }

    private void onStorePasswordChecked(CompoundButton buttonView, boolean isChecked) {
        // This flag is read only when the login request is built.
        storePasswordChecked = isChecked;
    }

    /**
     * Re-checks the state instead of relying on the button. A level must be selected, and only
     * USER_INPUT passwords are validated again; stored sources pass without validation.
     */
    private void attemptLogin() {
        final SopasUserLevel sopasUserLevel = credentialsModel.getSelectedUserLevel();
        if (sopasUserLevel != null && (passwordSource != PasswordSource.USER_INPUT || DevicePassword.validate(password) == DevicePassword.PasswordValidationResult.VALID)) {
            LOG.info("Logging in now. Password source is : " + passwordSource + " role = " + sopasUserLevel);
            final FragmentActivity activity = getActivity();
            // The request reaches the activity only if it is a WirelessConfigHost. dismiss() runs
            // whether or not the request was delivered.
            if (activity instanceof WirelessConfigHost) {
                ((WirelessConfigHost) activity).onLoginRequest(new LoginRequest(passwordSource, sopasUserLevel, password, storePasswordChecked));
            }
            dismiss();
        } else {
            LOG.warn("Password or role changed just before clicking the login button");
        }
    }

    // endregion ---------------------------------------------------------------------------------

    // region Lifecycle --------------------------------------------------------------------------
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Arguments are required; without them the dialog cannot rebuild its model, and creation
        // fails.
        final Bundle arguments = getArguments();
        if (arguments == null) {
            throw new RuntimeException("Arguments are null - Should never happen if the createInstance() method is  used - which is a must");
        }

        final HashMap<SopasUserLevel, PasswordStoreEntry> passwordStoreMap = new HashMap<>();

        // Walks every level, not only the stored ones, and restores a level only when its state
        // argument exists. valueOf throws for a state name the enum does not know, and the
        // password may be null.
        for (final SopasUserLevel userLevel : SopasUserLevel.values()) {
            final String password = arguments.getString(ARGUMENT_PASSWORDSTORE_PASSWORD_PREFIX + userLevel.getKey());
            final String state = arguments.getString(ARGUMENT_PASSWORDSTORE_STATE_PREFIX + userLevel.getKey());
            if (state != null) {
                passwordStoreMap.put(userLevel, new PasswordStoreEntry(PasswordStoreEntry.PasswordStoreState.valueOf(state), password));
            }
        }

        final String deviceName = arguments.getString(ARGUMENT_DEVICE_NAME);
        final String serialNumber = arguments.getString(ARGUMENT_SERIAL_NUMBER);
        // valueOf throws if the selected-level argument is missing or unknown.
        final SopasUserLevel sopasUserLevel = SopasUserLevel.valueOf(arguments.getString(ARGUMENT_SELECTED_USER));

        // onViewCreated depends on this model, and the fragment lifecycle runs onCreateView before
        // it.
        credentialsModel = new CredentialsModel(passwordStoreMap, deviceName, serialNumber, sopasUserLevel);
        return inflater.inflate(R.layout.dialog_enter_sopas_user_level_credentials, container);
    }

    @Override
    public void onClick(View vw) {
        // Both buttons share this listener and are told apart by id.
        final int viewId = vw.getId();

        if (viewId == R.id.enter_userlevel_credentials_btnAbort) {
            dismiss();

        } else if (viewId == R.id.enter_userlevel_credentials_btnLogin) {
            // Clearing focus first commits any typed text through the focus listener, so
            // attemptLogin reads the current input rather than the value from before editing.
            etPasswordEdit.clearFocus();
            attemptLogin();

        } else {
            LOG.warn("clicked daneben");
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Starts with an empty password until selectUserLevel loads the chosen level's entry.
        password = "";
        txtDeviceName.setText(credentialsModel.getDeviceName());
        txtSerialNumber.setText(credentialsModel.getSerialNumber());

        final Set<SopasUserLevel> availableUserRoles = credentialsModel.getAvailableUserLevels();
        final int count = availableUserRoles.size();
        final String[] userLevelStrings = new String[count];
        userLevels = new SopasUserLevel[count];
        int index = 0;

        // Iterating the enum rather than the set fixes the dropdown order to declaration order and
        // fills labels and levels in step.
        for (final SopasUserLevel userLevel : SopasUserLevel.values()) {
            if (availableUserRoles.contains(userLevel)) {
                userLevelStrings[index] = getString(userLevel.getLabelResId());
                userLevels[index] = userLevel;
                index++;
            }
        }

        // Guards that every available level got a slot, so no dropdown position maps to a null
        // level.
        if (index != count) {
            throw new RuntimeException("Some SopasUserLevels have not been populated into the dropdown menu");
        }

        final Context context = getContext();
        // Without a context the dropdown stays empty and has no click listener.
        if (context != null) {
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, userLevelStrings);
            tvUserLevelDropdown.setAdapter(adapter);
            tvUserLevelDropdown.setOnItemClickListener((parent, view1, position, id) -> onUserLevelSelected(parent, view1, position, id));
        }

        etPasswordEdit.setOnFocusChangeListener((v, b) -> onPasswordFocusChanged(v, b));
        etPasswordEdit.setOnEditorActionListener((v, i, k) -> onPasswordEditorAction(v, i, k));
        // Copies the checkbox's initial state, because the listener only reports later changes.
        storePasswordChecked = cbStorePassword.isChecked();
        cbStorePassword.setOnCheckedChangeListener((buttonView, isChecked) -> onStorePasswordChecked(buttonView, isChecked));
        btAbort.setOnClickListener(this);
        btLogin.setOnClickListener(this);

        // Runs last so that all views and listeners are ready when the preselected level sets up
        // the field and the login button.
        selectUserLevel(credentialsModel.getSelectedUserLevel());
    }

    // endregion ---------------------------------------------------------------------------------
}
