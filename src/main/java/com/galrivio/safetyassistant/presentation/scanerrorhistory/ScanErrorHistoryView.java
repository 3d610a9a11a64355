/*
 * Tabbed screen listing the error history of the devices in one scan document, with one pager page
 * per device from ErrorHistoryPagerAdapter. Device pages call openErrorDetail through the
 * ErrorDetailListener interface, and the screen answers by opening the power-up error detail
 * screen. It also keeps a map from a string key to a first visible list position, which pages use
 * to restore their scroll offset. The map is written into the saved instance state and read back
 * on restore, so it survives the activity being recreated.
 */
package com.galrivio.safetyassistant.presentation.scanerrorhistory;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.core.usecase.errorhistory.ErrorHistoryDevices;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.BaseTabbedScanView;
import com.galrivio.safetyassistant.presentation.scanerrorhistory.pager.ErrorHistoryPagerAdapter;

import java.util.HashMap;

public class ScanErrorHistoryView extends BaseTabbedScanView<ScanErrorHistoryPresenter, ErrorHistoryDevices> implements ScanErrorHistoryContract, ScrollPositionListener {

    private HashMap<String, Integer> scrollPositions = new HashMap<>();
    /**
     * Prefixed with the class name so this entry stays distinct from other keys in the saved-state
     * bundle.
     */
    private static String scrollPositionsKey = ScanErrorHistoryView.class.getName() + ".state.scroll_positions";

    @Override
    public ScanErrorHistoryPresenter createPresenter() {
        // The document id comes from the launching intent and is passed unchanged to the
        // presenter.
        String docId = getIntent().getStringExtra(IntentExtras.DOC_ID);
        return new ScanErrorHistoryPresenterImpl(this, docId);
    }

// ErrorDetailListener
    @Override
    public void openErrorDetail(PowerUpEventKey key) {
        startActivity(new ErrorIntentFactory().createPowerUpIntent(this, key));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key is absent when no map was saved. In that case the empty map from the field
        // initializer stays in place.
        if (savedInstanceState.containsKey(scrollPositionsKey)) {
            scrollPositions = (HashMap<String, Integer>) savedInstanceState.getSerializable(scrollPositionsKey);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scrollPositions != null) {
            outState.putSerializable(scrollPositionsKey, scrollPositions);
        }
    }

// ScrollPositionListener
    @Override
    public int getScrollPosition(String key) {
        if (scrollPositions.containsKey(key)) {
            Integer value = scrollPositions.get(key);
            if (value != null) {
                return value;
            }
        }
        return -1;
    }

    @Override
    public void setScrollPosition(String key, int value) {
        // A later call with the same key overwrites the earlier position.
        scrollPositions.put(key, value);
    }


// setup
    @Override
    public FragmentStatePagerAdapter createAdapter(ErrorHistoryDevices devices) {
        return new ErrorHistoryPagerAdapter(getSupportFragmentManager(), devices);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        applyToolbarConfig(new ToolbarTitle(R.string.scan_error_history_toolbar_label));
        // Keeps up to five pages on each side of the current one alive, so their fragments are not
        // torn down while swiping between them.
        viewPager.setOffscreenPageLimit(5);
    }
}
