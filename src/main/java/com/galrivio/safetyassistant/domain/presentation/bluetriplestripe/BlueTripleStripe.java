package com.galrivio.safetyassistant.domain.presentation.bluetriplestripe;

import android.content.Context;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;

/**
 * A stripe with a device's power-up: the count of power-ups as label, the uptime since the last
 * one as value.
 */
public class BlueTripleStripe extends SubtitleStripe {

    public BlueTripleStripe(Context context) {
        super(context);
    }

    public void setPowerupTime(NdefPowerUpTime powerUpTime) {
        setLabelText(getContext().getString(R.string.blue_triple_stripe_power_up_count, powerUpTime.getPowerUpCounter()));
        setValueText(powerUpTime.formatUptime(getContext().getString(R.string.sopas_power_up_time_format)));
    }
}
