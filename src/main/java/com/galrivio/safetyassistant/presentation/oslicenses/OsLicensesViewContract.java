package com.galrivio.safetyassistant.presentation.oslicenses;

/**
 * The licences screen: the page with the licences of the libraries the app uses.
 */
public interface OsLicensesViewContract {

    void showContent(String url);

    void showLoadError();
}
