/*
 * Gives the debug cloning screen three ways to change the cloning store, all through the
 * CloningRepository taken from AppComponent. Deleting and filling from scans run on the calling
 * thread. Importing a directory runs on the IO scheduler and delivers its outcome on the main
 * looper. The import subscription is kept in a field so that onDestroy can dispose it.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.debugcloningentrance;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.common.infoblock.configuration.model.CloningConfiguration;
import com.galrivio.safetyassistant.common.ui.model.SortOrder;
import com.galrivio.safetyassistant.common.ui.model.SortType;
import com.galrivio.safetyassistant.core.cloning.CloningRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills the cloning database for developers: from the JSON documents of a directory, or from the
 * devices read into the scan database; or empties it. Each filling reports success or its error.
 */
public class DebugCloningEntrancePresenterImpl implements DebugCloningEntrancePresenter {

    private static final Logger LOG = LoggerFactory.getLogger(DebugCloningEntrancePresenterImpl.class.getSimpleName());

    private final DebugCloningEntranceContract view;
    /**
     * Looked up once, when the presenter is built.
     */
    private final CloningRepository cloningRepository = AppComponent.getInstance().cloningRepository();
    /**
     * Holds the subscription of the latest import and stays null until importConfiguration is
     * first called.
     */
    private Disposable importing;

    public DebugCloningEntrancePresenterImpl(DebugCloningEntranceContract view) {
        this.view = view;
    }

    @Override
    public void deleteAll() {
        try {
            // Deletes one id at a time over the listed configurations. An exception stops the loop
            // and leaves the earlier deletions in place. It is only logged, and the view hears
            // nothing.
            for (CloningConfiguration configuration : cloningRepository.list()) {
                cloningRepository.delete(configuration.getId());
            }
        } catch (Exception e) {
            LOG.warn("Deleting the configurations failed", e);
        }
    }

    /**
     * Stores the configuration of each device in the scan database as a cloning configuration.
     */
    @Override
    public void loadFromDb() {
        try {
            // Takes every scan in a single page, sorted newest first.
            for (ScanDocument scan : AppComponent.getInstance().scanRepository().page(0, Integer.MAX_VALUE, SortType.date, SortOrder.descending)) {
                // Each save gets a null id and copies the name, creation time, serial number and
                // scan data from the scan. The checksum comes from ConfigurationItem.of(scan).
                cloningRepository.save(new CloningConfiguration(null, scan.getName(), scan.getCreatedAt(), scan.getSerialNumber(),
                        ConfigurationItem.of(scan).getSafetyChecksum(), scan.getScanData()));
            }
            // Success is reported only after every scan is saved. An exception ends the loop,
            // keeps the saves made so far and goes to the view instead.
            view.onCloningImportSucceeded();
        } catch (Exception e) {
            view.showImportError(e);
        }
    }

    /**
     * Imports in the background; the view hears the outcome on the main thread.
     */
    @Override
    public void importConfiguration(ContentResolver contentResolver, DocumentFile directory) {
        // The action runs on the IO scheduler. Schedulers.from wraps the main looper's
        // Handler.post as an Executor, so both view callbacks run on the UI thread.
        importing = Completable.fromAction(() -> cloningRepository.importConfigurations(contentResolver, directory))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post))
                .subscribe(view::onCloningImportSucceeded, view::showImportError);
    }

    @Override
    public void onDestroy() {
        // Disposing drops the pending callbacks, so a view being destroyed is not called back. The
        // null check covers the case where no import was ever started.
        if (importing != null) {
            importing.dispose();
        }
    }
}
