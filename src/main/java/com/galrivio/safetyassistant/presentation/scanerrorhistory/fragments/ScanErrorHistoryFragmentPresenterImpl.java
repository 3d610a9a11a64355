/*
 * Holds the ErrorHistoryDevice of one page, shows it on view creation, and on delete rewrites that
 * device's error array in the stored scan before showing a device rebuilt from the saved scan. The
 * device field is replaced after each successful delete, so getDeviceKey and later deletes work
 * from the newest copy.
 */
package com.galrivio.safetyassistant.presentation.scanerrorhistory.fragments;

import com.couchbase.lite.CouchbaseLiteException;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.data.event.ErrorEventKey;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.core.usecase.errorhistory.ErrorHistoryDevice;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The error history of one device; deleting an entry removes it from the device's Errors in the
 * stored scan.
 */
public class ScanErrorHistoryFragmentPresenterImpl implements ScanErrorHistoryFragmentPresenter {

    private static final Logger LOG = LoggerFactory.getLogger(ScanErrorHistoryFragmentPresenterImpl.class.getSimpleName());

    private final ScanErrorHistoryFragmentContract view;
    private final ScanRepository repository = AppComponent.getInstance().scanRepository();
    /**
     * Not final, because deleteError swaps in a new instance built from the saved scan.
     */
    private ErrorHistoryDevice device;

    public ScanErrorHistoryFragmentPresenterImpl(ScanErrorHistoryFragmentContract view, ErrorHistoryDevice device) {
        this.view = view;
        this.device = device;
    }

    @Override
    public void onViewCreated() {
        view.showErrors(device);
    }

    @Override
    public void deleteError(ErrorEventKey errorKey) {
        // The scan is reloaded rather than taken from the page's copy, so the edit starts from
        // what is stored; a missing scan deletes nothing and leaves the page as it is.
        ScanDocument scan = repository.get(device.getDocId());
        if (scan == null) {
            LOG.warn("Scan " + device.getDocId() + " is gone, nothing deleted");
            return;
        }
        ScanData data = scan.getScanData();
        JSONArray entries = data.getArray(device.getKey(), ScanData.ERRORS);
        JSONArray kept = new JSONArray();
        boolean deleted = false;
        for (int i = 0; entries != null && i < entries.length(); i++) {
            // Only the first matching entry is dropped and later duplicates are kept: [A, A, B]
            // with a key matching A becomes [A, B].
            if (!deleted && errorKey.getPowerUpEventKey().matches(entries.optJSONObject(i))) {
                deleted = true;
            } else {
                kept.put(entries.opt(i));
            }
        }
        // No match, or no Errors array at all, leaves both the stored scan and the page untouched.
        if (!deleted) {
            return;
        }
        // The filtered array replaces the old one in the scan data before the scan is saved.
        data.put(device.getKey(), ScanData.ERRORS, kept);
        try {
            repository.save(scan);
        } catch (CouchbaseLiteException e) {
            LOG.error("Could not delete an error of scan " + device.getDocId(), e);
            // If saving fails, the page goes on showing the old list.
            return;
        }
        // Rebuilt from the saved scan with the same key and title, then shown.
        device = new ErrorHistoryDevice(scan, device.getKey(), device.getTitle());
        view.showErrors(device);
    }

    @Override
    public String getDeviceKey() {
        return device.getKey();
    }
}
