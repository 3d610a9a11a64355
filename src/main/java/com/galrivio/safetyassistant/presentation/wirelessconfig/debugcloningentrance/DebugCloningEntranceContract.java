package com.galrivio.safetyassistant.presentation.wirelessconfig.debugcloningentrance;

/**
 * The outcome of filling the cloning database, for developers.
 */
public interface DebugCloningEntranceContract {

    void onCloningImportSucceeded();

    void showImportError(Throwable throwable);
}
