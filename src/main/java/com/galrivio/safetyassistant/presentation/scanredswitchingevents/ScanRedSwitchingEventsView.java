/*
 * Hosts the red switching event tabs for one device, whose doc id arrives as an intent extra and
 * is used to build the presenter. It serves as the event listener and the scroll-position store
 * for its tab fragments. Fragments pass row selections to onEventSelected, which forwards them to
 * the presenter. Fragments also save their first visible row per doc id and read it back when they
 * redraw. The position map is written to the saved-state bundle and read back on restore, so it
 * survives recreation of the activity.
 */
package com.galrivio.safetyassistant.presentation.scanredswitchingevents;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.model.view.redswitching.RedSwitchingEventTabs;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.BaseTabbedScanView;
import com.galrivio.safetyassistant.presentation.scanredswitchingevents.pager.RedSwitchingEventsPagerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;

/**
 * Tabbed screen that lists the red switching events.
 */
public class ScanRedSwitchingEventsView extends BaseTabbedScanView<ScanRedSwitchingEventsPresenter, RedSwitchingEventTabs> implements ScanRedSwitchingEventsContract, EventSelectionListener, ScrollPositionStore {

    private final static Logger LOG = LoggerFactory.getLogger(ScanRedSwitchingEventsView.class.getSimpleName());
    /**
     * Bundle key, built from the class name, under which the scroll map is saved and restored.
     */
    private static String scrollPositionsKey = ScanRedSwitchingEventsView.class.getName() + ".state.scroll_positions";
    /**
     * Maps a device doc id to its first visible list position. The whole map is replaced on
     * restore.
     */
    private HashMap<String, Integer> scrollPositions = new HashMap<>();

    /**
     * Returns the stored scroll position for the given doc id, or -1 if none is stored.
     */
    @Override
    public int getScrollPosition(String docId) {
        // Both checks are needed because a key can map to null. Either miss falls through, so a
        // doc id never saved, or saved as null, gives -1.
        if (scrollPositions.containsKey(docId)) {
            Integer pos = scrollPositions.get(docId);
            if (pos != null) {
                return pos;
            }
        }
        return -1;
    }

    @Override
    public void openEventDetails(PowerUpEventKey key, NdefPowerUpTime powerUpTime) {
        startActivity(getComponent().createEventDetailsIntent(this, key, powerUpTime));
    }

    @Override
    public ScanRedSwitchingEventsPresenter createPresenter() {
        final String deviceInfoDocId = getIntent().getStringExtra(IntentExtras.DOC_ID);
        // A missing extra logs a warning and yields no presenter, rather than a presenter without
        // a doc id.
        if (deviceInfoDocId == null) {
            LOG.warn("Passed empty docId, cannot create RedSwitchingEvents presenter, return null");
            return null;
        }
        return new ScanRedSwitchingEventsPresenterImpl(this, deviceInfoDocId);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        applyToolbarConfig(new ToolbarTitle(R.string.scan_red_switching_events_toolbar_label));
        // Keeps two pages alive on each side of the visible one, so nearby tabs are not rebuilt on
        // every swipe.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public FragmentStatePagerAdapter createAdapter(RedSwitchingEventTabs tabs) {
        return new RedSwitchingEventsPagerAdapter(getSupportFragmentManager(), tabs);
    }

    @Override
    public void onEventSelected(PowerUpEventKey key) {
        presenter.onEventSelected(key);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The map is replaced only when the bundle holds the key. Otherwise the empty map created
        // with the field stays.
        if (savedInstanceState.containsKey(scrollPositionsKey)) {
            scrollPositions = (HashMap<String, Integer>) savedInstanceState.getSerializable(scrollPositionsKey);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map is written as one serializable value under the class-named key.
        if (scrollPositions != null) {
            outState.putSerializable(scrollPositionsKey, scrollPositions);
        }
    }

    @Override
    public void saveScrollPosition(String deviceInfoDocId, int position) {
        // A later save for the same doc id overwrites the earlier position.
        scrollPositions.put(deviceInfoDocId, position);
    }
}
