package com.galrivio.safetyassistant.presentation;

/**
 * Presenter of a tabbed scan screen.
 */
public interface ScanPresenter extends BasePresenter {
}
