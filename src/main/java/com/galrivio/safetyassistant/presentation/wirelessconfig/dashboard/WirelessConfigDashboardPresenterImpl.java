/*
 * Holds three pieces of state: the reference device built from the scan, the configuration to
 * write and the map of user-level changes. onViewCreated must run first, since it sets device;
 * while device is null, opening the reference and starting the download do nothing. The map goes
 * out to the user-level editor and the returned map replaces it. login packs the picked
 * configuration and the map into cloning parameters and passes them, with view and device, to the
 * inherited write.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard;

import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.common.infoblock.configuration.model.CloningConfiguration;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.core.usecase.communication.CloningUseCaseParameters;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.domain.model.device.DeviceDescriptor;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseWirelessConfigPresenter;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.CredentialsModel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

import java.util.Set;

/**
 * The reference device is the scan the NFC screen stored; the configuration to write is picked
 * from the stored cloning configurations. The download logs in to the device (SOPAS login dialog)
 * and writes the configuration and the user-level changes through the NFC screen.
 */
public class WirelessConfigDashboardPresenterImpl extends BaseWirelessConfigPresenter<WirelessConfigDashboardContract> implements WirelessConfigDashboardPresenter {

    /**
     * Id of the reference scan; also passed to the document picker.
     */
    private final String docId;
    /**
     * Null until onViewCreated finds the scan, and stays null when docId is null or no scan has
     * that id.
     */
    private DeviceDescriptor device;
    /**
     * Null until a configuration is picked or after it is removed; login then sends a null id and
     * an empty ScanData.
     */
    private CloningConfiguration futureConfiguration;
    /**
     * The same object is handed to the editor and then replaced by the map it returns.
     */
    private UserLevelConfigurationMap userLevelChanges = new UserLevelConfigurationMap();

    public WirelessConfigDashboardPresenterImpl(WirelessConfigDashboardContract view, String docId) {
        super(view);
        this.docId = docId;
    }

    @Override
    public void onViewCreated() {
        ScanDocument reference = docId == null ? null : AppComponent.getInstance().scanRepository().get(docId);
        if (reference != null) {
            device = new DeviceDescriptor(reference);
            view.showReferenceConfig(ConfigurationItem.of(reference));
        } else {
            view.showReferenceConfig(null);
        }
        // The configuration to write always starts empty; one is set only through
        // onDocumentSelected.
        view.showFutureConfig(null);
        view.showUserLevelChanges(userLevelChanges.getChanges());
    }

    @Override
    public void onReferenceConfigClicked() {
        if (device != null) {
            view.openConfigFile(device);
        }
    }

    @Override
    public void onFutureConfigClicked() {
        view.openDocumentPicker(docId);
    }

    @Override
    public void toggleFutureConfigSelection() {
        // Nothing to select while no configuration to write is picked.
        if (futureConfiguration != null) {
            view.toggleFutureConfig();
        }
    }

    @Override
    public void onDownloadClicked() {
        if (device != null) {
            // passwordStore is inherited; the dialog's login comes back through login.
            view.showAuthenticationDialog(CredentialsModel.create(passwordStore, device));
        }
    }

    @Override
    public void onUserLevelSelected(SopasUserLevel userLevel) {
        // For null, the loop picks the first level in enum order with no change yet; once edited
        // is set the condition stays false, so later levels are skipped. Example: the first level
        // has a change and the second none, so the second is edited. If every level has a change,
        // MAINTENANCE is used.
        SopasUserLevel edited = userLevel;
        for (SopasUserLevel level : SopasUserLevel.values()) {
            if (edited == null && userLevelChanges.get(level) == null) {
                edited = level;
            }
        }
        userLevelChanges.setEditedUserLevel(edited != null ? edited : SopasUserLevel.MAINTENANCE);
        view.openUserLevelEditor(userLevelChanges);
    }

    @Override
    public void removeSelectedChanges(boolean futureSelected, Set<SopasUserLevel> userLevels) {
        if (futureSelected) {
            // Removing the configuration to write also clears its row.
            futureConfiguration = null;
            view.showFutureConfig(null);
        }
        // The view is redrawn from the map and then told the removal is done.
        userLevelChanges.remove(userLevels);
        view.showUserLevelChanges(userLevelChanges.getChanges());
        view.onChangesRemoved();
    }

    @Override
    public void onDocumentSelected(String docId) {
        // An unknown id gives null here, shown as an empty configuration to write.
        futureConfiguration = AppComponent.getInstance().cloningRepository().get(docId);
        view.showFutureConfig(futureConfiguration == null ? null : futureConfiguration.getItem());
    }

    @Override
    public void onUserLevelConfigurationChanged(UserLevelConfigurationMap map) {
        // The editor's map replaces the old one, including the edited level it set.
        userLevelChanges = map;
        view.showUserLevelChanges(map.getChanges());
    }

    /**
     * Writes the configuration to write (its variables, none without one) and the user-level
     * changes after the login.
     */
    @Override
    public void login(LoginRequest request) {
        // Parameters: the picked configuration's id and device variables, or null and an empty
        // ScanData without one, the login request and the user-level changes.
        write(view, device, request, new CloningUseCaseParameters(futureConfiguration == null ? null : futureConfiguration.getId(), request,
                futureConfiguration == null ? new ScanData() : futureConfiguration.getDeviceVariables(), userLevelChanges));
    }
}
