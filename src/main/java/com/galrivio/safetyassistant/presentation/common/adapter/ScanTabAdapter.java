package com.galrivio.safetyassistant.presentation.common.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrivio.safetyassistant.core.usecase.items.TabItem;
import com.galrivio.safetyassistant.core.usecase.tabs.TabDataSource;

/**
 * The pages of a tabbed scan screen from its tab items; only the page shown is resumed.
 */
public class ScanTabAdapter extends FragmentStatePagerAdapter {

    private final TabDataSource<TabItem> dataSource;

    public ScanTabAdapter(FragmentManager fragmentManager, TabDataSource<TabItem> dataSource) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.dataSource = dataSource;
    }

    @Override
    public Fragment getItem(int position) {
        return dataSource.getItem(position).getFragment();
    }

    @Override
    public int getCount() {
        return dataSource.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return dataSource.getItem(position).getTitle();
    }
}
