package com.galrivio.safetyassistant.presentation.dipswitch.systemplug;

import com.galrivio.safetyassistant.presentation.ScanPresenter;

public interface SystemplugPresenter extends ScanPresenter {

    void onError(int titleId, int messageId);

    void onFinishRequested();

    /**
     * The preview of the tab at the position was tapped.
     */
    void onPreviewClicked(int position);
}
