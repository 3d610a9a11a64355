/*
 * Presenter of a scan's photo list that also deletes single photos.
 */
package com.galrivio.safetyassistant.presentation.scanassets;

import com.galrivio.safetyassistant.presentation.BasePresenter;

import java.io.File;

public interface ScanAssetsPresenter extends BasePresenter {
    void delete(File photo);
}
