package com.galrivio.safetyassistant.presentation;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.infoblock.tabs.TabAdapterException;
import com.google.android.material.tabs.TabLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the scan screens that show one tab per device: the presenter hands the loaded data to
 * showTabs, which builds the pages through createAdapter. The tab row shows only with two tabs
 * or more.
 *
 * @param <P> the presenter
 * @param <D> the data the tabs are built from
 */
public abstract class BaseTabbedScanView<P, D> extends BaseView<P> implements ScanView<D> {

    private static final Logger LOG = LoggerFactory.getLogger(BaseTabbedScanView.class.getSimpleName());

    protected ViewPager viewPager;
    protected TabLayout tabLayout;

    public abstract FragmentStatePagerAdapter createAdapter(D data) throws TabAdapterException;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tabbed_scan;
    }

    @Override
    public void setupViews() {
        viewPager = findViewById(R.id.tabbed_scan_viewPager);
        tabLayout = findViewById(R.id.tabbed_scan_tabLayout);
    }

    @Override
    public void showTabs(D data) {
        FragmentStatePagerAdapter adapter;
        try {
            adapter = createAdapter(data);
        } catch (TabAdapterException e) {
            LOG.warn("Could not create the tabs", e);
            showLoadError();
            return;
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoadError() {
        Toast.makeText(this, R.string.base_scan_error_loading_document, Toast.LENGTH_LONG).show();
        finish();
    }
}
