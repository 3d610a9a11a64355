package com.galrivio.safetyassistant.presentation.dipswitch.fragments;

public interface ErrorNavigationCallback {
    /**
     * An error stripe was tapped: row is the index of the DIP key at fault, column its option.
     */
    void showErrorAt(int row, int column);
}
