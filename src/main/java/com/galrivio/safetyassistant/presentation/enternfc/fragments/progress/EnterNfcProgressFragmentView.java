/*
 * Shows NFC read progress as a status text and a blue to-do list, and keeps the screen on until
 * the read completes. Progress callbacks such as `showState`, `showMessage` and `onComplete` go to
 * the presenter straight away when `isViewReady()` is true. Otherwise they are parked in the
 * single `pendingAction` slot, which `onResume` runs and then clears. Both the storing and the
 * replay lock on the fragment, so a callback cannot slip in between the check and the assignment.
 * A tap on the root view, once `bindClickListener` has been called, goes to `presenter.onCancel`.
 * `onCancel` in turn tells the host listener to finish.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.progress;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.util.feedback.NfcErrorNotifier;
import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.domain.nfc.state.NfcTagState;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.presentation.MvpFragment;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcErrorListener;
import com.galrivio.safetyassistant.presentation.enternfc.ProgressCallbacks;
import com.galrivio.safetyassistant.presentation.enternfc.adapter.NfcStatusAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;

public class EnterNfcProgressFragmentView
        extends MvpFragment<ProgressPresenter>
        implements ProgressView, ProgressCallbacks, View.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger(EnterNfcProgressFragmentView.class.getSimpleName());

    @Inject
    NfcErrorNotifier errorNotifier;

    @BindView(R.id.enter_nfc_txtStatusMessage)
    TextView txtStatusMessage;

    @BindView(R.id.enter_nfc_rclrTodoList)
    RecyclerView rclrTodoList;

    private NfcStatusAdapter todoAdapter;
    private LinearLayoutManager layoutManager;

    private EnterNfcErrorListener listener;
    /**
     * Holds one slot and the last write wins. For example, `showState` followed by `onComplete`
     * before the view is ready leaves only the complete call to replay. Accesses lock on `this`.
     */
    Runnable pendingAction = null;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EnterNfcErrorListener) {
            this.listener = (EnterNfcErrorListener) context;
        }
        // keep the screen on
        if (context instanceof Activity) {
            ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onCancel() {
        // The host is told to finish only if it implements `EnterNfcErrorListener`.
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent.getInstance().inject(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_enter_nfc_progress;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Vibrate once
        logger.debug("Vibrate single");
        // Vibrates on every resume, including returns from the background, not just the first
        // time.
        errorNotifier.vibrateSingle();

        // We got until here, execute the pending action
        synchronized (this) {
            // Runs under the same lock the callbacks use to store the action, so an action stored
            // at the same moment is either run here or kept for the next resume.
            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
        }
    }

    @Override
    public void setStatusMessage(String content) {
        txtStatusMessage.setText(content);
    }

    @Override
    public void setupViews() {
        this.todoAdapter = new NfcStatusAdapter(NfcStatusAdapter.StatusColor.blue);
        layoutManager = new LinearLayoutManager(SafetyAssistantApplication.getAppContext());
        rclrTodoList.setLayoutManager(layoutManager);
        rclrTodoList.setAdapter(todoAdapter);
    }

    @Override
    public ProgressPresenter createPresenter() {
        return new ProgressPresenterImpl(this);
    }

    @Override
    public void onClick(View view) {
        presenter.onCancel();
    }

    @Override
    public void bindClickListener() {
        // `rootView` comes from the base class. Until this is called, taps do not cancel.
        this.rootView.setOnClickListener(this);
    }

    @Override
    public void setTodoList(final NfcTagState nfcTagState, final NfcErrorInfo nfcErrorInfo) {
        todoAdapter.update(nfcTagState, nfcErrorInfo);
    }

    @Override
    public void onComplete() {
        // Clear the keep screen flag
        final Activity activity = getActivity();
        if (activity != null) {
            final Window window = activity.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        synchronized (this) {
            if (isViewReady()) {
                presenter.onComplete();
            } else {
                // Replaces any deferred state or message that has not yet run.
                this.pendingAction = () -> applyComplete();
            }
        }
    }

    private void applyComplete() {
        presenter.onComplete();
    }

    @Override
    public void showState(final NfcTagState nfcTagState, final NfcErrorInfo nfcErrorInfo) {
        synchronized (this) {
            if (isViewReady()) {
                presenter.showState(nfcTagState, nfcErrorInfo);
            } else {
                // A later `showState`, `showMessage` or `onComplete` made before the view is ready
                // overwrites this.
                this.pendingAction = () -> applyState(nfcTagState, nfcErrorInfo);
            }
        }
    }

    private void applyState(NfcTagState nfcTagState, NfcErrorInfo nfcErrorInfo) {
        presenter.showState(nfcTagState, nfcErrorInfo);
    }

    @Override
    public void showMessage(final String content) {
        synchronized (this) {
            if (isViewReady()) {
                presenter.showMessage(content);
            } else {
                this.pendingAction = () -> applyMessage(content);
            }
        }
    }

    private void applyMessage(final String content) {
        presenter.showMessage(content);
    }
}
