/*
 * Screen that shows the privacy policy in a WebView. PrivacyPolicyPresenterImpl supplies the page
 * through showPolicyUrl or reports a failure through showLoadError. The toolbar marks the privacy
 * policy entry as the active navigation state.
 */
package com.galrivio.safetyassistant.presentation.privacypolicy;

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

public class PrivacyPolicyView extends BaseView<PrivacyPolicyPresenter> implements PrivacyPolicyViewContract {

    private static final Logger LOG = LoggerFactory.getLogger(PrivacyPolicyView.class);

    @BindView(R.id.privacy_policy_webview)
    WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    public PrivacyPolicyPresenter createPresenter() {
        return new PrivacyPolicyPresenterImpl(this);
    }

    @Override
    public void setupToolbar() {
        this.applyToolbarConfig(
                new ToolbarTitle(R.string.privacy_policy_toolbar_label).setActiveState(NavigationActiveState.privacyPolicy)
        );
    }

    @Override
    public void showPolicyUrl(String url) {
        LOG.info("Set webView content: " + url);
        // Loads whatever url the presenter passes; nothing is checked here.
        this.webView.loadUrl(url);
    }

    @Override
    public void showLoadError() {
        // The error has only a title and an OK button.
        this.showDialog(new AlertDialog.Builder(this)
                .setTitle(R.string.privacy_policy_error_loading_file)
                .setPositiveButton(R.string.dialog_button_ok, this::onErrorDialogClosed)
                .show());
    }

    /**
     * Dismisses the dialog first, then leaves the screen the same way a back press does.
     */
    private void onErrorDialogClosed(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.onBackPressed();
    }
}
