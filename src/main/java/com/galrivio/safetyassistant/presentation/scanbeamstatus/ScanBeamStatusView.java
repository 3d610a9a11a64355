/*
 * Tabbed screen showing beam status for the document named by the DOC_ID intent extra. The base
 * class runs the setup and builds the pager from a BeamStatusModel through createAdapter. This
 * class supplies the pager adapter, the presenter and the toolbar title.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseTabbedScanView;
import com.galrivio.safetyassistant.presentation.ScanPresenter;
import com.galrivio.safetyassistant.presentation.ScanView;
import com.galrivio.safetyassistant.presentation.scanbeamstatus.pager.BeamStatusPagerAdapter;
import com.galrivio.safetyassistant.ui.model.beam.BeamStatusModel;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.navigation.IntentExtras;

public class ScanBeamStatusView extends BaseTabbedScanView<ScanPresenter, BeamStatusModel>
        implements ScanView<BeamStatusModel> {

    @Override
    public FragmentStatePagerAdapter createAdapter(BeamStatusModel beamStatusModel) {
        // A new pager adapter is built for each model passed in, using the activity's fragment
        // manager.
        return new BeamStatusPagerAdapter(getSupportFragmentManager(), beamStatusModel);
    }

    @Override
    public ScanPresenter createPresenter() {
        String docId = getIntent().getStringExtra(IntentExtras.DOC_ID);
        return new BeamStatusPresenter(this, docId);
    }

    @Override
    public void setupViews() {
        // The base class sets up its views before the title is applied.
        super.setupViews();
        applyToolbarConfig(new ToolbarTitle(R.string.beam_status_toolbar_label));
    }

}
