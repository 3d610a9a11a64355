package com.galrivio.safetyassistant.presentation.configerrordetails;

public interface ConfigErrorDetailsContractView {

    void showErrorDetails(CharSequence formattedTitle, CharSequence formattedErrorDetails, CharSequence formattedTroubleshooting);
}
