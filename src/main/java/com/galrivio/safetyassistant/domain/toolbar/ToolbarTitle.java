package com.galrivio.safetyassistant.domain.toolbar;

import androidx.annotation.StringRes;

import com.galrivio.safetyassistant.domain.presentation.navigationdrawer.NavigationActiveState;

/**
 * How a screen's toolbar looks: its title, whether it shows a home/back button or the navigation
 * drawer's toggle, where "up" leads and which drawer entry is active. Applied by
 * BaseView.applyToolbarConfig.
 */
public class ToolbarTitle {

    /**
     * Where the home button leads: back to the previous screen, or to the parent activity named in
     * the manifest.
     */
    public enum NavigationMode {
        back,
        manifestParent
    }

    private final int titleResId;
    private boolean homeEnabled = false;
    private boolean backButtonVisible = false;
    private boolean navigationVisible = true;
    private NavigationMode navigationMode = NavigationMode.back;
    private NavigationActiveState activeState = NavigationActiveState.none;

    /**
     * Keeps the title the screen already has.
     */
    public ToolbarTitle() {
        this(0);
    }

    public ToolbarTitle(@StringRes int titleResId) {
        this.titleResId = titleResId;
    }

    public ToolbarTitle setHomeEnabled(boolean homeEnabled) {
        this.homeEnabled = homeEnabled;
        return this;
    }

    public ToolbarTitle setBackButtonVisible(boolean backButtonVisible) {
        this.backButtonVisible = backButtonVisible;
        return this;
    }

    /**
     * With false the toolbar shows neither a home/back button nor the drawer toggle.
     */
    public ToolbarTitle setNavigationVisible(boolean navigationVisible) {
        this.navigationVisible = navigationVisible;
        return this;
    }

    public ToolbarTitle setNavigationMode(NavigationMode navigationMode) {
        this.navigationMode = navigationMode;
        return this;
    }

    public ToolbarTitle setActiveState(NavigationActiveState activeState) {
        this.activeState = activeState;
        return this;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public boolean isHomeEnabled() {
        return homeEnabled;
    }

    public boolean isBackButtonVisible() {
        return backButtonVisible;
    }

    public boolean isNavigationVisible() {
        return navigationVisible;
    }

    public NavigationMode getNavigationMode() {
        return navigationMode;
    }

    public NavigationActiveState getActiveState() {
        return activeState;
    }
}
