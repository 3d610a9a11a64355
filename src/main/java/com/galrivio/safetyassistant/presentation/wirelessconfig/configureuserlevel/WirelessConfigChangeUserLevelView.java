/*
 * Runs the screen where the user edits one user level: they pick it from a dropdown, enter a
 * password and turn activation on or off. createPresenter builds the presenter from the
 * configuration map in the launching intent. The listeners wired here pass each user action to the
 * presenter. The presenter answers through the contract methods, which set the dropdown text, the
 * password error, the switch state and the select button. finishWithResult returns a map to the
 * caller under the same intent key, with RESULT_OK, and closes the activity.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.configureuserlevel;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.common.presentation.KeyboardUtils;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.domain.passwordstore.model.DevicePassword;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Serializable;

public class WirelessConfigChangeUserLevelView extends BaseCloningView<ChangeUserLevelPresenter> implements ChangeUserLevelContract {
    private static final Logger LOG = LoggerFactory.getLogger(WirelessConfigChangeUserLevelView.class.getSimpleName());

    @BindView(R.id.configure_userlevel_etPasswordEdit)
    TextInputEditText etPasswordEdit;

    @BindView(R.id.configure_userlevel_tvUserLevelSelect)
    AutoCompleteTextView userLevelDropdown;

    @BindView(R.id.configure_userlevel_llActivation)
    LinearLayout layoutActivation;

    @BindView(R.id.configure_userlevel_scSwitch)
    SwitchMaterial scActivationSwitch;

    @BindView(R.id.configure_userlevel_tilPasswordEdit)
    TextInputLayout layoutPassword;

    @BindView(R.id.configure_userlevel_fabSelect)
    FloatingActionButton fabSelect;


    /**
     * The listener is held in a field so setActivationState can detach and re-attach this same
     * instance around a programmatic setChecked.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = (
            (buttonView, isChecked) -> onActivationSwitched(buttonView, isChecked)
    );


    /**
     * Passes only the new checked state on. The presenter is checked for null here, but not in the
     * other handlers.
     */
    private void onActivationSwitched(CompoundButton buttonView, boolean isChecked) {
        if (presenter != null) {
            presenter.onActivationChanged(isChecked);
        }
    }

    /**
     * The position indexes the array last given to showUserLevels, because that array backs the
     * dropdown's adapter.
     */
    private void onUserLevelSelected(AdapterView<?> parent, View view, int position, long id) {
        presenter.onUserLevelSelected(position);
    }

    private void onSelectClicked(View view) {
        presenter.onSelectClicked();
    }

    /**
     * The password reaches the presenter only when the field loses focus, not on each keystroke. A
     * null Editable is sent as an empty string, so the presenter always gets a non-null value.
     */
    private void onPasswordFocusChanged(View view, boolean isFocused) {
        // On gaining focus, any pending IME composition is cleared.
        if (isFocused) {
            etPasswordEdit.clearComposingText();
        } else {
            KeyboardUtils.hideKeyboard(view);
            Editable editable = etPasswordEdit.getText();
            String password = editable != null ? editable.toString() : "";
            presenter.onPasswordChanged(password);
        }
    }

    /**
     * Search and Done only clear focus. That fires onPasswordFocusChanged with false, which hides
     * the keyboard and reports the password. Returning true consumes those two actions. Every
     * other action returns false, so the default editor handling still runs.
     */
    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean outcome;
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)
        ) {
            etPasswordEdit.clearFocus();
            outcome = true;
        } else {
            outcome = false;
        }
        return outcome;
    }


    /**
     * Wires every control except the dropdown, whose item listener is set in showUserLevels
     * together with its adapter.
     */
    @Override
    public void setupViews() {
        applyToolbarConfig(new ToolbarTitle(R.string.configure_userlevel_dashboard_toolbar_label));

        scActivationSwitch.setOnCheckedChangeListener(checkedChangeListener);

        etPasswordEdit.setOnFocusChangeListener((view, isFocused) -> onPasswordFocusChanged(view, isFocused));
        etPasswordEdit.setOnEditorActionListener((textView, i, keyEvent) -> onPasswordEditorAction(textView, i, keyEvent));

        fabSelect.setOnClickListener((view) -> onSelectClicked(view));
    }

    /**
     * If the map extra is missing, the presenter is returned with no map set. If the extra holds
     * another type, finish() is called, but the presenter is still returned without a map.
     */
    @Override
    public ChangeUserLevelPresenter createPresenter() {
        ChangeUserLevelPresenter presenter = new ChangeUserLevelPresenterImpl(this);

        Intent intent = getIntent();
        if (intent.hasExtra(IntentExtras.USERLEVEL_CHANGE_CONFIGURATION_MAP)) {
            Serializable obj = getIntent().getSerializableExtra(IntentExtras.USERLEVEL_CHANGE_CONFIGURATION_MAP);

            if (obj instanceof UserLevelConfigurationMap) {
                UserLevelConfigurationMap map = (UserLevelConfigurationMap) obj;
                presenter.setConfigurationMap(map);
            } else {
                LOG.warn("Wrong data type given for INTENT_EXTRA_USERLEVEL_CHANGE_CONFIGURATION_MAP, finishing");
                finish();
            }
        }

        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_configure_userlevel;
    }

    @Override
    public void setUserLevel(String userLevel) {
        userLevelDropdown.setText(userLevel, false);
    }

    @Override
    public void setPassword(String password) {
        etPasswordEdit.setText(password);
    }

    @Override
    public void setPasswordEnabled(boolean enabled) {
        // Enables or disables the whole TextInputLayout, not just its inner edit text.
        layoutPassword.setEnabled(enabled);
    }

    @Override
    public void showPasswordState(DevicePassword.PasswordValidationResult result) {
        // Only VALID clears the error and enables the select button. TOO_LONG shows the message
        // with MAX_LENGTH, and every other result shows the too-short message with MIN_LENGTH.
        if (result == DevicePassword.PasswordValidationResult.VALID) {
            layoutPassword.setError(null);
            layoutPassword.setErrorEnabled(false);
            fabSelect.setEnabled(true);
        } else {
            String errorMessage;
            if (result == DevicePassword.PasswordValidationResult.TOO_LONG) {
                errorMessage = getString(R.string.configure_userlevel_dashboard_password_too_long, DevicePassword.MAX_LENGTH);
            } else {
                errorMessage = getString(R.string.configure_userlevel_dashboard_password_too_short, DevicePassword.MIN_LENGTH);
            }

            layoutPassword.setError(errorMessage);
            layoutPassword.setErrorEnabled(true);
            fabSelect.setEnabled(false);
        }
    }

    @Override
    public void showUserLevels(String[] userLevels) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dropdown_menu_popup_item, userLevels);
        userLevelDropdown.setAdapter(adapter);

        userLevelDropdown.setOnItemClickListener(((parent, view, position, id) -> onUserLevelSelected(parent, view, position, id)));
    }

    /**
     * The label, checked state and enabled state are all set by the presenter.
     */
    @Override
    public void setActivationState(@StringRes int labelId, boolean switchChecked, boolean switchActive) {
        scActivationSwitch.setText(labelId);

        // The listener is removed while setChecked runs, so a state pushed by the presenter is not
        // reported back to it through onActivationChanged. It is then restored so later user taps
        // are forwarded again.
        scActivationSwitch.setOnCheckedChangeListener(null);
        scActivationSwitch.setChecked(switchChecked);
        scActivationSwitch.setOnCheckedChangeListener(checkedChangeListener);

        scActivationSwitch.setEnabled(switchActive);
    }

    @Override
    public void finishWithResult(UserLevelConfigurationMap map) {
        Intent intent = new Intent();
        intent.putExtra(IntentExtras.USERLEVEL_CHANGE_CONFIGURATION_MAP, map);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
