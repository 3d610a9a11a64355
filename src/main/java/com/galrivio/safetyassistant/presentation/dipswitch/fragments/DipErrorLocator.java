package com.galrivio.safetyassistant.presentation.dipswitch.fragments;

import android.content.Context;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipValueMap;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripeModel;
import com.galrivio.safetyassistant.model.status.level.StatusLevel;

import java.util.ArrayList;

/**
 * Finds the DIP key an error stripe is about: its row in the DIP group list and the option it is
 * set to.
 */
public class DipErrorLocator {

    private DipValueMap dipValues;

    /**
     * The stripe of a key that is set while the key it depends on is off.
     */
    public static ErrorStripeModel createError(DipSwitchKey key) {
        Context context = SafetyAssistantApplication.getAppContext();
        return new ErrorStripeModel(context.getString(key.getTitle()),
                context.getString(R.string.dip_switch_error_depends_on, context.getString(key.getDependency().getTitle())),
                StatusLevel.error).setShowDetails(true);
    }

    public void setDipValues(DipValueMap dipValues) {
        this.dipValues = dipValues;
    }

    private DipSwitchKey find(ErrorStripeModel model) {
        if (dipValues == null) {
            return null;
        }
        Context context = SafetyAssistantApplication.getAppContext();
        for (DipSwitchKey key : dipValues.keySet()) {
            if (context.getString(key.getTitle()).contentEquals(model.getHeadline())) {
                return key;
            }
        }
        return null;
    }

    public Integer getRow(ErrorStripeModel model) {
        DipSwitchKey key = find(model);
        return key == null ? null : new ArrayList<>(dipValues.keySet()).indexOf(key);
    }

    public Integer getColumn(ErrorStripeModel model) {
        DipSwitchKey key = find(model);
        return key == null ? null : dipValues.getDipValue(key);
    }
}
