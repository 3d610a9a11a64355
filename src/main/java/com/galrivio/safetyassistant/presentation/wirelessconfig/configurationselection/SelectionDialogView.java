package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationselection;

/**
 * Follows the multi selection of the list.
 */
public interface SelectionDialogView {

    void enterSelectionMode();

    void exitSelectionMode();

    void updateSelectedCount(int count);
}
