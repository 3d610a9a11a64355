/*
 * Activity that shows the open source licenses page in a WebView and reports a failed load with a
 * dialog. The presenter made in createPresenter is given this view, and the view offers two
 * callbacks: showContent to load a URL and showLoadError when the file cannot be loaded.
 * setupViews only sets the toolbar title and the active navigation entry.
 */
package com.galrivio.safetyassistant.presentation.oslicenses;

import android.content.DialogInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.navigationdrawer.NavigationActiveState;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.presentation.BaseView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link OsLicensesViewContract}
 */
public class OsLicensesView extends BaseView<OsLicensesPresenter> implements OsLicensesViewContract {
    private static final Logger logger = LoggerFactory.getLogger(OsLicensesView.class.getSimpleName());

    @BindView(R.id.os_licenses_webview)
    WebView webView;

    /**
     * Pressing OK in the error dialog closes it and also leaves the screen, since there is no
     * content to show.
     */
    private void onErrorDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        onBackPressed();
    }

    @Override
    public void showLoadError() {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.os_licenses_error_loading_file)
                .setPositiveButton(R.string.dialog_button_ok, this::onErrorDismissed)
                .show();

        showDialog(alert);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_os_licenses;
    }

    @Override
    public OsLicensesPresenter createPresenter() {
        return new OsLicensesPresenterImpl(this);
    }

    @Override
    public void setupViews() {
        // Titles the toolbar and marks the legal information entry as the active one in the
        // navigation drawer.
        applyToolbarConfig(new ToolbarTitle(R.string.os_licenses_toolbar_label).setActiveState(NavigationActiveState.legalInformation));
    }

    @Override
    public void showContent(String url) {
        logger.info("Set webView content: " + url);
        // The URL is passed to loadUrl as given.
        webView.loadUrl(url);
    }
}
