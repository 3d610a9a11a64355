/*
 * Presenter of one device's password page. It loads the levels, opens the dialog, saves, deletes
 * and refreshes, on top of the wireless-configuration login handling.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.devicedetails;

import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;
import com.galrivio.safetyassistant.domain.passwordstore.model.DevicePassword;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigPresenter;

import java.util.Set;

public interface DeviceDetailsPresenter extends WirelessConfigPresenter {

    void loadDevice(DeviceEntry device);

    /**
     * Opens the password dialog on the given level, or on the lowest one for null.
     */
    void selectUser(SopasUserLevel userLevel);

    void savePassword(DevicePassword devicePassword);

    void deleteUsers(Set<SopasUserLevel> userLevels);

    void refresh();

    /**
     * In the implementation this only hands the device back to the view, as refresh does.
     */
    void clearSelectionState();
}
