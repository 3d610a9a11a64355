/*
 * Feeds a ViewPager with one fragment per page of a BeamStatusModel, choosing the fragment class
 * from the runtime type of that page's description. Page count and titles come straight from the
 * model, so getDescription, getCount and getTitle must agree on the same positions.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrivio.safetyassistant.data.model.scan.device.beam.BeamDescription;
import com.galrivio.safetyassistant.device.detem.model.status.beam.DetemBeamStatusDescription;
import com.galrivio.safetyassistant.device.scangrid.model.status.beam.ScangridBeamStatusDescription;
import com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.detec4.Detec4BeamStatusFragmentView;
import com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.detem.DetemBeamStatusFragmentView;
import com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.scangrid.ScangridBeamStatusFragmentView;
import com.galrivio.safetyassistant.ui.model.beam.BeamStatusModel;

import java.io.Serializable;

/**
 * One beam status page per tab of the model, of the kind its description is of.
 */
public class BeamStatusPagerAdapter extends FragmentStatePagerAdapter {

    private final BeamStatusModel model;

    public BeamStatusPagerAdapter(FragmentManager fragmentManager, BeamStatusModel model) {
        // With this behaviour only the visible page's fragment is moved to the resumed state; the
        // others stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.model = model;
    }

    @Override
    public Fragment getItem(int position) {
        // The description is typed only as Serializable, so the instanceof checks below decide
        // which kind of page it gets.
        Serializable description = model.getDescription(position);
        if (description instanceof BeamDescription) {
            return Detec4BeamStatusFragmentView.newInstance((BeamDescription) description);
        }
        if (description instanceof DetemBeamStatusDescription) {
            return DetemBeamStatusFragmentView.newInstance((DetemBeamStatusDescription) description);
        }
        // Every other description is cast to ScangridBeamStatusDescription, so a description of an
        // unrelated type throws ClassCastException here.
        return ScangridBeamStatusFragmentView.newInstance((ScangridBeamStatusDescription) description);
    }

    @Override
    public int getCount() {
        return model.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return model.getTitle(position);
    }
}
