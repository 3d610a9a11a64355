package com.galrivio.safetyassistant.presentation.enternfc.fragments.help;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface HelpPresenter extends BasePresenter {

    /**
     * A developer wants the details of the error.
     */
    void onErrorContentClicked();
}
