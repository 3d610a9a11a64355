/*
 * Loads the stored cloning configurations on an I/O thread and posts the result back to the main
 * thread, where the view hides its loading dialog and shows either the list or a failure dialog.
 * The field loading holds the one running load; each new load disposes it first, so only the
 * newest result reaches the view. Deletion runs on the calling thread, reports whether all, some
 * or none of the configurations went, and then reloads the list.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationselection;

import android.os.Handler;
import android.os.Looper;

import com.couchbase.lite.CouchbaseLiteException;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.common.infoblock.configuration.model.CloningConfiguration;
import com.galrivio.safetyassistant.core.cloning.CloningRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationListResult;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseWirelessConfigPresenter;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the stored cloning configurations, those of the device's type key when a device is given,
 * loaded in the background each time the screen comes to the front.
 */
public class ConfigurationSelectionPresenterImpl extends BaseWirelessConfigPresenter<ConfigurationSelectionViewContract> implements ConfigurationSelectionPresenter {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigurationSelectionPresenterImpl.class.getSimpleName());

    /**
     * Scan document whose type key filters the list; null lists every configuration.
     */
    private final String deviceId;
    private final CloningRepository cloningRepository = AppComponent.getInstance().cloningRepository();
    /**
     * Turned into a scheduler in load, so results and errors are delivered on the main thread,
     * where the view may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The running load, or null before the first one; disposed by the next load and by onDestroy.
     */
    private Disposable loading;

    public ConfigurationSelectionPresenterImpl(ConfigurationSelectionViewContract view, String deviceId) {
        super(view);
        this.deviceId = deviceId;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void retryLoad() {
        load();
    }

    private void load() {
        // Without this, a slower earlier load could finish after a newer one and overwrite its
        // list.
        if (loading != null) {
            loading.dispose();
        }
        view.showLoadingDialog();
        loading = Single.fromCallable(this::loadConfigurations)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(mainHandler::post))
                .subscribe(this::onLoaded, this::onLoadFailed);
    }

    /**
     * Runs on the I/O thread. When deviceId is null or no scan has that id, typeKey stays null and
     * every configuration passes; otherwise only items whose type key equals the device's are
     * kept. A repository failure is thrown and ends in onLoadFailed.
     */
    private ConfigurationListResult loadConfigurations() throws CouchbaseLiteException {
        ScanDocument device = deviceId == null ? null : AppComponent.getInstance().scanRepository().get(deviceId);
        String typeKey = device == null ? null : ConfigurationItem.getTypeKey(device.getScanData());
        List<ConfigurationItem> items = new ArrayList<>();
        for (CloningConfiguration configuration : cloningRepository.list()) {
            ConfigurationItem item = configuration.getItem();
            // With a filter set, an item whose type key is null never matches, since equals is
            // called on the filter.
            if (typeKey == null || typeKey.equals(item.getTypeKey())) {
                items.add(item);
            }
        }
        return new ConfigurationListResult(items);
    }

    private void onLoaded(ConfigurationListResult result) {
        view.hideLoadingDialog();
        view.showConfigurations(result);
    }

    private void onLoadFailed(Throwable e) {
        LOG.warn("Loading the configurations failed", e);
        view.hideLoadingDialog();
        view.showLoadFailedDialog();
    }

    @Override
    public void deleteDocuments(Set<String> identifiers) {
        // Each id is tried on its own: a thrown exception is logged and a false return is simply
        // not counted. Example: three ids, two deleted, gives onPartialDeleteResult(2, 1). An
        // empty set matches the first branch, 0 == 0, so onDocumentsDeleted(0) is called, not
        // onDeleteFailed.
        int deleted = 0;
        for (String id : identifiers) {
            try {
                if (cloningRepository.delete(id)) {
                    deleted++;
                }
            } catch (CouchbaseLiteException e) {
                LOG.warn("Deleting configuration " + id + " failed", e);
            }
        }
        if (deleted == identifiers.size()) {
            view.onDocumentsDeleted(deleted);
        } else if (deleted == 0) {
            view.onDeleteFailed();
        } else {
            view.onPartialDeleteResult(deleted, identifiers.size() - deleted);
        }
        // Reloads so the list no longer shows the deleted configurations.
        load();
    }

    @Override
    public void onDestroy() {
        // Stops a running load so its result is not delivered to a view that is gone.
        if (loading != null) {
            loading.dispose();
        }
    }
}
