/*
 * Fragment that shows the status of each beam in a BeamDescription, both as a list and as a track
 * drawn behind it. The description goes into the argument bundle in newInstance and is read back
 * in createPresenter, which hands it to the presenter. The presenter then calls showBeamStatus.
 * That call uses the adapter built in setupViews, so setupViews must run first.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.detec4;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.data.model.scan.device.beam.BeamDescription;
import com.galrivio.safetyassistant.presentation.BasePresenter;
import com.galrivio.safetyassistant.presentation.MvpFragment;
import com.galrivio.safetyassistant.presentation.scanbeamstatus.list.BeamStatusAdapter;
import com.galrivio.safetyassistant.presentation.scanbeamstatus.list.BeamStatusItemDecoration;
import com.galrivio.safetyassistant.ui.view.drawable.BeamTrackDrawable;

public class Detec4BeamStatusFragmentView extends MvpFragment<BasePresenter>
        implements Detec4BeamStatusView {

    private BeamStatusAdapter adapter;

    @BindView(R.id.beam_status_rclrBeams)
    RecyclerView rclrBeams;
    @BindView(R.id.scan_beam_status_viewBeamTrack)
    View viewBeamTrack;

    /**
     * A public no-argument constructor is needed for the framework to recreate the fragment; the
     * description survives recreation through the arguments bundle.
     */
    public Detec4BeamStatusFragmentView() {
    }

    public static Detec4BeamStatusFragmentView newInstance(BeamDescription description) {
        Detec4BeamStatusFragmentView fragmentView = new Detec4BeamStatusFragmentView();
        Bundle args = new Bundle();
        // This key must match the one read in createPresenter.
        args.putSerializable("argument_description", description);
        fragmentView.setArguments(args);
        return fragmentView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detec4_beam_status;
    }

    @Override
    public void setupViews() {
        adapter = new BeamStatusAdapter();
        // Stable ids let the RecyclerView keep each beam's row matched across setBeams calls.
        adapter.setHasStableIds(true);
        rclrBeams.setLayoutManager(
                new LinearLayoutManager(SafetyAssistantApplication.getAppContext()));

        // no change animation when a beam's status updates
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) rclrBeams.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
        rclrBeams.setAdapter(adapter);
        rclrBeams.addItemDecoration(new BeamStatusItemDecoration());
    }

    @Override
    public BasePresenter createPresenter() {
        BeamDescription description =
                (BeamDescription) getArguments().getSerializable("argument_description");
        return new Detec4BeamStatusPresenter(this, description);
    }

    @Override
    public void showBeamStatus(BeamDescription description) {
        // The same beam list drives both the rows and the track drawing, so the two always show
        // the same beams.
        adapter.setBeams(description.getBeams());
        // A new drawable is built on each status update rather than the old one being changed.
        BeamTrackDrawable trackDrawable = new BeamTrackDrawable(description.getBeams());
        viewBeamTrack.setBackground(trackDrawable);
    }
}
