/*
 * A screen that reports NFC tag errors. It shows a red status list, blinks the error background
 * while resumed, sends an error notification and tracking call on each resume, and asks the host
 * to reload when the click interceptor view is tapped. Error data comes in through
 * showErrorsDeferred. If the views are not bound yet, the call is stored in pendingShow and
 * replayed at the end of setupViews, after the adapter exists. The host listener is taken from the
 * activity in onAttach and passed both to the presenter and to the click handler.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.error;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import javax.inject.Inject;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.domain.nfc.state.NfcTagState;
import com.galrivio.safetyassistant.presentation.MvpFragment;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcErrorListener;
import com.galrivio.safetyassistant.presentation.enternfc.adapter.NfcStatusAdapter;
import com.galrivio.safetyassistant.util.feedback.NfcErrorNotifier;
import com.galrivio.safetyassistant.util.feedback.NfcErrorTracker;

public class EnterNfcErrorFragmentView extends MvpFragment<EnterNfcErrorPresenter> implements EnterNfcErrorView, View.OnClickListener {
    @Inject
    NfcErrorNotifier errorNotifier;

    @Inject
    NfcErrorTracker errorTracker;

    private EnterNfcErrorListener listener;

    @BindView(R.id.enter_nfc_error)
    ConstraintLayout errorLayout;

    @BindView(R.id.enter_nfc_rclrTodoList)
    RecyclerView rclrTodoList;

    @BindView(R.id.enter_nfc_viewClickInterceptor)
    View viewClickInterceptor;

    /**
     * Created in onResume and ended and cleared in onPause, so at most one blink animation runs at
     * a time.
     */
    private AnimatorSet animator;

    private NfcStatusAdapter todoAdapter;

    /**
     * Holds only the latest deferred call. A second call before binding replaces the first.
     */
    private Runnable pendingShow = null;

    private void showErrors(NfcTagState state, NfcErrorInfo errors) {
        rclrTodoList.setVisibility(View.VISIBLE);
        todoAdapter.update(state, errors);
    }

    private void showErrorsOnce(NfcTagState state, NfcErrorInfo errors) {
        showErrors(state, errors);
    }

    /**
     * Shows the given state and errors in the todo list. If the views are not
     * bound yet, the call is kept and run from setupViews().
     */

    public void showErrorsDeferred(NfcTagState state, NfcErrorInfo errors) {
        // rclrTodoList is null both before binding and after the binding class unbinds, so in
        // either case the call is stored instead of run.
        if (rclrTodoList == null)
            pendingShow = () -> showErrorsOnce(state, errors);
        else
            showErrors(state, errors);
    }

    @Override
    public EnterNfcErrorPresenter createPresenter() {
        // Gets the listener as it stands at this moment, which is null unless onAttach has already
        // set it.
        return new EnterNfcErrorPresenterImpl(this, listener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EnterNfcErrorListener) {
            listener = (EnterNfcErrorListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills errorNotifier and errorTracker, which onResume uses without a null check.
        AppComponent.getInstance().inject(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_enter_nfc_error;
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing when the host does not implement EnterNfcErrorListener.
        if (listener != null) {
            listener.onReloadRequested();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animator != null) {
            // end() moves the animation to its final values before the reference is dropped.
            animator.end();
            // Dropping the reference makes the next onResume load a fresh AnimatorSet.
            animator = null;
        }
    }

    @Override
    public void setupViews() {
        viewClickInterceptor.setOnClickListener(this);

        // The red status color marks every list row as an error state.
        todoAdapter = new NfcStatusAdapter(NfcStatusAdapter.StatusColor.red);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SafetyAssistantApplication.getAppContext());
        rclrTodoList.setLayoutManager(layoutManager);
        rclrTodoList.setAdapter(todoAdapter);

        // run a showErrorsDeferred() call that came before the views were bound
        if (pendingShow != null) {
            pendingShow.run();
            pendingShow = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen notifies and tracks the error again.
        errorNotifier.notifyError(SafetyAssistantApplication.getAppContext());
        errorTracker.trackError();
        // The cast assumes that the animator resource defines a set. The set then targets
        // errorLayout, whose background it blinks.
        animator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),
                R.animator.background_color_blink_red);
        animator.setTarget(errorLayout);
        animator.start();
    }

}
