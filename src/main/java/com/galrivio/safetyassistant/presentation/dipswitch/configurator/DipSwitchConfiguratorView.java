/*
 * Activity that lets the user set up DIP switches for the device type passed in its launching
 * intent. setupToolbar attaches a preview fragment built for that type. createPresenter hands the
 * same type to the presenter. The fragment's clicks and switch changes go to the presenter. The
 * presenter drives the screen through showPreview, refresh, navigation calls and
 * restartWithDeviceType. previewFragment is null until setupToolbar runs, so showPreview and
 * refresh depend on it having run first.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.configurator;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipValueMap;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;
import com.galrivio.safetyassistant.presentation.dipswitch.fragments.DipSwitchPreviewFragmentView;

public class DipSwitchConfiguratorView extends BaseView<DipSwitchConfiguratorPresenter> implements DipSwitchConfiguratorMvpView {
    private static final Logger LOG = LoggerFactory.getLogger(DipSwitchConfiguratorView.class.getSimpleName());

    /**
     * Kept so that presenter callbacks can push values and refresh requests into the fragment
     * after it has been added.
     */
    private DipSwitchPreviewFragmentView previewFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dip_switch_overview;
    }

    @Override
    public void setupToolbar() {
        applyToolbarConfig(new ToolbarTitle(R.string.dip_switch_assistant_toolbar_label));
        final DipDeviceType type = (DipDeviceType) getIntent().getSerializableExtra(IntentExtras.EXTRA_DIP_DEVICE_TYPE);

        // The preview setting always uses the extended receiver type and the device type from the
        // intent.
        previewFragment = DipSwitchPreviewFragmentView.newInstance(new DipSwitchSetting(ReceiverType.extended, type, true));
        // commit() only schedules the transaction. The fragment is attached later, although the
        // previewFragment reference can be used right away.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment, previewFragment)
                .commit();
    }

    @Override
    public DipSwitchConfiguratorPresenter createPresenter() {
        final DipDeviceType deviceType = (DipDeviceType) getIntent().getSerializableExtra(IntentExtras.EXTRA_DIP_DEVICE_TYPE);
        return new DipSwitchConfiguratorPresenterImpl(this, deviceType);
    }

    @Override
    public void selectDipSwitchKey(DipSwitchKey dipSwitchKey) {
        presenter.selectDipSwitchKey(dipSwitchKey);
    }

    @Override
    public void showPreview(DipValueMap dipValueMap) {
        previewFragment.updateDipValues(dipValueMap);
    }

    @Override
    public void refresh() {
        previewFragment.refreshContent();
    }

    @Override
    public void startForResult(DipSwitchKey key, int requestCode, DipSwitchSetting setting) {
        // The requestCode is passed through, so the result of the key screen can be matched to
        // this request.
        startActivityForResult(getComponent().createDipSwitchKeyIntent(this, setting, key), requestCode);
    }

    @Override
    public void openDetails(DipSwitchSetting setting) {
        startActivity(getComponent().createDipSwitchIntent(this, setting));
    }

    @Override
    public void showErrorMessage(int title, int message) {
        // Title and message are string resource ids, resolved here before they go into the message
        // intent.
        startActivity(getComponent().createMessageIntent(this, getString(title), getString(message), null));
    }

    @Override
    public void onDipSwitchChanged(int idx, int faultSetting) {
        presenter.changeDipSwitch(idx, faultSetting);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dip_device_type, menu);

        final DipDeviceType type = (DipDeviceType) getIntent().getSerializableExtra(IntentExtras.EXTRA_DIP_DEVICE_TYPE);

        // This assumes the extra is present, because a switch on a null enum throws
        // NullPointerException. Types other than deTem and deTec leave no menu item checked.
        switch (type) {
            case deTem:
                menu.findItem(R.id.dip_configurator_device_type_detem).setChecked(true);
                break;
            case deTec:
                menu.findItem(R.id.dip_configurator_device_type_detec4).setChecked(true);
                break;
            default:
                break;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // A selection only asks the presenter to change the type. The menu state itself is rebuilt
        // when restartWithDeviceType relaunches the screen.
        switch (item.getItemId()) {
            case R.id.dip_configurator_device_type_detem:
                presenter.changeDeviceType(DipDeviceType.deTem);
                break;
            case R.id.dip_configurator_device_type_detec4:
                presenter.changeDeviceType(DipDeviceType.deTec);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void restartWithDeviceType(final DipDeviceType deviceType) {
        // Relaunch this screen with the newly selected device type.
        final Intent intent = getIntent();
        // The launching intent is edited in place, so the new instance reads the new type in
        // setupToolbar, createPresenter and onCreateOptionsMenu.
        intent.removeExtra(IntentExtras.EXTRA_DIP_DEVICE_TYPE);
        intent.putExtra(IntentExtras.EXTRA_DIP_DEVICE_TYPE, deviceType);

        // The current instance is finished before the relaunch, so only one copy of this screen
        // stays on the back stack.
        finish();
        startActivity(intent);
    }

    @Override
    public void reload() {
        presenter.reloadSettings();
    }

    @Override
    public void onDipGroupClicked(DipSwitchKey key) {
        // Group clicks take the same path as direct key selection, so both reach
        // presenter.selectDipSwitchKey.
        selectDipSwitchKey(key);
    }

    @Override
    public void onPreviewClicked() {
        presenter.onPreviewClicked();
    }

    @Override
    public void showErrorAt(int row, int column) {
        // Row and column are passed straight through as index and fault setting. For example, row
        // 2, column 1 becomes changeDipSwitch(2, 1).
        onDipSwitchChanged(row, column);
    }
}
