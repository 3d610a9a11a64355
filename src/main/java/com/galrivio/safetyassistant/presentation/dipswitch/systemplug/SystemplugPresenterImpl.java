/*
 * Loads the stored scan, and if it is a deTec4 or deTem, builds one DIP preview tab for each
 * receiver in the scan, going through CascadeType.values() in order. For each tab it keeps the
 * matching DipSwitchSetting in settings, so a tapped preview's tab position picks the setting to
 * open. A missing scan shows a load error, and any other device type shows the no-system-plug
 * error and closes the view. Dialog and finish requests are passed straight to the view.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.systemplug;

import android.content.Context;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.core.device.Device;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.core.usecase.items.TabItem;
import com.galrivio.safetyassistant.core.usecase.tabs.TabDataSource;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;
import com.galrivio.safetyassistant.presentation.dipswitch.fragments.DipSwitchPreviewFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The DIP switches of the receivers of a scanned deTec4 or deTem, a tab per cascade member, in
 * their factory setting for the receiver type the scan names.
 */
public class SystemplugPresenterImpl implements SystemplugPresenter {

    /**
     * The scan-data field, under a receiver's device key, that names its receiver type.
     */
    private static final String RECEIVER_TYPE = "ReceiverType";

    private final SystemplugContract view;
    private final String docId;
    /**
     * Holds entries in the same order as the tabs: index i is the setting of tab i, which
     * onPreviewClicked relies on.
     */
    private final List<DipSwitchSetting> settings = new ArrayList<>();

    public SystemplugPresenterImpl(SystemplugContract view, String docId) {
        this.view = view;
        this.docId = docId;
    }

    @Override
    public void onViewCreated() {
        ScanDocument scan = AppComponent.getInstance().scanRepository().get(docId);
        // Nothing else is shown when the scan is gone; no tabs are built.
        if (scan == null) {
            view.showLoadError();
            return;
        }
        ScanData data = scan.getScanData();
        Device.DeviceType deviceType = data.getDeviceType();
        // Only these two device types have a system plug here; for any other, the error is shown
        // and the view is finished before any tab is built.
        if (deviceType != Device.DeviceType.detec4 && deviceType != Device.DeviceType.detem) {
            view.showError(R.string.scan_dashboard_label_system_plug, R.string.dip_switch_error_no_system_plug);
            view.finishView();
            return;
        }
        // detem maps to deTem; the other remaining case, detec4, maps to deTec.
        DipDeviceType dipDeviceType = deviceType == Device.DeviceType.detem ? DipDeviceType.deTem : DipDeviceType.deTec;
        Context context = SafetyAssistantApplication.getAppContext();
        List<TabItem> tabs = new ArrayList<>();
        // A cascade member with no receiver in the scan gets no tab, so a scan with only a host
        // receiver yields a single tab.
        for (CascadeType cascadeType : CascadeType.values()) {
            String device = ScanData.deviceKey(SenderReceiverType.receiver, cascadeType);
            if (!data.hasDevice(device)) {
                continue;
            }
            // Only the exact string "classic" gives a classic receiver; any other value, including
            // null, gives extended, since equals is called on the literal.
            ReceiverType receiverType = "classic".equals(data.getString(device, RECEIVER_TYPE)) ? ReceiverType.classic : ReceiverType.extended;
            DipSwitchSetting setting = new DipSwitchSetting(receiverType, dipDeviceType, false);
            settings.add(setting);
            // host and guest1 get their own titles, and every other cascade type gets the guest2
            // title.
            int title = cascadeType == CascadeType.host ? R.string.sopas_cascade_type_host
                    : cascadeType == CascadeType.guest1 ? R.string.sopas_cascade_type_guest1 : R.string.sopas_cascade_type_guest2;
            tabs.add(new TabItem(context.getString(title), DipSwitchPreviewFragmentView.newInstance(setting)));
        }
        view.showTabs(new TabDataSource<>(tabs));
    }

    @Override
    public void onError(int titleId, int messageId) {
        view.showMessageDialog(titleId, messageId);
    }

    @Override
    public void onFinishRequested() {
        view.finish();
    }

    @Override
    public void onPreviewClicked(int position) {
        // The position must be a tab index; settings.get throws for any index outside the tabs
        // built.
        view.openSystemPlug(settings.get(position));
    }
}
