/*
 * State of the screen: map, the shown level, its activation and the typed password. The map must
 * be set before onViewCreated, which fills the level picker and shows the map's edited level.
 * Picking another level reloads activation and password from that level's change in the map.
 * Switch and password edits change only the fields, and validate decides both the shown state and
 * whether Select may finish.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.configureuserlevel;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelChange;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.domain.passwordstore.model.DevicePassword;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseWirelessConfigPresenter;

/**
 * Edits the change of one user level: an active level needs a valid new password, a deactivated
 * one none. Select writes the change into the map and hands the map back.
 */
public class ChangeUserLevelPresenterImpl extends BaseWirelessConfigPresenter<ChangeUserLevelContract> implements ChangeUserLevelPresenter {

    /**
     * An empty map until setConfigurationMap replaces it; the presenter later writes into
     * whichever map it holds.
     */
    private UserLevelConfigurationMap map = new UserLevelConfigurationMap();
    private SopasUserLevel userLevel;
    private boolean active;
    private String password;

    public ChangeUserLevelPresenterImpl(ChangeUserLevelContract view) {
        super(view);
    }

    @Override
    public void setConfigurationMap(UserLevelConfigurationMap map) {
        this.map = map;
    }

    @Override
    public void onViewCreated() {
        // Labels are built in enum order, so a picker position maps back through
        // values()[position] in onUserLevelSelected.
        SopasUserLevel[] userLevels = SopasUserLevel.values();
        String[] labels = new String[userLevels.length];
        for (int i = 0; i < userLevels.length; i++) {
            labels[i] = SafetyAssistantApplication.getAppContext().getString(userLevels[i].getLabelResId());
        }
        view.showUserLevels(labels);
        showUserLevel(map.getEditedUserLevel());
    }

    private void showUserLevel(SopasUserLevel userLevel) {
        this.userLevel = userLevel;
        UserLevelChange change = map.get(userLevel);
        // A level with no change yet starts active with no password, so its password is validated
        // and shown as not yet valid or valid as DevicePassword decides.
        active = change == null || change.isActive();
        password = change == null ? null : change.getPassword();
        view.setUserLevel(SafetyAssistantApplication.getAppContext().getString(userLevel.getLabelResId()));
        view.setPassword(password);
        showActivation();
    }

    private void showActivation() {
        view.setActivationState(active ? R.string.configure_userlevel_dashboard_user_level_active
                : R.string.configure_userlevel_dashboard_user_level_inactive, active, true);
        view.setPasswordEnabled(active);
        view.showPasswordState(validate());
    }

    private DevicePassword.PasswordValidationResult validate() {
        // A deactivated level needs no password, so it is valid whatever was typed.
        return active ? DevicePassword.validate(password) : DevicePassword.PasswordValidationResult.VALID;
    }

    @Override
    public void onUserLevelSelected(int position) {
        // position must be an index into values(), the same order the labels were shown in.
        showUserLevel(SopasUserLevel.values()[position]);
    }

    @Override
    public void onActivationChanged(boolean active) {
        this.active = active;
        showActivation();
    }

    @Override
    public void onPasswordChanged(String password) {
        this.password = password;
        view.showPasswordState(validate());
    }

    @Override
    public void onSelectClicked() {
        // On an invalid password the result is shown again and the map is left unchanged.
        if (validate() != DevicePassword.PasswordValidationResult.VALID) {
            view.showPasswordState(validate());
            return;
        }
        // A deactivated change carries a null password, so text typed before switching off is not
        // kept.
        map.put(new UserLevelChange(userLevel, active, active ? password : null));
        // Records the level chosen here, which may differ from the one the screen opened with.
        map.setEditedUserLevel(userLevel);
        view.finishWithResult(map);
    }
}
