/*
 * Gives a ViewPager one ScanErrorHistoryFragmentView page per device of an ErrorHistoryDevices
 * list, titled with that device's title. Count, pages and titles all index that same list.
 */
package com.galrivio.safetyassistant.presentation.scanerrorhistory.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrivio.safetyassistant.core.usecase.errorhistory.ErrorHistoryDevices;
import com.galrivio.safetyassistant.presentation.scanerrorhistory.fragments.ScanErrorHistoryFragmentView;

/**
 * One error history page per device.
 */
public class ErrorHistoryPagerAdapter extends FragmentStatePagerAdapter {

    private final ErrorHistoryDevices devices;

    public ErrorHistoryPagerAdapter(FragmentManager fragmentManager, ErrorHistoryDevices devices) {
        // With this behaviour only the visible page's fragment is moved to the resumed state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.devices = devices;
    }

    @Override
    public Fragment getItem(int position) {
        // Called when the pager needs a new fragment for a position; the page is built from that
        // position's device alone.
        return ScanErrorHistoryFragmentView.createInstance(devices.get(position));
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return devices.get(position).getTitle();
    }
}
