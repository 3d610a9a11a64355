/*
 * Entrance screen of the wireless configuration flow, which offers to read a reference device over
 * NFC or to skip straight to the dashboard. Tapping Connect opens the NFC entry screen in
 * READ_DEVICE mode. A tag caught by this screen's own reader callback opens the same screen with
 * that tag attached. Skip opens the wireless configuration dashboard instead. Layout id, view
 * setup and presenter creation are hooks that BaseCloningView calls, and the presenter built here
 * is given this view.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.entrance;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcMode;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WirelessConfigEntranceView extends BaseCloningView<WirelessConfigEntrancePresenter> implements WirelessConfigEntranceContractView {
    private static final Logger LOG = LoggerFactory.getLogger(WirelessConfigEntranceView.class.getSimpleName());

    @BindView(R.id.wireless_config_entrance_txtHeader)
    TextView txtHeader;
    @BindView(R.id.wireless_config_entrance_btnConnect)
    Button btnConnect;
    @BindView(R.id.wireless_config_entrance_btnSkip)
    Button btnSkip;
    @BindView(R.id.app_toolbar)
    Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wirelessconfig_entrance;
    }

    @Override
    public void setupViews() {
        applyToolbarConfig(new ToolbarTitle(R.string.wireless_config_read_reference_device_toolbar_label));

        btnConnect.setOnClickListener(view -> onConnectClicked(view));
        btnSkip.setOnClickListener(view -> onSkipClicked(view));
    }

    @Override
    public WirelessConfigEntrancePresenter createPresenter() {
        return new WirelessConfigEntrancePresenterImpl(this);
    }

    /**
     * The returned lambda acts as the reader's onTagDiscovered; the log line runs once when the
     * callback is built, not once per tag.
     */
    @Override
    protected NfcAdapter.ReaderCallback createReaderCallback() {
        LOG.info("Forwarding tag dispatch callback...");
        return tag -> {
            openReadDeviceScreenWithTag(tag);
        };
    }

    private void onConnectClicked(View view) {
        openReadDeviceScreen();
    }

    private void onSkipClicked(View view) {
        openMainScreen();
    }

    private void openReadDeviceScreen() {
        startActivity(getComponent().createEnterNfcIntent(this, EnterNfcMode.READ_DEVICE));
    }

    /**
     * Hands the tag that was already discovered to the NFC entry screen, together with the read
     * mode.
     */
    private void openReadDeviceScreenWithTag(Tag tag) {
        startActivity(getComponent().createEnterNfcIntentForTag(this, EnterNfcMode.READ_DEVICE, tag));
    }

    private void openMainScreen() {
        startActivity(new ErrorIntentFactory().createWirelessConfigDashboardIntent(this, null));
    }

}
