/*
 * Shows a configuration error as an error stripe with troubleshooting text below it.
 * createPresenter builds the presenter from the device name, error title and error description
 * passed as intent extras. showErrorDetails then fills both views with the formatted text.
 * getLayoutId supplies the layout and setupToolbar the screen title.
 */
package com.galrivio.safetyassistant.presentation.configerrordetails;

import android.widget.TextView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripe;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripeModel;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.model.status.level.StatusLevel;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.BaseView;

public class ConfigErrorDetailsView extends BaseView<ConfigErrorDetailsPresenter> implements ConfigErrorDetailsContractView {

    @BindView(R.id.error_details_errorStripe)
    ErrorStripe errorStripe;

    @BindView(R.id.error_details_txtTroubleshooting)
    TextView txtTroubleshooting;

    @Override
    public void showErrorDetails(CharSequence formattedTitle,
                                 CharSequence formattedErrorDetails,
                                 CharSequence formattedTroubleshooting) {
        // The stripe always gets the error status level here, whatever the title and details say.
        ErrorStripeModel error = new ErrorStripeModel(formattedTitle, formattedErrorDetails, StatusLevel.error);
        // Details are switched off before bind, so the stripe's first rendering already uses that
        // setting.
        error.setShowDetails(false);
        errorStripe.bind(error);
        // A null or zero-length text falls back to the default troubleshooting string, so the
        // label is never blank. For example, "" shows the default text, while a single space has
        // length 1 and is shown as is.
        if (formattedTroubleshooting == null || formattedTroubleshooting.length() == 0) {
            txtTroubleshooting.setText(R.string.sopas_warning_default_troubleshooting);
        } else {
            txtTroubleshooting.setText(formattedTroubleshooting);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_configerror_details;
    }

    @Override
    public ConfigErrorDetailsPresenter createPresenter() {
        // getStringExtra returns null for any missing extra, and that null goes to the presenter
        // unchanged.
        String deviceName = getIntent().getStringExtra(IntentExtras.EXTRA_DEVICE_NAME);
        String errorTitle = getIntent().getStringExtra(IntentExtras.EXTRA_ERROR_TITLE);
        String errorDescription = getIntent().getStringExtra(IntentExtras.EXTRA_ERROR_DESCRIPTION);
        return new ConfigErrorDetailsPresenterImpl(this, deviceName, errorTitle, errorDescription);
    }

    @Override
    public void setupToolbar() {
        applyToolbarConfig(new ToolbarTitle(R.string.error_details_toolbar_label));
    }

}
