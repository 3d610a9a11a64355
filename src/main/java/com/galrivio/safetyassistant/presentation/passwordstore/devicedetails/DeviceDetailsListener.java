package com.galrivio.safetyassistant.presentation.passwordstore.devicedetails;

import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;

/**
 * Hears a click on a user level of the list.
 */
public interface DeviceDetailsListener {

    void onUserToggled(SopasUserLevel userLevel);
}
