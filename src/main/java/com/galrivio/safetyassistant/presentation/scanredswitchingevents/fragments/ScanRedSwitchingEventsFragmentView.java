/*
 * Shows one tab's list of red switching events, built from the event list passed in its arguments.
 * In onAttach the host activity is taken as selection listener and scroll-position store. Row taps
 * go through this fragment to that listener, and on pause the first visible row is saved under the
 * presenter's doc id. showEvents switches between the empty-state text and the list, fills the
 * adapter and scrolls back to the stored row. setupViews creates the adapter and layout manager
 * that showEvents and onPause use, so it has to run before them.
 */
package com.galrivio.safetyassistant.presentation.scanredswitchingevents.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.data.events.RedSwitchingEventData;
import com.galrivio.safetyassistant.model.view.redswitching.RedSwitchingEventList;
import com.galrivio.safetyassistant.presentation.MvpFragment;
import com.galrivio.safetyassistant.presentation.scanredswitchingevents.EventSelectionListener;
import com.galrivio.safetyassistant.presentation.scanredswitchingevents.ScrollPositionStore;
import com.galrivio.safetyassistant.presentation.scanredswitchingevents.list.RedSwitchingEventsAdapter;

public class ScanRedSwitchingEventsFragmentView extends MvpFragment<ScanRedSwitchingEventsFragmentPresenter> implements ScanRedSwitchingEventsFragmentContract, ScanRedSwitchingEventsMessageListener {

    /**
     * Argument key, built from the class name, under which newInstance stores the event list that
     * createPresenter reads back.
     */
    private static final String ARG_DEVICE_DESCRIPTION = ScanRedSwitchingEventsFragmentView.class.getName() + ".argument.device_description";
    @BindView(R.id.scan_red_switching_events_fragment_rclrEvents)
    RecyclerView rclrEvents;
    @BindView(R.id.scan_red_switching_events_fragment_viewVerticalDashed)
    View viewVerticalDashed;
    @BindView(R.id.scan_red_switching_events_fragment_txtNoEventsAvailable)
    TextView txtNoEventsAvailable;
    private RedSwitchingEventsAdapter adapter;
    private EventSelectionListener eventListener;
    private ScrollPositionStore scrollPositionStore;
    private LinearLayoutManager layoutManager;

    public static ScanRedSwitchingEventsFragmentView newInstance(RedSwitchingEventList description) {
        ScanRedSwitchingEventsFragmentView fragment = new ScanRedSwitchingEventsFragmentView();
        Bundle args = new Bundle();
        // The list goes into the arguments bundle so it is still present when the framework
        // recreates the fragment.
        args.putSerializable(ARG_DEVICE_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each role is taken only if the context implements it. Otherwise the field stays null,
        // and onEventSelected and onPause then skip it.
        if (context instanceof EventSelectionListener) {
            eventListener = (EventSelectionListener) context;
        }
        if (context instanceof ScrollPositionStore) {
            scrollPositionStore = (ScrollPositionStore) context;
        }
    }

    @Override
    public void onEventSelected(PowerUpEventKey key) {
        if (eventListener != null) {
            eventListener.onEventSelected(key);
        }
    }

    @Override
    public void showMessage(RedSwitchingEventData eventData) {
        // Hands the event data straight to the presenter, which decides how it is shown.
        presenter.showMessage(eventData);
    }

    @Override
    public ScanRedSwitchingEventsFragmentPresenter createPresenter() {
        // Reads back the list stored by newInstance under the same key.
        RedSwitchingEventList description = (RedSwitchingEventList) getArguments().getSerializable(ARG_DEVICE_DESCRIPTION);
        return new ScanRedSwitchingEventsFragmentPresenterImpl(this, description);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_red_switching_events;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scrollPositionStore != null) {
            // Records the index of the topmost visible row under this list's doc id, so showEvents
            // can return to it later.
            scrollPositionStore.saveScrollPosition(presenter.getDocId(), layoutManager.findFirstVisibleItemPosition());
        }
    }

    @Override
    public void setupViews() {
        // All three views start hidden until showEvents chooses between the list and the empty
        // text.
        viewVerticalDashed.setVisibility(View.GONE);
        rclrEvents.setVisibility(View.GONE);
        txtNoEventsAvailable.setVisibility(View.GONE);

        adapter = new RedSwitchingEventsAdapter(this);
        // Built on the application context rather than on the fragment's context.
        layoutManager = new LinearLayoutManager(SafetyAssistantApplication.getAppContext());
        rclrEvents.setLayoutManager(layoutManager);
        rclrEvents.setAdapter(adapter);
    }

    @Override
    public void showEvents(RedSwitchingEventList redSwitchingEventList) {
        // An empty list shows only the no-events text and leaves the adapter unchanged.
        if (redSwitchingEventList.size() == 0) {
            txtNoEventsAvailable.setVisibility(View.VISIBLE);
            rclrEvents.setVisibility(View.GONE);
            viewVerticalDashed.setVisibility(View.GONE);
        } else {
            txtNoEventsAvailable.setVisibility(View.GONE);
            rclrEvents.setVisibility(View.VISIBLE);
            viewVerticalDashed.setVisibility(View.VISIBLE);
            adapter.setEvents(redSwitchingEventList);
            // Scrolls to the row saved for this doc id on the last pause. If nothing was saved,
            // the store returns -1.
            layoutManager.scrollToPosition(scrollPositionStore.getScrollPosition(presenter.getDocId()));
        }
    }

}
