package com.galrivio.safetyassistant.presentation.passwordstore;

/**
 * Hears the multi selection of a list.
 */
public interface SelectionView {

    void showNormalToolbar();

    void showSelectionToolbar();

    void setSelectedCount(int count);
}
