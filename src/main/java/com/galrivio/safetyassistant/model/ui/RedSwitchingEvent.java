package com.galrivio.safetyassistant.model.ui;

import androidx.annotation.StringRes;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.model.ErrorCodeDescription;

/**
 * The texts of a switch-off event, from its event code: its category, cause and troubleshooting. A
 * code the app does not know gets the texts of {@link Kind#other}.
 */
public class RedSwitchingEvent {

    private enum Kind {
        beamInterrupted(0x43201310L, R.string.red_switching_category_protective_field,
                R.string.red_switching_cause_beam_interrupted, R.string.red_switching_troubleshooting_beam_interrupted),
        deviceFault(0x43202010L, R.string.red_switching_category_device,
                R.string.red_switching_cause_device_fault, R.string.red_switching_troubleshooting_device_fault),
        contactorMonitoring(0x43203010L, R.string.red_switching_category_external,
                R.string.red_switching_cause_contactor_monitoring, R.string.red_switching_troubleshooting_contactor_monitoring),
        other(0, R.string.red_switching_category_other, R.string.general_not_available, R.string.sopas_warning_default_troubleshooting);

        final long code;
        final int category;
        final int cause;
        final int troubleshooting;

        Kind(long code, int category, int cause, int troubleshooting) {
            this.code = code;
            this.category = category;
            this.cause = cause;
            this.troubleshooting = troubleshooting;
        }

        static Kind of(long code) {
            for (Kind kind : values()) {
                if (kind.code == code) {
                    return kind;
                }
            }
            return other;
        }
    }

    private final int index;
    private final long code;
    private final Kind kind;

    /**
     * @param index the place of the event in the device's log
     */
    public RedSwitchingEvent(int index, long code) {
        this.index = index;
        this.code = code;
        this.kind = Kind.of(code);
    }

    /**
     * The code as text (not a resource id).
     */
    public String getEventCode() {
        return ErrorCodeDescription.formatErrorCode(code);
    }

    @StringRes
    public int getCategory() {
        return kind.category;
    }

    @StringRes
    public int getCause() {
        return kind.cause;
    }

    @StringRes
    public int getTroubleshooting() {
        return kind.troubleshooting;
    }
}
