/*
 * Displays the finished NFC to-do list and tells the host when the user taps to close. A
 * `showTodoList` call that arrives before the list view is bound is kept in `pendingAction` and
 * replayed at the end of `setupViews`, once the adapter exists. `onCreate` injects the tracker and
 * notifier, and `onResume` uses them to release the tracker for the activity and clear pending
 * notifications. The host activity gets the tap only if it implements `EnterNfcErrorListener`.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.finished;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import javax.inject.Inject;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.util.feedback.NfcErrorNotifier;
import com.galrivio.safetyassistant.util.feedback.NfcErrorTracker;
import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.domain.nfc.state.NfcTagState;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.presentation.MvpFragment;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcErrorListener;
import com.galrivio.safetyassistant.presentation.enternfc.adapter.NfcStatusAdapter;

/**
 * Shows the NFC to-do list in the green status color. A tap on the click interceptor is passed to
 * the host listener as onFinish.
 */
public class EnterNfcFinishedFragmentView extends MvpFragment<FinishedPresenter>
        implements FinishedView, View.OnClickListener {

    /**
     * Stays null until `onCreate` runs the injection, so it is safe to use only from `onResume`
     * onward.
     */
    @Inject
    NfcErrorTracker tracker;

    @Inject
    NfcErrorNotifier errorNotifier;

    @BindView(R.id.enter_nfc_rclrTodoList)
    RecyclerView rclrTodoList;

    @BindView(R.id.enter_nfc_viewClickInterceptor)
    View viewClickInterceptor;

    private EnterNfcErrorListener listener;
    private NfcStatusAdapter todoAdapter;

    /**
     * Holds at most one deferred update. A second early `showTodoList` call overwrites the first,
     * so only the latest state and error are shown.
     */
    private Runnable pendingAction;

    /**
     * A null `rclrTodoList` means the binding has not run yet. In that case the update is stored
     * rather than applied, which avoids a NullPointerException on the view and adapter.
     */
    public void showTodoList(final NfcTagState nfcTagState, final NfcErrorInfo nfcErrorInfo) {
        if (rclrTodoList == null) {
            // Views not bound yet, run it once they are set up
            pendingAction = () -> applyTodoListLater(nfcTagState, nfcErrorInfo);
        } else {
            // We are ready, run it
            applyTodoList(nfcTagState, nfcErrorInfo);
        }
    }

    private void applyTodoList(final NfcTagState nfcTagState, final NfcErrorInfo nfcErrorInfo) {
        rclrTodoList.setVisibility(View.VISIBLE);
        todoAdapter.update(nfcTagState, nfcErrorInfo);
    }

    private void applyTodoListLater(final NfcTagState nfcTagState, final NfcErrorInfo nfcErrorInfo) {
        applyTodoList(nfcTagState, nfcErrorInfo);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, `listener` stays null and later taps on the
        // interceptor do nothing.
        if (context instanceof EnterNfcErrorListener) {
            listener = (EnterNfcErrorListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent.getInstance().inject(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_enter_nfc_finished;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public void setupViews() {
        viewClickInterceptor.setOnClickListener(this);
        todoAdapter = new NfcStatusAdapter(NfcStatusAdapter.StatusColor.green);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SafetyAssistantApplication.getAppContext());
        rclrTodoList.setLayoutManager(layoutManager);
        rclrTodoList.setAdapter(todoAdapter);

        // Runs only after the adapter and layout manager are attached, so the deferred update has
        // an adapter to fill. Clearing the field stops the update from being replayed on a later
        // `setupViews`.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first one.
        tracker.release(getActivity());
        errorNotifier.clear();
    }

    @Override
    public FinishedPresenter createPresenter() {
        return new FinishedPresenterImpl(this);
    }
}
