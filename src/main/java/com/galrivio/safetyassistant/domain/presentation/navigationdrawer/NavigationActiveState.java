/*
 * Lists the screens the navigation drawer can mark as active, each with its own changeable linked
 * flag.
 */
package com.galrivio.safetyassistant.domain.presentation.navigationdrawer;

public enum NavigationActiveState {

    none,
    dashboard,
    dipSwitch,
    dipSwitchDetem,
    wirelessConfiguration,
    passwordStore,
    legalInformation,
    privacyPolicy,
    developTools;

    /**
     * Each enum value exists only once, so a change here is seen everywhere that value is used.
     * navigateTo lets a click on the active entry through only while this is true.
     */
    private boolean linkedState = true;

    public boolean getLinkedState() {
        return linkedState;
    }

    public NavigationActiveState setLinkedState(boolean linkedState) {
        this.linkedState = linkedState;
        return this;
    }
}
