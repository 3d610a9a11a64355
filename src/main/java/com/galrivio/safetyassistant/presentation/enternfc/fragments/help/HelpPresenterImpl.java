/*
 * Maps the throwable from the last tag read to one of the help view's error displays.
 * onViewCreated tests the throwable against known exception types in a fixed order, and the first
 * match wins, so moving a branch can change which message shows. Two messages are built here from
 * the application context's strings. onErrorContentClicked hands the raw throwable to the view for
 * its details.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.help;

import android.content.Context;
import android.nfc.FormatException;
import android.nfc.TagLostException;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.domain.ndef.DeviceUnpoweredException;
import com.galrivio.safetyassistant.domain.ndef.NdefChecksumException;
import com.galrivio.safetyassistant.domain.ndef.NdefContentException;
import com.galrivio.safetyassistant.domain.nfc.error.M24srErrorInfo;

import de.galrivio.nfcplugin.exceptions.M24SRErrorStatusException;
import de.galrivio.nfcplugin.exceptions.NdefEmptyException;
import de.galrivio.nfcplugin.exceptions.ResponseUnsuccessfulException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Shows what went wrong when the tag was last read, if anything.
 */
public class HelpPresenterImpl implements HelpPresenter {

    private final HelpView view;
    private final Throwable throwable;

    public HelpPresenterImpl(HelpView view, Throwable throwable) {
        this.view = view;
        this.throwable = throwable;
    }

    @Override
    public void onViewCreated() {
        // A null throwable means the last read did not fail, so the error area is hidden.
        if (throwable == null) {
            view.hideError();
        } else if (isTagLost(throwable)) {
            view.showTagLostError();
        } else if (throwable instanceof NdefEmptyException || throwable instanceof TimeoutException) {
            view.showCouldNotReadError();
        } else if (throwable instanceof M24SRErrorStatusException && ((M24SRErrorStatusException) throwable).getErrorCode() != null) {
            view.showM24srError(new M24srErrorInfo(((M24SRErrorStatusException) throwable).getErrorCode()));
        } else if (throwable instanceof IOException) {
            view.showConnectionError();
        } else if (throwable instanceof FormatException) {
            view.showNdefCorruptError();
        } else if (throwable instanceof NdefChecksumException) {
            view.showChecksumError();
        } else if (throwable instanceof NdefContentException) {
            view.showContentInterpretationError();
        } else if (throwable instanceof DeviceUnpoweredException) {
            view.showError(null, context().getString(R.string.enter_nfc_error_device_unpowered));
        } else if (throwable instanceof ResponseUnsuccessfulException) {
            // The device's response code is passed as the format argument of the string resource.
            view.showError(null, context().getString(R.string.enter_nfc_error_device_response,
                    ((ResponseUnsuccessfulException) throwable).getCode()));
        } else {
            view.showGenericError();
        }
    }

    private static Context context() {
        return SafetyAssistantApplication.getAppContext();
    }

    /**
     * The tag left the field, also when a session reports it as the cause of its failure.
     */
    private static boolean isTagLost(Throwable e) {
        // Follows getCause from the throwable itself until the chain ends with null.
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof TagLostException) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onErrorContentClicked() {
        // Passes the throwable as it is, which is null when the last read did not fail.
        view.showException(throwable);
    }
}
