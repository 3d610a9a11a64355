/*
 * Screen that shows one red-switching event. createPresenter reads an event key and a power-up
 * time from the intent extras, and the presenter answers with showEventDetails or
 * showNoEventError. showEventDetails turns the event's day and millisecond offsets into a
 * timestamp relative to the given power-up time, takes category, code, cause and troubleshooting
 * texts from a RedSwitchingEvent, and shows four info values with a dash for missing ones. One
 * event code gets its own label and a first info value raised by one.
 */
package com.galrivio.safetyassistant.presentation.redswitchingdetails;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.data.events.RedSwitchingEventData;
import com.galrivio.safetyassistant.model.ui.RedSwitchingEvent;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.util.DateTimeFormatter;

public class RedSwitchingDetailsView extends BaseView<RedSwitchingDetailsPresenter> implements RedSwitchingDetailsViewContract, DialogInterface.OnClickListener {

    @BindView(R.id.red_switching_details_txtCategory)
    TextView txtCategory;

    @BindView(R.id.red_switching_details_txtTimestamp)
    TextView txtTimestamp;

    @BindView(R.id.red_switching_details_txtEventCode)
    TextView txtEventcode;

    @BindView(R.id.red_switching_details_txtCause)
    TextView txtCause;

    @BindView(R.id.red_switching_details_txtInfo1Label)
    TextView txtInfo1Label;

    @BindView(R.id.red_switching_details_txtInfo1)
    TextView txtInfo1;

    @BindView(R.id.red_switching_details_txtInfo2)
    TextView txtInfo2;

    @BindView(R.id.red_switching_details_txtInfo3)
    TextView txtInfo3;

    @BindView(R.id.red_switching_details_txtInfo4)
    TextView txtInfo4;

    @BindView(R.id.red_switching_details_txtTroubleshooting)
    TextView txtTroubleshooting;

    /**
     * Compared with the raw event code in showEventDetails to choose the special label and the
     * info 1 display.
     */
    private final long SPECIAL_EVENT_CODE = 1126175504L;

    @Override
    public int getLayoutId() {
        return R.layout.activity_red_switching_details;
    }

    @Override
    public RedSwitchingDetailsPresenter createPresenter() {
        // Both extras are cast directly. A missing extra passes null to the presenter, and an
        // extra of another type throws ClassCastException.
        final PowerUpEventKey key = (PowerUpEventKey) getIntent().getSerializableExtra(IntentExtras.EVENT_KEY);
        final NdefPowerUpTime powerUpTime = (NdefPowerUpTime) getIntent().getSerializableExtra(IntentExtras.POWER_UP_TIME);
        return new RedSwitchingDetailsPresenterImpl(this, key, powerUpTime);
    }

    @Override
    public void setupToolbar() {
        this.applyToolbarConfig(
                new ToolbarTitle(R.string.red_switching_details_toolbar_label)
        );
    }

    @Override
    public void showEventDetails(RedSwitchingEventData redSwitchingEventData, NdefPowerUpTime redSwitchingEventsPowerup) {
        // Built from index and code only; it supplies the category, code, cause and
        // troubleshooting texts below.
        final RedSwitchingEvent redSwitchingEvent = new RedSwitchingEvent(redSwitchingEventData.getEventIndex(), redSwitchingEventData.getEventCode());

        final NdefPowerUpTime eventPowerup = redSwitchingEventData.getPowerUpTime();
        // The reference power-up passed in computes the time from the event's own
        // days-since-power-up and daily milliseconds, so the event must carry a power-up time.
        final long timestamp = redSwitchingEventsPowerup.computeTimestamp(eventPowerup.getDaysSinceLastPowerUp(), eventPowerup.getMilliSecondsDaily());
        txtTimestamp.setText(DateTimeFormatter.formatTimestamp(timestamp));

        txtCategory.setText(redSwitchingEvent.getCategory());

        txtEventcode.setText(redSwitchingEvent.getEventCode());
        txtCause.setText(redSwitchingEvent.getCause());
        txtTroubleshooting.setText(redSwitchingEvent.getTroubleshooting());

        if(SPECIAL_EVENT_CODE == redSwitchingEventData.getEventCode()) {
            // Special case: own label, and the first info value is shown increased by one
            txtInfo1Label.setText(R.string.switch_off_analysis_special_case);
            // For example, info 1 of 4 shows "5", and a null info 1 shows "-".
            txtInfo1.setText(redSwitchingEventData.getInfo1() != null ? Long.toString(redSwitchingEventData.getInfo1() + 1) : "-");
        } else {
            // The label is not set on this path, so it keeps whatever text it already has.
            setLongOrDash(this.txtInfo1, redSwitchingEventData.getInfo1());
        }

        setLongOrDash(this.txtInfo2, redSwitchingEventData.getInfo2());
        setLongOrDash(this.txtInfo3, redSwitchingEventData.getInfo3());
        setLongOrDash(this.txtInfo4, redSwitchingEventData.getInfo4());
    }

    private void setLongOrDash(TextView textView, Long value) {
        // For example, 42 shows "42" and null shows "-".
        textView.setText(value != null ? Long.toString(value) : "-");
    }

    @Override
    public void showNoEventError() {
        // Not cancelable, so the OK button, handled by onClick, is the only way out of the dialog.
        this.showDialog(new AlertDialog.Builder(this)
                .setMessage(R.string.red_switching_details_error_no_event_present)
                .setNegativeButton(R.string.dialog_button_ok, this)
                .setCancelable(false)
                .show());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button on a dialog that uses this view as its listener leaves the screen.
        onBackPressed();
    }
}
