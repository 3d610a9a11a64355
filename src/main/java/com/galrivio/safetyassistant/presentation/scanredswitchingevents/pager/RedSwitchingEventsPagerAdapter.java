/*
 * Fragment pager that turns each entry of the event tab set into a new fragment for that device's
 * event list, with the tab's title as the page title.
 */
package com.galrivio.safetyassistant.presentation.scanredswitchingevents.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrivio.safetyassistant.model.view.redswitching.RedSwitchingEventTabs;
import com.galrivio.safetyassistant.presentation.scanredswitchingevents.fragments.ScanRedSwitchingEventsFragmentView;

/**
 * One page of switch-off events per device.
 */
public class RedSwitchingEventsPagerAdapter extends FragmentStatePagerAdapter {

    private final RedSwitchingEventTabs tabs;

    public RedSwitchingEventsPagerAdapter(FragmentManager fragmentManager, RedSwitchingEventTabs tabs) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the other
        // pages stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment on each call; the state adapter keeps the saved state of pages it drops.
        return ScanRedSwitchingEventsFragmentView.newInstance(tabs.get(position));
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
}
