/*
 * The system plug screen: a scan view filled with tabs, one per receiver, that also takes the taps
 * from the DIP previews inside those tabs. The presenter reports errors and message dialogs
 * through it and asks it to close.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.systemplug;

import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.core.usecase.items.TabItem;
import com.galrivio.safetyassistant.core.usecase.tabs.TabDataSource;
import com.galrivio.safetyassistant.presentation.ScanView;
import com.galrivio.safetyassistant.presentation.dipswitch.fragments.DipSwitchPreviewFragmentHost;

public interface SystemplugContract extends ScanView<TabDataSource<TabItem>>, DipSwitchPreviewFragmentHost {

    void openSystemPlug(DipSwitchSetting dipSwitchSetting);

    void showError(int titleId, int messageId);

    void showMessageDialog(int titleId, int messageId);

    void finishView();

    void finish();
}
