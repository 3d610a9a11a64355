/*
 * The calls that drive the NFC screen: the view's lifecycle, a tag from the start intent or one
 * discovered later, the developer dashboard's choices of what to request and from which unit, the
 * parameters of a writing use case, and the user's finish, back and retry.
 */
package com.galrivio.safetyassistant.presentation.enternfc;

import android.content.Intent;
import android.nfc.Tag;

import com.galrivio.safetyassistant.core.usecase.communication.UseCaseParameters;
import com.galrivio.safetyassistant.domain.datasets.additional.AdditionalDatasetType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface EnterNfcPresenter extends BasePresenter {

    /**
     * The screen's intent: a tag it was started with is read at once.
     */
    void onIntent(Intent intent);

    /**
     * These must be set before the tag is discovered, because onTagDiscovered decides from them
     * whether to read or to write.
     */
    void setUseCaseParameters(UseCaseParameters useCaseParameters);

    void onTagDiscovered(Tag tag);

    void onAdditionalDatasetSelected(AdditionalDatasetType datasetType);

    void onSingleVariableSelected(short sopasIndex);

    void onCascadeTypeSelected(CascadeType cascadeType);

    void onSenderReceiverTypeSelected(SenderReceiverType senderReceiverType);

    void onFinish();

    void onBackPressed();

    void onReloadRequested();
}
