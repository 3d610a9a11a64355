package com.galrivio.safetyassistant.presentation.enternfc.fragments.finished;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.c.k.NfcErrorNotifier;
import com.galrivio.safetyassistant.c.k.NfcErrorTracker;
import com.galrivio.safetyassistant.e.d.e.NfcErrorInfo;
import com.galrivio.safetyassistant.e.d.f.NfcTagState;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.presentation.MvpFragment;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcErrorListener;
import com.galrivio.safetyassistant.presentation.enternfc.p.NfcStatusAdapter;

/**
 * Shows the NFC to-do list in the green status color. A tap on the click interceptor is passed to
 * the host listener as onDone.
 */
public class EnterNfcFinishedFragmentView extends MvpFragment<FinishedPresenter>
        implements FinishedView, View.OnClickListener {

    NfcErrorTracker tracker;

    NfcErrorNotifier screenLock;

    @BindView(R.id.enter_nfc_rclrTodoList)
    RecyclerView rclrTodoList;

    @BindView(R.id.enter_nfc_viewClickInterceptor)
    View viewClickInterceptor;

    private EnterNfcErrorListener listener;
    private NfcStatusAdapter todoAdapter;

    private Runnable pendingAction;

    /**
     * This may run before the views are bound. Only the latest such call is kept, because a later
     * one overwrites pendingAction, and setupViews replays it.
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
    public void X0(Context context) {
        super.X0(context);
        // The listener is set only when the context implements EnterNfcErrorListener. Otherwise
        // onClick ignores taps.
        if (context instanceof EnterNfcErrorListener) {
            listener = (EnterNfcErrorListener) context;
        }
    }

    @Override
    public void a1(Bundle savedInstanceState) {
        super.a1(savedInstanceState);
        AppComponent.getInstance().inject(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_enter_nfc_finished;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onDone();
        }
    }

    @Override
    public void setupViews() {
        viewClickInterceptor.setOnClickListener(this);
        // The adapter must exist before the pending action below is replayed, because
        // applyTodoList calls update on it.
        todoAdapter = new NfcStatusAdapter(NfcStatusAdapter.StatusColor.green);
        LinearLayoutManager _layoutManager = new LinearLayoutManager(SafetyAssistantApplication.getAppContext());
        rclrTodoList.setLayoutManager(_layoutManager);
        rclrTodoList.setAdapter(todoAdapter);

        // Replay only after the adapter and layout manager are attached. Clearing it afterwards
        // makes it run at most once.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void v1() {
        super.v1();
        tracker.release(U());
        screenLock.clear();
    }

    @Override
    public FinishedPresenter createPresenter() {
        return new FinishedPresenterImpl(this);
    }
}
