/*
 * Shows a dialog where the user picks a device user level from MAINTENANCE up to SERVICE and
 * enters the password for it, then passes a DevicePassword to a host activity that implements
 * DevicePasswordListener. newInstance packs the device name, the current level and each stored
 * password into the argument bundle. onCreateView rebuilds a DeviceDetails from that bundle, and
 * onViewCreated binds the views and preselects the current level. The fields userLevel and
 * password hold what the dialog shows: selectUserLevel loads them from deviceDetails, and the
 * password field's focus loss writes the typed text back through setPassword.
 * showPasswordValidation enables or disables OK, and onOkClicked checks both values again before
 * handing them on.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.passwordfragment;

import android.content.Context;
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.common.presentation.KeyboardUtils;
import com.galrivio.safetyassistant.domain.passwordstore.model.DevicePassword;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.presentation.passwordstore.devicedetails.DeviceDetails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.LinkedList;

public class DevicePasswordDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final Logger log = LoggerFactory.getLogger(DevicePasswordDialogFragment.class.getSimpleName());
    /**
     * Display names for the dropdown, filled once by the static block below; a name's index is the
     * dropdown position that onUserLevelSelected turns back into a level.
     */
    private static final LinkedList<String> userLevelNames = new LinkedList<>();

    /**
     * Inclusive bounds of the offered levels; onUserLevelSelected adds the dropdown position to
     * minUserLevel, so position 0 stands for MAINTENANCE's level.
     */
    private static final int minUserLevel = SopasUserLevel.MAINTENANCE.getLevel();
    private static final int maxUserLevel = SopasUserLevel.SERVICE.getLevel();

    static {
        // Runs once when the class loads, so the application context must already exist then.
        // Names are added in SopasUserLevel.values() order, keeping only levels from minUserLevel
        // to maxUserLevel.
        for (SopasUserLevel sopasUserLevel : SopasUserLevel.values()) {
            if ((sopasUserLevel.getLevel() >= minUserLevel) && (sopasUserLevel.getLevel() <= maxUserLevel)) {
                userLevelNames.add(SafetyAssistantApplication.getAppContext().getString(sopasUserLevel.getNameResId()));
            }
        }
    }

    @BindView(R.id.dialog_enter_device_password_tvTitle)
    TextView tvTitle;
    @BindView(R.id.dialog_enter_device_password_tvDescription)
    TextView tvDescription;

    @BindView(R.id.dialog_enter_device_password_btCancel)
    Button btCancel;
    @BindView(R.id.dialog_enter_device_password_btOk)
    Button btOk;

    @BindView(R.id.dialog_enter_device_password_tvUserLevelSelect)
    AutoCompleteTextView tvUserLevelDropdown;
    @BindView(R.id.dialog_enter_device_password_tilPasswordEdit)
    TextInputLayout layoutPassword;
    @BindView(R.id.dialog_enter_device_password_etPasswordEdit)
    TextInputEditText etPasswordEdit;

    /**
     * Rebuilt from the arguments in every onCreateView; selectUserLevel reads each level's stored
     * password from it.
     */
    private DeviceDetails deviceDetails;

    /**
     * The level and password currently shown; onOkClicked passes them on only when the level is
     * set and the password validates as VALID.
     */
    private SopasUserLevel userLevel;
    private String password;

    /**
     * Build the dialog through this method only. onCreateView reads the device name, current level and
     * passwords back from these argument keys and throws when the arguments are missing.
     */
    public static DevicePasswordDialogFragment newInstance(DeviceDetails details) {

        DevicePasswordDialogFragment fragment = new DevicePasswordDialogFragment();

        Bundle args = new Bundle();
        // These key strings must match the ones read in onCreateView. Each level's password gets
        // its own key built from the level key, and a level without a password gets no entry, so
        // onCreateView reads null for it and skips it.
        args.putString("argument_device_name", details.getDeviceName());
        // getKey() is called on the current level, so details must carry a non-null current level.
        args.putString("argument_device_password_current", details.getCurrentUserLevel().getKey());

        for (SopasUserLevel sopasUserLevel : SopasUserLevel.values()) {
            final String password = details.getPassword(sopasUserLevel);
            if (password != null) {
                args.putString(
                    "argument_device_password_user_role_" + sopasUserLevel.getKey(),
                    password
                );
            }
        }
        fragment.setArguments(args);
        return fragment;
    }

    // ----------------------------------------------------------------------------------------------
    // LIFE CYCLE
    // ----------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = this.getArguments();

        // Missing arguments or a missing device name end in an exception rather than in an empty
        // dialog.
        if (args == null) {
            throw new RuntimeException("Arguments are null - Should never happen if the " +
                "createInstance() method is  used - which is a must");
        }

        String deviceName = args.getString("argument_device_name");

        if (deviceName == null) {
            throw new RuntimeException("Cannot create View for empty device name");
        }

        deviceDetails = new DeviceDetails(deviceName);

        String userLevelString = args.getString("argument_device_password_current");

        // A missing level falls back to MAINTENANCE, the lowest offered level, instead of failing.
        if (userLevelString == null) {
            log.warn("Passed user is null, DevicePasswordDialogFragment is using MAINTENANCE instead");
            this.userLevel = SopasUserLevel.MAINTENANCE;
        } else {
            this.userLevel = SopasUserLevel.fromKey(userLevelString);
        }

        deviceDetails.setCurrentUserLevel(this.userLevel);

        // Only levels with a stored password get one back; the rest stay unset, which later makes
        // selectUserLevel show the create title.
        for (SopasUserLevel sopasUserLevel : SopasUserLevel.values()) {
            String password = args.getString("argument_device_password_user_role_" +
                sopasUserLevel.getKey());

            if (password != null) {
                deviceDetails.setPassword(sopasUserLevel, password);
            }
        }

        return inflater.inflate(R.layout.dialog_enter_device_password, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first because every step below uses the bound views.
        ButterKnife.bind(this, view);

        Context context = this.getContext();

        // Without a context the description keeps the text it has from the layout.
        if (context != null) {
            tvDescription.setText(context.getString(R.string.dialog_enter_device_password_description_change_label,
                deviceDetails.getDeviceName()));
        }

        // Adapter positions follow the order of userLevelNames, which is the order
        // onUserLevelSelected assumes.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this.getContext(),
            R.layout.dropdown_menu_popup_item, userLevelNames.toArray(new String[0]));
        tvUserLevelDropdown.setAdapter(arrayAdapter);
        tvUserLevelDropdown.setOnItemClickListener(this::onUserLevelSelected);

        etPasswordEdit.setOnFocusChangeListener(this::onPasswordFocusChanged);
        etPasswordEdit.setOnEditorActionListener(this::onPasswordEditorAction);

        btCancel.setOnClickListener(this);
        btOk.setOnClickListener(this);

        // OK starts disabled, but selectUserLevel at the end calls showPasswordValidation with
        // VALID, which enables it again; the real check happens in onOkClicked.
        btOk.setEnabled(false);
        selectUserLevel(deviceDetails.getCurrentUserLevel());
    }

    // ----------------------------------------------------------------------------------------------
    // LISTENERS
    // ----------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.dialog_enter_device_password_btOk:
                // Clearing focus first runs onPasswordFocusChanged when the field had focus, which
                // copies the typed text into password, so onOkClicked checks what is on screen.
                etPasswordEdit.clearFocus();
                onOkClicked();
                break;

            case R.id.dialog_enter_device_password_btCancel:
                this.dismiss();
                break;

            default:
                break;
        }
    }

    // ----------------------------------------------------------------------------------------------
    // EVENT HANDLING
    // ----------------------------------------------------------------------------------------------

    private void onUserLevelSelected(
        AdapterView<?> parent, View view, int position, long id
    ) {
        // Maps the position back to a level by offset: position 0 gives minUserLevel and position
        // 1 the level number one above it. The list must therefore hold one entry for each level
        // number from minUserLevel to maxUserLevel, in ascending order.
        selectUserLevel(SopasUserLevel.fromLevel((byte) (minUserLevel + position)));
    }

    private void onPasswordFocusChanged(View view, boolean hasFocus) {

        // On focus, pending IME composing text is dropped. On focus loss, the keyboard is hidden
        // and the text, or "" when getText() is null, is stored and validated.
        if (hasFocus) {
            etPasswordEdit.clearComposingText();
        } else {
            KeyboardUtils.hideKeyboard(view);

            Editable text = etPasswordEdit.getText();
            setPassword((text != null) ? text.toString() : "");
        }
    }

    private boolean onPasswordEditorAction(TextView view, int actionId, KeyEvent event) {

        // Done or Search only clears focus, which runs onPasswordFocusChanged to store and
        // validate the text, and returning true consumes the action. Other actions return false so
        // the default handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            etPasswordEdit.clearFocus();
            return true;
        }

        return false;
    }

    private void onOkClicked() {
        // Both values are checked again here because selectUserLevel enables OK without calling
        // validate.
        if (userLevel == null || DevicePassword.validate(password) !=
            DevicePassword.PasswordValidationResult.VALID) {

            // The log masks the password and records only whether it was null.
            log.warn("User and Password have to be set but one is null. currentUser = " + userLevel
                + " currentPassword = " + (password != null ? "<hidden>" : "null"));
            return;
        }

        log.info("clicked OK -> new info: " + userLevel);

        FragmentActivity activity = this.getActivity();
        // A host without DevicePasswordListener gets nothing, and dismiss still runs.
        if (activity instanceof DevicePasswordListener) {
            ((DevicePasswordListener) activity).onDevicePasswordEntered(new DevicePassword(userLevel, password));
        }

        this.dismiss();
    }

    // ----------------------------------------------------------------------------------------------
    // MODEL & VIEW MANIPULATION
    // ----------------------------------------------------------------------------------------------

    private void showPasswordValidation(DevicePassword.PasswordValidationResult result) {
        // MAX_LENGTH and MIN_LENGTH are only arguments for the message strings, while DevicePassword.validate
        // decides the result. Any result other than VALID or TOO_LONG gets the too-short message.
        if (result == DevicePassword.PasswordValidationResult.VALID) {
            // Clearing the error text and disabling the error area removes any earlier message.
            layoutPassword.setError(null);
            layoutPassword.setErrorEnabled(false);

            btOk.setEnabled(true);
        } else {
            String message;

            if (result == DevicePassword.PasswordValidationResult.TOO_LONG) {
                message = this.getString(
                    R.string.configure_userlevel_dashboard_password_too_long,
                    DevicePassword.MAX_LENGTH
                );
            } else {
                message = this.getString(
                    R.string.configure_userlevel_dashboard_password_too_short,
                    DevicePassword.MIN_LENGTH
                );
            }

            layoutPassword.setError(message);
            layoutPassword.setErrorEnabled(true);

            btOk.setEnabled(false);
        }
    }

    private void selectUserLevel(SopasUserLevel level) {
        log.info("The following user level is selected : " + level.getKey());
        userLevel = level;

        // A null password means the level has none stored yet, which switches the title from
        // change to create.
        password = deviceDetails.getPassword(level);
        if (password != null) {
            tvTitle.setText(R.string.dialog_password_title_change_user_password);
        } else {
            tvTitle.setText(R.string.dialog_password_title_create_user_password);
        }

        // Passing false keeps the dropdown from filtering its list by the new text.
        tvUserLevelDropdown.setText(this.getString(level.getNameResId()), false);
        etPasswordEdit.setText(password);
        // The stored password is taken as valid without calling validate, which clears any earlier
        // error and enables OK.
        showPasswordValidation(DevicePassword.PasswordValidationResult.VALID);
    }

    private void setPassword(String password) {
        log.info("Trying to set new Password into model of dialog");
        DevicePassword.PasswordValidationResult result = DevicePassword.validate(password);

        // The password is stored even when it is invalid; showPasswordValidation then disables OK,
        // so the button cannot submit it.
        this.password = password;
        showPasswordValidation(result);
    }
}
