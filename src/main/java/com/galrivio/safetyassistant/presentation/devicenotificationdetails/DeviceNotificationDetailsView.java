/*
 * Activity that shows the details of one device notification. createPresenter takes a
 * PowerUpEventKey from the launching intent and passes it to the presenter. That presenter works
 * through two view callbacks: showErrorDetails to fill the screen, or showNoErrorDialog to tell
 * the user there is nothing to show. Error-type notifications show a timestamp, a power-up count
 * and four info values. Other types hide those rows. The error stripe and the error code row are
 * always taken from the stripe model's own PowerUpEventKey.
 */
package com.galrivio.safetyassistant.presentation.devicenotificationdetails;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.core.display.notification.DeviceNotificationData;
import com.galrivio.safetyassistant.core.model.ErrorCodeDescription;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.core.model.notification.NotificationType;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripe;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripeModel;
import com.galrivio.safetyassistant.presentation.BaseView;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity is also the click listener for its own dialog, so the OK button of the no-error
 * dialog leaves the screen through onClick.
 */
public class DeviceNotificationDetailsView extends BaseView<DeviceNotificationDetailsPresenter> implements DeviceNotificationDetailsMvpView, DialogInterface.OnClickListener {
    /**
     * Each bound field is set by DeviceNotificationDetailsView_ViewBinding's constructor and set
     * back to null by its unbind, so the fields can only be used between those two calls.
     */
    @BindView(R.id.error_details_errorStripe)
    ErrorStripe errorStripe;

    @BindView(R.id.error_details_rlTimestampContainer)
    RelativeLayout rlTimestampContainer;
    @BindView(R.id.error_details_txtTimestamp)
    TextView txtTimestamp;

    @BindView(R.id.error_details_rlPowerUpContainer)
    RelativeLayout rlPowerUpContainer;
    @BindView(R.id.error_details_txtPowerUpCount)
    TextView txtPowerUpCount;

    @BindView(R.id.error_details_rlErrorCode)
    RelativeLayout rlErrorCode;
    @BindView(R.id.error_details_txtErrorCode)
    TextView txtErrorCode;

    @BindView(R.id.error_details_txtTroubleshooting)
    TextView txtTroubleshooting;

    @BindView(R.id.error_details_viewDivider)
    View viewDivider;
    @BindView(R.id.error_details_viewDividerInfo)
    View viewDividerInfo;

    @BindView(R.id.error_details_rlInfoContent)
    RelativeLayout rlInfoContent;
    @BindView(R.id.error_details_txtInfo1Content)
    TextView txtInfo1Content;
    @BindView(R.id.error_details_txtInfo2Content)
    TextView txtInfo2Content;
    @BindView(R.id.error_details_txtInfo3Content)
    TextView txtInfo3Content;
    @BindView(R.id.error_details_txtInfo4Content)
    TextView txtInfo4Content;

    @Override
    public int getLayoutId() {
        return R.layout.activity_error_details;
    }

    @Override
    public void setupToolbar() {
        applyToolbarConfig(new ToolbarTitle(R.string.error_details_toolbar_label));
    }

    @Override
    public DeviceNotificationDetailsPresenter createPresenter() {
        // getSerializableExtra returns null when the extra is absent, so the presenter then gets a
        // null key. An extra of another type makes this cast throw ClassCastException.
        final PowerUpEventKey eventKey = (PowerUpEventKey) getIntent().getSerializableExtra(IntentExtras.EXTRA_POWER_UP_EVENT);

        return new DeviceNotificationDetailsPresenterImpl(this, eventKey);
    }

    // Shows "-" when no value is present.
    private void setValueText(final TextView textView, final Long value) {
        // Long.toString writes the number in decimal, so 255L shows as "255".
        textView.setText(value != null ? Long.toString(value) : "-");
    }

    @Override
    public void showNoErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // show() returns the AlertDialog already on screen, and that dialog is what showDialog
        // receives. Because the dialog can't be cancelled, the neutral button is the only way out,
        // and it leads to onClick.
        showDialog(builder.setMessage(R.string.error_details_error_no_error_present)
                .setNeutralButton(R.string.dialog_button_ok, this)
                .setCancelable(false)
                .show());
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // The dialog is dismissed first, so its window is gone before back navigation takes the
        // user off this screen.
        onBackPressed();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showErrorDetails(final DeviceNotificationData data) {
        final ErrorStripeModel model = data.getErrorStripeModel();

        // Any other type, including null, takes the else branch and hides the timestamp, power-up,
        // error code and info rows with their dividers.
        if (data.getType() == NotificationType.error) {
            // The timestamp pattern comes from a string resource, so it follows the app's
            // resources rather than a fixed format.
            txtTimestamp.setText(data.getPowerUpEntry().formatTimestamp(getString(R.string.sopas_power_up_time_format)));
            txtPowerUpCount.setText(String.valueOf(data.getPowerUpEntry().getPowerUpCount()));

            rlInfoContent.setVisibility(View.VISIBLE);
            setValueText(txtInfo1Content, data.getInfo1());
            setValueText(txtInfo2Content, data.getInfo2());
            setValueText(txtInfo3Content, data.getInfo3());
            setValueText(txtInfo4Content, data.getInfo4());
        } else {
            rlTimestampContainer.setVisibility(View.GONE);
            rlPowerUpContainer.setVisibility(View.GONE);

            rlErrorCode.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);

            rlInfoContent.setVisibility(View.GONE);
            viewDividerInfo.setVisibility(View.GONE);
        }

        // The stripe is bound and shown in both branches. Its model, not data.getPowerUpEntry(),
        // supplies the key used for the error code below.
        errorStripe.bind(model);
        errorStripe.setVisibility(View.VISIBLE);

        final PowerUpEventKey powerUp = model.getPowerUpEventKey();

        // With no key, the code text is cleared and the troubleshooting text is left as it was.
        if (powerUp == null) {
            txtErrorCode.setText("");
            return;
        }

        final ErrorCodeDescription errorCodeDescription = powerUp.getErrorCodeDescription();

        // The row shows the code itself; a known description supplies the troubleshooting text.
        txtErrorCode.setText(ErrorCodeDescription.formatErrorCode(powerUp.getErrorCode()));
        // StringUtils.isEmpty treats null and "" alike, so the troubleshooting view is only
        // overwritten when the description has real text. Otherwise it keeps its earlier content.
        if (errorCodeDescription != null && !StringUtils.isEmpty(errorCodeDescription.getTroubleshooting())) {
            txtTroubleshooting.setText(errorCodeDescription.getTroubleshooting());
        }
    }
}
