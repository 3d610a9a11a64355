/*
 * A reading is one attempt per tag. reading holds its subscription while it runs, and docId holds
 * the stored result afterwards; together they block new tags, back navigation and stale progress
 * updates. state and errorInfo record how far the attempt came and what failed, and the error
 * screen shows both. The dashboard callbacks only change the command type, arguments and target
 * unit for the next tag, and onFinish picks the next screen from the stored id, the use case, the
 * mode and developer mode, in that order.
 */
package com.galrivio.safetyassistant.presentation.enternfc;

import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Looper;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.common.infoblock.configuration.model.CloningConfiguration;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.NdefTraceEntry;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.core.usecase.communication.UseCaseParameters;
import com.galrivio.safetyassistant.domain.datasets.additional.AdditionalDatasetType;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelChange;
import com.galrivio.safetyassistant.domain.ndef.NdefContentException;
import com.galrivio.safetyassistant.domain.ndef.NdefTagReader;
import com.galrivio.safetyassistant.domain.ndef.data.NdefSubCommandList;
import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefCommand;
import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.domain.nfc.state.NfcTagState;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

import de.galrivio.nfcplugin.TagHandler;
import de.galrivio.nfcplugin.enums.CascadeDevice;
import de.galrivio.nfcplugin.enums.NdefCommandType;
import de.galrivio.nfcplugin.exceptions.ResponseUnsuccessfulException;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Reads the tag of a device: writes the request for the chosen dataset (the standard dataset
 * unless the developer dashboard chose another) into the tag's command record, or, for a use case
 * that writes, the list of its sub-commands (login, variables, user levels) and the command that
 * carries them out, waits for the device to answer, reads the datasets into a scan, stores it and
 * then opens what the mode asks for; a refused sub-command is named among the errors. Tag I/O
 * runs on the io scheduler, the idle checks and the session timeout on the computation scheduler,
 * as in the NFC plug-in.
 */
public class EnterNfcPresenterImpl implements EnterNfcPresenter {

    private static final Logger LOG = LoggerFactory.getLogger(EnterNfcPresenterImpl.class.getSimpleName());

    /**
     * Seconds between reads of the response record while the device has not yet answered.
     */
    private static final int TIMEOUT_CHECK_NFC_IDLE_IN_SECONDS = 3;
    /**
     * The timeout sits after the polling in the chain, so it bounds connecting, writing and
     * waiting for the response; reading and storing the dataset come after it and are not bounded
     * by it.
     */
    private static final int SESSION_TIMEOUT_IN_SECONDS = 60;

    private final EnterNfcContract view;
    private final boolean developerMode;
    private final EnterNfcMode mode;
    private final ScanRepository scanRepository;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Wrapping the handler's post as an executor makes observeOn deliver onStored and onFailed on
     * the main thread.
     */
    private final Scheduler mainThread = Schedulers.from(mainHandler::post);

    private UseCaseParameters useCaseParameters;
    /**
     * These defaults mean a plain read with no extra request, aimed at the host receiver, until
     * the dashboard changes them.
     */
    private NdefCommandType commandType = NdefCommandType.NO_OP;
    private int commandArguments;
    private SenderReceiverType senderReceiverType = SenderReceiverType.receiver;
    private CascadeType cascadeType = CascadeType.host;

    /**
     * Non-null only while a reading runs; it doubles as the busy flag checked by onTagDiscovered,
     * onBackPressed and showState.
     */
    private Disposable reading;
    /**
     * It is written by showState on the reading's thread and read on the main thread in onFailed,
     * hence volatile.
     */
    private volatile NfcTagState state;
    private NfcErrorInfo errorInfo;
    private Throwable lastError;
    /**
     * Set once a scan or configuration is stored; after that, tags are ignored and onFinish
     * navigates to the result.
     */
    private String docId;
    /**
     * Kept so onFailed can name a refused sub-command; it stays null unless a write built the
     * list.
     */
    private NdefSubCommandList subCommands;

    public EnterNfcPresenterImpl(EnterNfcContract view, boolean developerMode, EnterNfcMode mode) {
        this.view = view;
        this.developerMode = developerMode;
        this.mode = mode;
        this.scanRepository = AppComponent.getInstance().scanRepository();
    }

    @Override
    public void onViewCreated() {
        view.setTitleForMode(mode);
        if (developerMode) {
            view.showDashboard();
        } else {
            view.showHelp();
        }
    }

    @Override
    public void onIntent(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            onTagDiscovered(tag);
        }
    }

    @Override
    public void setUseCaseParameters(UseCaseParameters useCaseParameters) {
        this.useCaseParameters = useCaseParameters;
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        // After a failure both fields are null again, so the next tag starts a new attempt; after
        // a success every later tag is ignored.
        if (reading != null || docId != null) {
            LOG.debug("Tag ignored: a tag is read already");
            return;
        }
        // A fresh error record for each attempt keeps traces of an earlier failed attempt out of
        // this one.
        errorInfo = new NfcErrorInfo();
        state = NfcTagState.connecting;
        view.showProgress();
        NdefTagReader reader = new NdefTagReader(tag);
        // A login request marks a writing use case: the sub-command list replaces the dashboard's
        // command and the argument is 0, so dashboard choices are ignored.
        boolean write = useCaseParameters != null && useCaseParameters.getLoginRequest() != null;
        NdefCommandType type = write ? NdefCommandType.EXECUTE_LIST_OF_SUBCOMMANDS : commandType;
        int arguments = write ? 0 : commandArguments;
        CascadeDevice device = CascadeDevice.fromJsonString(ScanData.deviceKey(senderReceiverType, cascadeType));
        // The blocking tag steps run on the io scheduler. If awaitDevice reports an answer, the
        // response is read with no delay; otherwise the first read waits the idle interval. The
        // additional dataset is read only for a dashboard command other than NO_OP and never for a
        // write. Storing happens before observeOn, so it also runs off the main thread.
        reading = Single.fromCallable(() -> {
                    showState(NfcTagState.connecting);
                    reader.readMessage();
                    showState(NfcTagState.writing);
                    reader.writeCommand(type, device, arguments, write ? subCommands().toByteArray() : null);
                    showState(NfcTagState.waiting);
                    return reader.awaitDevice();
                })
                .subscribeOn(Schedulers.io())
                .flatMap(answered -> awaitResponse(reader, answered ? 0 : TIMEOUT_CHECK_NFC_IDLE_IN_SECONDS))
                .timeout(SESSION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .map(powerUpTime -> store(reader, powerUpTime, type != NdefCommandType.NO_OP && !write))
                .observeOn(mainThread)
                .subscribe(this::onStored, this::onFailed);
    }

    /**
     * The login, then the variables and the user-level changes of the use case.
     */
    private NdefSubCommandList subCommands() throws NdefContentException {
        // The caller has checked that the login request is non-null. The field is set here as well
        // as returned, so that onFailed can look up a refused index in this list.
        LoginRequest login = useCaseParameters.getLoginRequest();
        subCommands = new NdefSubCommandList().login(login.getUserLevel(), login.getPassword())
                .writeVariables(useCaseParameters.getVariables());
        // Each change is appended after the login and the variables, so sub-command indexes follow
        // that order.
        for (UserLevelChange change : useCaseParameters.getUserLevelChanges().getChanges().getChanges()) {
            subCommands.setUserLevel(change);
        }
        return subCommands;
    }

    /**
     * Reads the response record until it answers the command, once right away or after each idle
     * check of the busy device.
     */
    private Single<NdefPowerUpTime> awaitResponse(NdefTagReader reader, long delaySeconds) {
        // A delay of zero reads at once instead of starting a timer.
        Single<Long> delay = delaySeconds == 0 ? Single.just(0L) : Single.timer(delaySeconds, TimeUnit.SECONDS);
        // readResponse returning null makes the Maybe empty, and another read follows after the
        // idle interval. For example, an answered device that is still empty at 0 s and 3 s but
        // replies at 6 s is read three times. Defer builds each retry only when needed, and the
        // session timeout ends the loop by disposing it.
        return delay.flatMapMaybe(t -> Maybe.fromCallable(reader::readResponse))
                .switchIfEmpty(Single.defer(() -> awaitResponse(reader, TIMEOUT_CHECK_NFC_IDLE_IN_SECONDS)));
    }

    private String store(NdefTagReader reader, NdefPowerUpTime powerUpTime, boolean additionalDataset) throws Exception {
        showState(NfcTagState.reading);
        ScanData scanData = new ScanData();
        // The standard dataset is read first and the additional one goes into the same ScanData,
        // so both end up in one scan.
        reader.readDataset(false, scanData);
        if (additionalDataset) {
            reader.readDataset(true, scanData);
        }
        showState(NfcTagState.storing);
        ScanDocument scan = new ScanDocument(null, reader.getDeviceName(), System.currentTimeMillis(),
                ScanDocument.REQUEST_TODO_STATE_DONE, Collections.emptyList());
        scan.setScanData(scanData);
        scan.setPowerUpTime(powerUpTime);
        scan.setPoweredDevice(true);
        scan.setNdefMessage(reader.getMessage().toByteArray());
        // The trace records the command found in the tag's command record after the reading,
        // together with the reader's retry count.
        errorInfo.addTraceEntry(new NdefTraceEntry(0, NdefCommand.parse(reader.getMessage().getRecords()[TagHandler.COMMAND_RECORD_INDEX].getPayload()),
                reader.getRetries()));
        scan.setNfcErrorInfo(errorInfo);
        // The serial number always comes from the host receiver, whichever unit the request was
        // aimed at.
        scan.setSerialNumber(scanData.getString(ScanData.deviceKey(SenderReceiverType.receiver, CascadeType.host), ScanData.SERIAL_NUMBER));
        // In this mode the result is saved as a cloning configuration and not as a scan; the id it
        // returns still becomes docId.
        if (mode == EnterNfcMode.READ_CONFIGURATION) {
            return AppComponent.getInstance().cloningRepository().save(new CloningConfiguration(null, null, scan.getCreatedAt(),
                    scan.getSerialNumber(), ConfigurationItem.of(scan).getSafetyChecksum(), scanData));
        }
        return scanRepository.save(scan);
    }

    /**
     * Shows the step the reading has come to; called from the reading's thread.
     */
    private void showState(NfcTagState state) {
        // The state is stored at once so that a failure can report the last step reached, even
        // before the posted update runs.
        this.state = state;
        mainHandler.post(() -> {
            // Updates that arrive after the reading has finished or been cancelled are dropped,
            // because reading is null by then. The string array must have one entry per
            // NfcTagState ordinal.
            if (reading != null) {
                view.updateProgress(SafetyAssistantApplication.getAppContext().getResources()
                        .getStringArray(R.array.enter_nfc_states)[state.ordinal()]);
                view.reportResult(state, errorInfo);
            }
        });
    }

    private void onStored(String docId) {
        // Clearing the busy flag lets back navigation work again; the stored docId still blocks
        // new tags.
        reading = null;
        this.docId = docId;
        view.showFinished(NfcTagState.done, errorInfo, null);
    }

    private void onFailed(Throwable e) {
        LOG.warn("Reading the tag failed", e);
        reading = null;
        lastError = e;
        // The exception's class and message are always recorded as the first line of the error.
        errorInfo.addError(e.getClass().getSimpleName() + ": " + e.getMessage());
        // Only a refused sub-command with an index above 0, from a write that built the list, gets
        // the extra line naming it by its position in the list.
        if (e instanceof ResponseUnsuccessfulException && subCommands != null && ((ResponseUnsuccessfulException) e).getSubCommandIndex() > 0) {
            ResponseUnsuccessfulException refused = (ResponseUnsuccessfulException) e;
            Resources resources = SafetyAssistantApplication.getAppContext().getResources();
            errorInfo.addError(resources.getString(R.string.enter_nfc_error_sub_command, refused.getSubCommandIndex(),
                    resources.getStringArray(R.array.enter_nfc_sub_commands)[subCommands.get(refused.getSubCommandIndex()).ordinal()], refused.getCode()));
        }
        // state is the last step showState reached, so the error screen shows where the attempt
        // stopped.
        view.showErrorFragment(state, errorInfo);
    }

    @Override
    public void onAdditionalDatasetSelected(AdditionalDatasetType datasetType) {
        commandType = datasetType == null ? NdefCommandType.NO_OP : NdefCommandType.READ_ADDITIONAL_DATASET;
        // Arguments are the ordinal plus one, so the first dataset type is sent as 1 and 0 is left
        // to mean no dataset.
        commandArguments = datasetType == null ? 0 : datasetType.ordinal() + 1;
    }

    @Override
    public void onSingleVariableSelected(short sopasIndex) {
        commandType = NdefCommandType.REQUEST_SINGLE_VARIABLE;
        // The short index is widened to the int argument written with the command.
        commandArguments = sopasIndex;
    }

    @Override
    public void onCascadeTypeSelected(CascadeType cascadeType) {
        this.cascadeType = cascadeType;
    }

    @Override
    public void onSenderReceiverTypeSelected(SenderReceiverType senderReceiverType) {
        this.senderReceiverType = senderReceiverType;
    }

    /**
     * Goes on to what the mode asks for once the tag is read; before, the reading is cancelled.
     */
    @Override
    public void onFinish() {
        // Checks are made in priority order: a use case wins over the mode, and developer mode
        // matters only for a plain scan read. Before success, finishing cancels any running
        // reading and returns to the main screen.
        if (docId == null) {
            cancel();
            view.openMainScreen();
        } else if (useCaseParameters != null) {
            view.openConfigurationCheck(docId, useCaseParameters.getClonedConfigurationUuid());
        } else if (mode == EnterNfcMode.READ_CONFIGURATION) {
            view.navigateBack();
        } else if (mode == EnterNfcMode.READ_DEVICE) {
            view.openWirelessConfiguration(docId);
        } else if (developerMode) {
            view.openDebugScan(docId);
        } else {
            view.openScanDashboard(docId);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while a tag is being read.
        if (reading == null) {
            view.navigateBack();
        }
    }

    /**
     * After an error: the help with what went wrong, until the next tag comes.
     */
    @Override
    public void onReloadRequested() {
        // lastError is null until a reading has failed.
        view.showErrorHelp(lastError);
    }

    @Override
    public void onDestroy() {
        // Disposing here stops the chain so that onStored and onFailed do not reach a destroyed
        // view.
        cancel();
    }

    private void cancel() {
        if (reading != null) {
            reading.dispose();
            reading = null;
        }
    }
}
