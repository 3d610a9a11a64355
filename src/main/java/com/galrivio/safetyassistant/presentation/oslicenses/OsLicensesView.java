package com.galrivio.safetyassistant.presentation.oslicenses;

import android.content.DialogInterface;
import android.webkit.WebView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.presentation.BaseView;

import j.d.b_2;
import j.d.c_2;

/**
 * Implementation of {@link OsLicensesViewContract}
 */
public class OsLicensesView extends BaseView<OsLicensesPresenter> implements OsLicensesViewContract {
    private static final b_2 logger = c_2.j(OsLicensesView.class.getSimpleName());

    @BindView
    WebView webView;

    /**
     * Click handler for the load-error dialog. Without the licenses file there is nothing to show,
     * so closing the error also leaves the screen.
     */
    private void onErrorDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        onBackPressed();
    }

    @Override
    public void showLoadError() {
        // The only action offered is OK, and it routes to onErrorDismissed.
        androidx.appcompat.app.d_2 alert = new androidx.appcompat.app.d_2.a_2(this)
                .r(R.string.os_licenses_error_loading_file)
                .o(R.string.dialog_button_ok, this::onErrorDismissed)
                .u();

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
        applyToolbarConfig(new ToolbarTitle(R.string.os_licenses_toolbar_label));
    }

    @Override
    public void showContent(String url) {
        // The url is logged before loading so that failed loads can be traced.
        logger.n("Set webView content: " + url);
        webView.loadUrl(url);
    }
}
