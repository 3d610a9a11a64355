/*
 * Hosts the NFC tag workflow. It reads the mode and optional use-case parameters from the launch
 * Intent and creates the presenter with them. While the activity is resumed, it puts the NFC
 * adapter in reader mode, so each discovered tag is posted to the main thread and handed to
 * presenter.onTagDiscovered. The presenter then drives the screen by calling back to swap
 * fragments in one container (dashboard, progress, error, help, finished) or to start another
 * activity and finish this one. Back and Up presses both go to the presenter, which calls
 * navigateBack when leaving is allowed.
 */
package com.galrivio.safetyassistant.presentation.enternfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.domain.datasets.additional.AdditionalDatasetType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.domain.nfc.state.NfcTagState;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.core.usecase.communication.UseCaseParameters;
import com.galrivio.safetyassistant.core.usecase.communication.dialog.DialogInfo;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.presentation.enternfc.fragments.dashboard.EnterNfcDashboardFragmentView;
import com.galrivio.safetyassistant.presentation.enternfc.fragments.error.EnterNfcErrorFragmentView;
import com.galrivio.safetyassistant.presentation.enternfc.fragments.finished.EnterNfcFinishedFragmentView;
import com.galrivio.safetyassistant.presentation.enternfc.fragments.help.EnterNfcHelpFragmentView;
import com.galrivio.safetyassistant.presentation.enternfc.fragments.progress.EnterNfcProgressFragmentView;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnterNfcView extends BaseView<EnterNfcPresenter> implements EnterNfcContract,
        EnterNfcErrorListener,
        EnterNfcDashboardCallback {

    /**
     * The logger is named by the simple class name, not the fully qualified one.
     */
    private static final Logger LOG = LoggerFactory.getLogger(EnterNfcView.class.getSimpleName());

    /**
     * Set by showProgress; updateProgress, reportResult and showFinished call methods on it, so
     * showProgress has to have run first in this activity instance.
     */
    ProgressCallbacks progressView;

    /**
     * Created lazily by getAdapterStateReceiver in onStart; the same instance is unregistered in
     * onStop.
     */
    private BroadcastReceiver adapterStateReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_enter_nfc;
    }

    @Override
    public EnterNfcPresenter createPresenter() {
        // Developer mode needs both the intent extra and the application's debug override; either
        // one alone leaves it off.
        boolean developerMode =
                getIntent().hasExtra("develop_asdf")
                        && SafetyAssistantApplication.isDebugOverride();

        EnterNfcMode mode = getEnterNfcMode();
        EnterNfcPresenter presenter =
                new EnterNfcPresenterImpl(
                        this,
                        developerMode,
                        mode);

        Intent intent = getIntent();
        // Parameters are optional. If they arrive with the wrong type the activity is finished,
        // but the presenter is still returned, without parameters.
        if (intent.hasExtra(IntentExtras.INTENT_EXTRA_COMMUNICATION_USECASE_PARAMETERS)) {
            Serializable useCaseParameters = intent.getSerializableExtra(
                    IntentExtras.INTENT_EXTRA_COMMUNICATION_USECASE_PARAMETERS);
            if (useCaseParameters instanceof UseCaseParameters) {
                presenter.setUseCaseParameters((UseCaseParameters) useCaseParameters);
            } else {
                LOG.warn(
                        "Wrong data type given for key INTENT_EXTRA_COMMUNICATION_USECASE_PARAMETERS, finishing");
                finish();
            }
        }

        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent.getInstance().inject(this);

        // The presenter gets the whole launch Intent here, apart from the extras already read in
        // createPresenter.
        presenter.onIntent(getIntent());
    }

    @Override
    public void setupToolbar() {
        applyToolbarConfig(
                new ToolbarTitle(
                        R.string.enter_nfc_toolbar_label));
    }

    private void dispatchTag(Tag tag) {
        presenter.onTagDiscovered(tag);
    }

    private void enableReaderMode() {
        // Without a default adapter, for example on a device without NFC, reader mode is never
        // enabled and no tags are dispatched.
        if (getNfcAdapter() == null) {
            if (SafetyAssistantApplication.isDebugLogging()) {
                LOG.debug("Cannot enable ReaderMode - Default NfcAdapter is not available - no nfc tag dispatching");
            }
            return;
        }

        // Only NFC-A tags are polled and the platform discovery sound is suppressed; no extras
        // Bundle is passed.
        int readerFlags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;

        if (SafetyAssistantApplication.isDebugLogging()) {
            LOG.debug("EnableReaderMode - NFC_A | NO_PLATFORM_SOUNDS - start nfc tag dispatching");
        }
        // The reader callback does not run on the UI thread, so each tag is handed over through
        // handleTagOnMainThread.
        getNfcAdapter().enableReaderMode(this, tag -> handleTagOnMainThread(tag),
                readerFlags, null);
    }

    /**
     * post the tag handling to the main thread
     */
    private void handleTagOnMainThread(Tag tag) {
        // Builds a new main-looper Handler per tag, so dispatchTag and the presenter call run on
        // the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> dispatchTag(tag));
    }

    private void disableReaderMode() {
        if (getNfcAdapter() != null) {
            if (SafetyAssistantApplication.isDebugLogging()) {
                LOG.debug("DisableReaderMode for this activity - stop nfc tag dispatching");
            }
            // Pairs with enableReaderMode so that reader mode is on only between onResume and
            // onPause.
            getNfcAdapter().disableReaderMode(this);
        } else {
            if (SafetyAssistantApplication.isDebugLogging()) {
                LOG.debug("No need to disable the ReaderMode for this activity - the default adapter is not set");
            }
        }
    }

    private EnterNfcMode getEnterNfcMode() {
        // The mode arrives as the enum constant's name, and valueOf needs an exact, case-sensitive
        // match.
        if (getIntent().hasExtra(IntentExtras.INTENT_EXTRA_ENTER_NFC_MODE)) {
            String modeString = getIntent().getStringExtra(IntentExtras.INTENT_EXTRA_ENTER_NFC_MODE);
            try {
                return EnterNfcMode.valueOf(modeString);
            } catch (IllegalArgumentException e) {
                LOG.warn("Passed unknown mode in INTENT_EXTRA_ENTER_NFC_MODE '" + modeString + "', finishing");
                // finish() only schedules closing, so execution falls through and READ_SCAN is
                // still returned to createPresenter.
                finish();
            }
        }

        // default fall back scenario
        LOG.info("No EnterNfcMode present -> Use default EnterNfcMode.READ_SCAN");
        return EnterNfcMode.READ_SCAN;
    }

    @Override
    public void selectAdditionalDataset(AdditionalDatasetType datasetType) {
        presenter.onAdditionalDatasetSelected(datasetType);
    }

    @Override
    public void onFinish() {
        LOG.debug("EnterNfcView.onFinish() calling EnterNfcPresenter().onFinish");
        presenter.onFinish();
    }

    @Override
    public void showDashboard() {
        LOG.debug("Show fragment: EnterNfcDashboardFragmentView");

        // Every screen shares enter_nfc_fragment_container; replace removes whatever fragment was
        // shown there.
        getSupportFragmentManager().beginTransaction().replace(R.id.enter_nfc_fragment_container,
                EnterNfcDashboardFragmentView.newInstance())
                .commit();
    }

    @Override
    public void showProgress() {
        EnterNfcProgressFragmentView fragmentProgress = new EnterNfcProgressFragmentView();
        // Remembered as the ProgressCallbacks target for later progress messages, results and
        // completion.
        progressView = fragmentProgress;

        getSupportFragmentManager().beginTransaction().replace(R.id.enter_nfc_fragment_container,
                fragmentProgress)
                .commit();
    }

    @Override
    public void navigateBack() {
        LOG.debug("Back navigation is possible, call super");
        // Calls the superclass directly, because this class's own onBackPressed would just ask the
        // presenter again.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        LOG.debug("Pressed back button, let the presenter decide if back navigation is possible");
        // The system back action happens only if the presenter then calls navigateBack.
        presenter.onBackPressed();
    }

    @Override
    public void onReloadRequested() {
        presenter.onReloadRequested();
    }

    @Override
    public void updateProgress(String progress) {
        progressView.showMessage(progress);
    }

    @Override
    public void reportResult(NfcTagState tagInfoState, NfcErrorInfo errorInfo) {
        progressView.showState(tagInfoState, errorInfo);
    }

    @Override
    public void showErrorFragment(NfcTagState tagInfoState, NfcErrorInfo errorInfo) {
        LOG.debug("Show fragment: EnterNfcErrorFragmentView");

        EnterNfcErrorFragmentView fragment = new EnterNfcErrorFragmentView();
        // The tag state and error info are passed to the fragment before it is committed into the
        // container.
        fragment.showErrorsDeferred(tagInfoState, errorInfo);

        getSupportFragmentManager().beginTransaction().replace(R.id.enter_nfc_fragment_container,
                fragment).commit();
    }

    @Override
    public void showHelp() {
        LOG.debug("Show fragment: EnterNfcHelpFragmentView");

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.enter_nfc_fragment_container,
                        EnterNfcHelpFragmentView.newInstance()).commit();
    }

    @Override
    public void showErrorHelp(Throwable e) {
        // A null throwable falls back to the plain help fragment instead of the error variant.
        if (e != null) {
            LOG.debug(
                    "Show fragment: EnterNfcHelpFragmentView with error: " +
                            e.getClass().getSimpleName() + " - " + e.getMessage());

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.enter_nfc_fragment_container, EnterNfcHelpFragmentView.newInstanceWithError(e)).commit();
        } else {
            LOG.warn(
                    "EnterNfcHelpFragmentView with Throwable can not be initiated - error is missing -> FIX THE BUG, " +
                            "THAT e == null !!!");

            showHelp();
        }
    }

    @Override
    public void showFinished(NfcTagState tagInfoState, NfcErrorInfo errorInfo, DialogInfo dialogInfo) {
        // The current progress fragment is told it is complete before the finished fragment
        // replaces it.
        progressView.onComplete();

        LOG.debug("Show fragment: EnterNfcFinishedFragmentView");

        EnterNfcFinishedFragmentView fragment = new EnterNfcFinishedFragmentView();
        fragment.showTodoList(tagInfoState, errorInfo);

        // The warning dialog is optional and shows over the finished screen; OK only dismisses it.
        if (dialogInfo != null) {
            showDialog(
                    new AlertDialog.Builder(this)
                            .setTitle(getString(dialogInfo.getTitleResId()))
                            .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> dialog.dismiss())
                            .setMessage(dialogInfo.getMessage())
                            .setIcon(R.drawable.ic_status_warning_yellow)
                            .show());
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.enter_nfc_fragment_container,
                fragment).commit();
    }

    @Override
    public void openMainScreen() {
        Intent intent = getComponent().createDashboardIntent(this);
        // CLEAR_TOP with SINGLE_TOP brings an existing dashboard to the front and drops the
        // activities above it, instead of stacking a new one. This screen is then finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void openWirelessConfiguration(String docId) {
        // Like the other open methods, this finishes the activity after starting the target, so
        // going back from the target does not return to this NFC screen.
        startActivity(getComponent().createWirelessConfigDashboardIntent(this, docId));
        finish();
    }

    @Override
    public void openDebugScan(String docId) {
        startActivity(getComponent().createDebugIntent(this, docId));
        finish();
    }

    @Override
    public void openScanDashboard(String docId) {
        startActivity(getComponent().createDocumentIntent(this, docId));
        finish();
    }

    @Override
    public void openConfigurationCheck(String deviceUuid, String clonedConfigurationUuid) {
        startActivity(getComponent().createConfigurationCheckIntent(this, deviceUuid, clonedConfigurationUuid));
        finish();
    }

    @Override
    public void setTitleForMode(EnterNfcMode mode) {
        applyToolbarConfig(
                new ToolbarTitle(mode.getTitleResId()));
    }

    @Override
    public void selectSingleVariable(short sopasIndex) {
        presenter.onSingleVariableSelected(sopasIndex);
    }

    @Override
    public void selectCascadeType(CascadeType cascadeType) {
        presenter.onCascadeTypeSelected(cascadeType);
    }

    @Override
    public void selectSenderReceiverType(SenderReceiverType senderReceiverType) {
        presenter.onSenderReceiverTypeSelected(senderReceiverType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            LOG.debug("calling onBackPressed() as result of ActionBar Up -button press");
            // action bar up control
            presenter.onBackPressed();

            // the presenter decides what to do, we ignore the action bars
            // standard back press behavior
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Reader mode is switched off before the base class pauses.
        disableReaderMode();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enabled after super.onResume, because reader mode can only be turned on while this
        // activity is in the foreground.
        enableReaderMode();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so adapter changes are observed only while
        // the activity is started.
        registerReceiver(getAdapterStateReceiver(), new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(adapterStateReceiver);
    }

    private BroadcastReceiver getAdapterStateReceiver() {
        if (adapterStateReceiver == null) {
            adapterStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only logs; it neither changes reader mode nor tells the presenter.
                    if (getNfcAdapter() != null && getNfcAdapter().isEnabled()) {
                        LOG.debug("------------------ NFC ADAPTER: enabled");
                    } else {
                        LOG.debug("------------------ NFC ADAPTER: DISabled");
                    }
                }
            };
        }

        return adapterStateReceiver;
    }

    private NfcAdapter getNfcAdapter() {
        // Looked up on each call rather than cached; it is null on devices without NFC hardware.
        return NfcAdapter.getDefaultAdapter(this);
    }

}
