/*
 * When the view is created, the stored scan named by the key's document id is looked up, and the
 * Errors array of the key's device is taken from its scan data. The first entry the key matches
 * goes to the view together with that scan data and the key. If there is no key, no scan, no array
 * or no match, the view shows its no-error dialog instead.
 */
package com.galrivio.safetyassistant.presentation.devicenotificationdetails;

import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.display.notification.DeviceNotificationData;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;

import org.json.JSONArray;

/**
 * Looks the notification up in the device's Errors of the stored scan and shows it, or says that
 * there is no such notification.
 */
public class DeviceNotificationDetailsPresenterImpl implements DeviceNotificationDetailsPresenter {

    private final DeviceNotificationDetailsMvpView view;
    private final PowerUpEventKey key;

    public DeviceNotificationDetailsPresenterImpl(DeviceNotificationDetailsMvpView view, PowerUpEventKey key) {
        this.view = view;
        this.key = key;
    }

    @Override
    public void onViewCreated() {
        // A null key skips the repository, and a scan that is not found stays null; either way
        // entries stays null and the no-error dialog is shown.
        ScanDocument scan = key == null ? null : AppComponent.getInstance().scanRepository().get(key.getDocId());
        JSONArray entries = scan == null ? null : scan.getScanData().getArray(key.getDevice(), ScanData.ERRORS);
        // The null check sits in the loop condition, so a device without an Errors array ends the
        // loop at once and falls through to the dialog.
        for (int i = 0; entries != null && i < entries.length(); i++) {
            if (key.matches(entries.optJSONObject(i))) {
                view.showErrorDetails(new DeviceNotificationData(scan.getScanData(), key, entries.optJSONObject(i)));
                // Returning here means only the first matching entry is shown, and the dialog is
                // never shown after the details.
                return;
            }
        }
        view.showNoErrorDialog();
    }
}
