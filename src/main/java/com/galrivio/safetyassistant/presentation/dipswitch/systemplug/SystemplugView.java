/*
 * Tabbed scan screen for a device's system plug. It builds the pager adapter from the tab data
 * source, creates the presenter from the device id in the launch Intent, and opens the DIP-switch
 * screen for a setting when the presenter asks. A click on a DIP group or on the preview goes to
 * presenter.onPreviewClicked with the current pager page. Errors and finish requests are passed to
 * the presenter rather than handled here.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.systemplug;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.core.usecase.items.TabItem;
import com.galrivio.safetyassistant.core.usecase.tabs.TabDataSource;
import com.galrivio.safetyassistant.presentation.BaseTabbedScanView;
import com.galrivio.safetyassistant.presentation.common.adapter.ScanTabAdapter;

public class SystemplugView
        extends
        BaseTabbedScanView<SystemplugPresenter, TabDataSource<TabItem>>
        implements
        SystemplugContract {

    /**
     * Holds the adapter returned by the most recent createAdapter call.
     */
    FragmentStatePagerAdapter tabAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_systemplug;
    }

    @Override
    public FragmentStatePagerAdapter createAdapter(TabDataSource<TabItem> dataSource) {
        tabAdapter =
                new ScanTabAdapter(getSupportFragmentManager(), dataSource);

        return tabAdapter;
    }

    @Override
    public SystemplugPresenter createPresenter() {
        // getStringExtra yields null when the extra is absent, and that null goes to the presenter
        // unchanged.
        String deviceId = getIntent().getStringExtra(IntentExtras.INTENT_EXTRA_DEVICE_ID);
        return new SystemplugPresenterImpl(this, deviceId);
    }

    @Override
    public void setupToolbar() {
        // The base toolbar setup runs first, and the system plug title is applied on top of it.
        super.setupToolbar();

        applyToolbarConfig(
                new ToolbarTitle(R.string.scan_dashboard_label_system_plug));
    }

    @Override
    public void openSystemPlug(DipSwitchSetting dipSwitchSetting) {
        startActivity(getComponent().createDipSwitchIntent(this, dipSwitchSetting));
    }

    @Override
    public void showError(int titleId, int messageId) {
        presenter.onError(titleId, messageId);
    }

    @Override
    public void showMessageDialog(int titleId, int messageId) {
        startActivity(
                getComponent().createMessageIntent(this,
                        getString(titleId),
                        getString(messageId),
                        null));
    }

    @Override
    public void finishView() {
        presenter.onFinishRequested();
    }

    @Override
    public void onDipGroupClicked(DipSwitchKey key) {
        // The key is ignored, so clicking any DIP group acts like a click on the whole preview for
        // the current tab.
        onPreviewClicked();
    }

    @Override
    public void onPreviewClicked() {
        presenter.onPreviewClicked(viewPager.getCurrentItem());
    }

    @Override
    public void showErrorAt(int row, int column) {
        // the factory settings shown here conflict nowhere
    }
}
