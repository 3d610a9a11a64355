package com.galrivio.safetyassistant.presentation.configerrordetails;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface ConfigErrorDetailsPresenter extends BasePresenter {
}
