/*
 * Loads one cloning configuration by its key from the CloningRepository and shows it twice: as a
 * ScanDocument header, and as its scan data or the empty state. Load, export and both verification
 * calls work directly on the repository on the calling thread. Each reports its failure through
 * its own view method. The key is fixed at construction and shared by all calls.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.debugcloningshowconfiguration;

import android.os.Environment;

import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.common.infoblock.configuration.model.CloningConfiguration;
import com.galrivio.safetyassistant.core.cloning.CloningRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseWirelessConfigPresenter;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Shows the SOPAS data of a stored cloning configuration; exports the document to the Downloads
 * directory (as the debug import reads it) and marks it verified or not.
 */
public class DebugCloningShowConfigurationPresenterImpl extends BaseWirelessConfigPresenter<DebugCloningShowConfigurationContract> implements DebugCloningShowConfigurationPresenter {

    /**
     * May be null, in which case load reports the configuration as missing.
     */
    private final String key;
    private final CloningRepository cloningRepository = AppComponent.getInstance().cloningRepository();

    public DebugCloningShowConfigurationPresenterImpl(DebugCloningShowConfigurationContract view, String key) {
        super(view);
        this.key = key;
    }

    /**
     * An empty configuration shows the empty state, which reloads it; the reload shows it as it is.
     */
    @Override
    public void onViewCreated() {
        CloningConfiguration configuration = load();
        // A null configuration means load has already shown the error, so nothing more is shown.
        if (configuration != null && configuration.getScanData().getDevices().isEmpty()) {
            view.showEmptyState();
        } else if (configuration != null) {
            view.showScanContent(configuration.getScanData());
        }
    }

    @Override
    public void reload() {
        CloningConfiguration configuration = load();
        if (configuration != null) {
            view.showScanContent(configuration.getScanData());
        }
    }

    private CloningConfiguration load() {
        // A null key skips the repository lookup and is handled like an unknown key.
        CloningConfiguration configuration = key == null ? null : cloningRepository.get(key);
        if (configuration == null) {
            view.showLoadError(new FileNotFoundException("No configuration " + key));
            return null;
        }
        // Builds a ScanDocument only for display, with a null fourth argument and an empty list.
        // Version, serial number and scan data are set afterwards.
        ScanDocument document = new ScanDocument(configuration.getId(), configuration.getName(), configuration.getCreatedAt(), null, Collections.emptyList());
        document.setVersion(configuration.getVersion());
        document.setSerialNumber(configuration.getSerialNumber());
        document.setScanData(configuration.getScanData());
        // The view gets the header before load returns, so the callers show the content after it.
        view.showConfiguration(document);
        return configuration;
    }

    @Override
    public void exportScan() {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates the Downloads directory if it is missing, and its boolean result is not checked.
        directory.mkdirs();
        // Named after the key, so key abc gives abc.json. An existing file of that name is
        // overwritten, because writeStringToFile does not append by default.
        File file = new File(directory, key + ".json");
        try {
            // The repository's JSON for the key is rendered with toString(2) and written as UTF-8
            // text. Any exception goes to showExportError.
            FileUtils.writeStringToFile(file, cloningRepository.toJson(key).toString(2), StandardCharsets.UTF_8);
            view.showExportSuccess(file);
        } catch (Exception e) {
            view.showExportError(e);
        }
    }

    @Override
    public void verifyConfiguration() {
        try {
            // Sets the verified flag for this key. The view is told only on failure, with the key
            // passed as the file name.
            cloningRepository.setVerified(key, true);
        } catch (Exception e) {
            view.showVerifyError(key, e);
        }
    }

    @Override
    public void unverifyConfiguration() {
        try {
            // Clears the flag, with the same failure handling as verifyConfiguration.
            cloningRepository.setVerified(key, false);
        } catch (Exception e) {
            view.showUnverifyError(key, e);
        }
    }
}
