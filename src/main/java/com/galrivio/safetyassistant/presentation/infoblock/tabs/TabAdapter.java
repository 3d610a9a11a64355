/*
 * Supplies a ViewPager with one InfoBlockFragmentView per tab of the given tab data. The page
 * count, each fragment and each title are all read from the same tab list by position. Only the
 * current page's fragment is resumed.
 */
package com.galrivio.safetyassistant.presentation.infoblock.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockTabData;
import com.galrivio.safetyassistant.presentation.infoblock.fragments.InfoBlockFragmentView;

/**
 * One page per info block, titled with its label.
 */
public class TabAdapter extends FragmentStatePagerAdapter {

    private final InfoBlockTabData data;

    /**
     * @throws TabAdapterException when there is no info block to show
     */
    public TabAdapter(FragmentManager fragmentManager, InfoBlockTabData data) throws TabAdapterException {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Rejecting null or empty data here means getCount is at least 1 and the other methods
        // never see null data. Callers must handle TabAdapterException.
        if (data == null || data.getTabs().isEmpty()) {
            throw new TabAdapterException("No info blocks");
        }
        this.data = data;
    }

    @Override
    public Fragment getItem(int position) {
        // Called when a page needs a fragment; each call creates a new fragment for the tab at
        // that position.
        return InfoBlockFragmentView.newInstance(data.getTabs().get(position));
    }

    @Override
    public int getCount() {
        return data.getTabs().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.getTabs().get(position).getLabel();
    }
}
