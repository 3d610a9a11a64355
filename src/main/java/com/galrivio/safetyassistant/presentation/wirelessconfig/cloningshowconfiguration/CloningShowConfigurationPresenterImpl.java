/*
 * Loads the configuration once in onViewCreated and keeps it in a field that the later actions
 * read, so login and rename need that load to have succeeded. Writing goes one of two ways: a
 * picker screen gets the document id back, and any other screen opens the login dialog. Once
 * credentials arrive, they go with the configuration's device variables to the base class's write.
 * Delete and rename go through the cloning repository, and both report failure to the view instead
 * of throwing.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.cloningshowconfiguration;

import com.couchbase.lite.CouchbaseLiteException;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.common.infoblock.configuration.model.CloningConfiguration;
import com.galrivio.safetyassistant.core.cloning.CloningRepository;
import com.galrivio.safetyassistant.core.usecase.communication.CloningUseCaseParameters;
import com.galrivio.safetyassistant.domain.model.device.DeviceDescriptor;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseWirelessConfigPresenter;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.CredentialsModel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a stored cloning configuration. Writing hands it to the screen that picks it (the
 * dashboard writes it to the device), or else writes it to the device after the login; a
 * configuration without a name is named first, and names must be unique. A write logs in to the
 * device the screen was opened for (the configuration check's), or else to the configuration's own.
 */
public class CloningShowConfigurationPresenterImpl extends BaseWirelessConfigPresenter<CloningShowConfigurationContract> implements CloningShowConfigurationPresenter {

    private static final Logger LOG = LoggerFactory.getLogger(CloningShowConfigurationPresenterImpl.class.getSimpleName());

    private final String docId;
    /**
     * Scan id of the device the screen was opened for, or null; device() uses it to pick the login
     * target.
     */
    private final String deviceUUID;
    private final CloningRepository cloningRepository = AppComponent.getInstance().cloningRepository();
    /**
     * Null until onViewCreated loads it, and also when the load finds nothing.
     */
    private CloningConfiguration configuration;

    public CloningShowConfigurationPresenterImpl(CloningShowConfigurationContract view, String docId, String deviceUUID) {
        super(view);
        this.docId = docId;
        this.deviceUUID = deviceUUID;
    }

    @Override
    public void onViewCreated() {
        // The repository read is synchronous, so the progress shows only for the length of this
        // call.
        view.showLoadingProgress();
        configuration = cloningRepository.get(docId);
        view.dismissProgress();
        if (configuration == null) {
            view.showLoadError();
            return;
        }
        view.showConfiguration(configuration);
        // A configuration with no name or a blank one asks for a name right away, with an empty
        // field.
        if (configuration.getName() == null || configuration.getName().trim().isEmpty()) {
            view.showRenameDialog("");
        }
    }

    @Override
    public void writeConfiguration() {
        // In picker mode nothing is written here; the id goes back to the caller.
        if (view.isPicker()) {
            view.returnDocumentId(docId);
        } else {
            // The login dialog is filled from the password store for the target device that
            // device() picks.
            view.showAuthenticationDialog(CredentialsModel.create(passwordStore, device()));
        }
    }

    /**
     * Writes the configuration after the login, as the wireless-config dashboard's download does.
     */
    @Override
    public void login(LoginRequest request) {
        // An empty user level configuration map goes along with the stored device variables.
        write(view, device(), request,
                new CloningUseCaseParameters(docId, request, configuration.getDeviceVariables(), new UserLevelConfigurationMap()));
    }

    private DeviceDescriptor device() {
        // With a scan id, the descriptor is built from that scan; without one, it is built from
        // the configuration itself.
        return deviceUUID == null ? new DeviceDescriptor(configuration) : new DeviceDescriptor(AppComponent.getInstance().scanRepository().get(deviceUUID));
    }

    @Override
    public void deleteConfiguration() {
        try {
            // A false return and a database exception both end in the failure message below; only
            // success closes the screen.
            if (cloningRepository.delete(docId)) {
                view.showDeleteSuccess();
                view.finish();
                return;
            }
        } catch (CouchbaseLiteException e) {
            LOG.warn("Deleting configuration " + docId + " failed", e);
        }
        view.showDeleteFailure();
    }

    @Override
    public void showDebugConfiguration() {
        view.openDocument(docId);
    }

    @Override
    public void openField(int fieldNo) {
        view.openConfigurationFor(docId, fieldNo);
    }

    @Override
    public void openMonitoringCase(int monitoringCaseNo) {
        view.openCloningEditor(docId, monitoringCaseNo);
    }

    @Override
    public void renameConfiguration(String name) {
        // A blank name such as "   " is rejected before any lookup; the steps after this use the
        // trimmed name.
        if (name.trim().isEmpty()) {
            view.showNameEmptyError();
            return;
        }
        String oldName = configuration.getName();
        try {
            // Every other stored configuration's name is compared exactly with the trimmed new
            // name. The configuration itself is skipped by id, so saving its current name again
            // succeeds. " Line A " is refused when another configuration is named "Line A".
            for (CloningConfiguration other : cloningRepository.list()) {
                if (!other.getId().equals(docId) && name.trim().equals(other.getName())) {
                    view.showNameNotUniqueError();
                    return;
                }
            }
            view.showSavingProgress();
            configuration.setName(name.trim());
            cloningRepository.save(configuration);
        } catch (CouchbaseLiteException e) {
            LOG.warn("Renaming configuration " + docId + " failed", e);
            // A failed save puts the old name back on the configuration in memory.
            configuration.setName(oldName);
        }
        // Reached after a save, a failed save or a failed listing; in the last case the progress
        // was never shown but is still dismissed.
        view.dismissProgress();
        view.reloadConfiguration();
        view.showConfiguration(configuration);
    }

    /**
     * An info block row asks to edit its text: the configuration's name.
     */
    @Override
    public void selectOption(int optionNo) {
        // Does nothing if the configuration has not loaded or could not be loaded.
        if (configuration != null) {
            view.showRenameDialog(configuration.getName());
        }
    }
}
