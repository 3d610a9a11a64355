package com.galrivio.safetyassistant.presentation;

/**
 * View of a tabbed scan screen: one tab per device of the loaded data.
 *
 * @param <D> the data the tabs are built from
 */
public interface ScanView<D> {

    void showTabs(D data);

    /**
     * The scan could not be loaded.
     */
    void showLoadError();
}
