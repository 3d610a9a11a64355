/*
 * View of one device's password page. It shows a title, a list of levels with passwords and the
 * password dialog, and switches selection mode as UserLevelAdapter reports.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.devicedetails;

import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;
import com.galrivio.safetyassistant.domain.passwordstore.model.DevicePassword;
import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigView;

import java.util.List;

/**
 * The details of one device of the password store: its user levels with passwords.
 */
public interface DeviceDetailsViewContract extends WirelessConfigView {

    void showTitle(String title);

    void showDevice(DeviceEntry device);

    void showPasswordDialog(DeviceDetails deviceDetails);

    void setEnterPasswordEnabled(boolean enabled);

    void showUserLevels(List<DevicePassword> userLevelList);

    void showDeleteSuccess();

    /**
     * UserLevelAdapter calls enterSelectionMode when its selection goes from empty to one level
     * and exitSelectionMode when it goes back to none. It calls setSelectedCount after each
     * toggle.
     */
    void enterSelectionMode();

    void exitSelectionMode();

    void setSelectedCount(int selectedCount);
}
