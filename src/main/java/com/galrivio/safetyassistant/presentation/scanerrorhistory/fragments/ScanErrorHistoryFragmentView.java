/*
 * Fragment for one device page of the error history pager. It shows the device's errors in a
 * RecyclerView, a no-errors text when the count is zero, and a stripe with the power-up time. The
 * device travels in the argument bundle under "device_description" and is handed to the presenter,
 * and display data comes back through showErrors. If the host activity implements
 * ErrorDetailListener and ScrollPositionListener, it receives detail requests and also stores the
 * first visible row on pause, keyed by the presenter's device key. showErrors then scrolls back to
 * that row. setupViews hides all three areas until data arrives.
 */
package com.galrivio.safetyassistant.presentation.scanerrorhistory.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.core.data.event.ErrorEventKey;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.core.usecase.errorhistory.ErrorHistoryDevice;
import com.galrivio.safetyassistant.domain.presentation.bluetriplestripe.BlueTripleStripe;
import com.galrivio.safetyassistant.presentation.MvpFragment;
import com.galrivio.safetyassistant.presentation.scanerrorhistory.ErrorDetailListener;
import com.galrivio.safetyassistant.presentation.scanerrorhistory.ScrollPositionListener;
import com.galrivio.safetyassistant.presentation.scanerrorhistory.adapter.ErrorHistoryAdapter;

public class ScanErrorHistoryFragmentView extends MvpFragment<ScanErrorHistoryFragmentPresenter> implements ScanErrorHistoryFragmentContract {

    @BindView(R.id.scan_error_history_fragment_llStripeContainer)
    protected LinearLayout llStripeContainer;
    @BindView(R.id.scan_error_history_fragment_rclrErrors)
    RecyclerView rclrErrors;
    @BindView(R.id.scan_error_history_fragment_txtNoErrorsAvailable)
    TextView txtNoErrorsAvailable;

    /**
     * The adapter and layoutManager are both created in setupViews. layoutManager is kept so the
     * scroll position can be read in onPause and restored in showErrors.
     */
    private ErrorHistoryAdapter adapter;
    private ErrorDetailListener listener;
    private ScrollPositionListener scrollListener;
    private LinearLayoutManager layoutManager;

    // adds a powerup stripe with the powerup time
    private void addPowerupStripe(final ErrorHistoryDevice data) {
        // With no power-up time the container is left as it is, which means still hidden unless an
        // earlier call showed it.
        if (data.getPowerupTime() != null) {
            llStripeContainer.setVisibility(View.VISIBLE);
            // showErrors runs again after a delete: one stripe, not one per run
            llStripeContainer.removeAllViews();

            BlueTripleStripe stripe = new BlueTripleStripe(getContext());
            stripe.setPowerupTime(data.getPowerupTime());
            llStripeContainer.addView(stripe);
        }
    }

    /**
     * The device must be Serializable to be stored this way, and the key must match the one
     * createPresenter reads.
     */
    public static ScanErrorHistoryFragmentView createInstance(final ErrorHistoryDevice device) {
        ScanErrorHistoryFragmentView fragment = new ScanErrorHistoryFragmentView();

        Bundle b = new Bundle();
        b.putSerializable("device_description", device);
        fragment.setArguments(b);

        return fragment;
    }

// callbacks
    @Override
    public void deleteError(final ErrorEventKey errorKey) {
        // Row callbacks from ErrorHistoryAdapter only forward to the presenter. The view changes
        // later through showErrors.
        presenter.deleteError(errorKey);
    }

    @Override
    public void openErrorDetail(final PowerUpEventKey key) {
        // Stays null when the host does not implement ErrorDetailListener, and the request is then
        // dropped.
        if (listener != null) {
            listener.openErrorDetail(key);
        }
    }

// lifecycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked against each interface separately, so neither interface is required.
        if (context instanceof ErrorDetailListener) {
            listener = (ErrorDetailListener) context;
        }
        if (context instanceof ScrollPositionListener) {
            scrollListener = (ScrollPositionListener) context;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scrollListener != null) {
            // Stores the first visible row under this page's device key, so each device page keeps
            // its own entry in the shared map.
            scrollListener.setScrollPosition(presenter.getDeviceKey(), layoutManager.findFirstVisibleItemPosition());
        }
    }

// contract view methods

    @Override
    public ScanErrorHistoryFragmentPresenter createPresenter() {
        ErrorHistoryDevice device = (ErrorHistoryDevice) getArguments().getSerializable("device_description");
        return new ScanErrorHistoryFragmentPresenterImpl(this, device);
    }

    @Override
    public void setupViews() {
        llStripeContainer.setVisibility(View.GONE);
        txtNoErrorsAvailable.setVisibility(View.GONE);
        rclrErrors.setVisibility(View.GONE);

        adapter = new ErrorHistoryAdapter(this);
        layoutManager = new LinearLayoutManager(SafetyAssistantApplication.getAppContext());
        rclrErrors.setLayoutManager(layoutManager);
        rclrErrors.setAdapter(adapter);

        // getContext() returns null while the fragment is detached; the divider is then skipped
        // and the list still works.
        if (getContext() != null) {
            rclrErrors.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
    }

    @Override
    public void showErrors(final ErrorHistoryDevice data) {
        // For zero errors the text is shown and the list hidden, and the stripe is not touched in
        // this branch.
        if (data.getErrorCount() == 0) {
            txtNoErrorsAvailable.setVisibility(View.VISIBLE);
            rclrErrors.setVisibility(View.GONE);
        } else {
            txtNoErrorsAvailable.setVisibility(View.GONE);
            rclrErrors.setVisibility(View.VISIBLE);
            adapter.setErrors(data.getErrors());

            // The -1 returned when no position is stored equals RecyclerView.NO_POSITION.
            layoutManager.scrollToPosition(scrollListener.getScrollPosition(presenter.getDeviceKey()));
            addPowerupStripe(data);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_error_history;
    }
}
