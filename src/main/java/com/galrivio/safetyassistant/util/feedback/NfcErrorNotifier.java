package com.galrivio.safetyassistant.util.feedback;

import android.content.Context;
import android.os.Vibrator;

import com.galrivio.safetyassistant.SafetyAssistantApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells the user by vibration what became of holding the phone to a device: one short pulse when
 * the tag was found, three long ones when reading it failed.
 */
@Singleton
public class NfcErrorNotifier {

    private static final long SINGLE_MILLIS = 100;
    private static final long[] ERROR_PATTERN = {0, 400, 200, 400, 200, 400};

    @Inject
    public NfcErrorNotifier() {
    }

    private static Vibrator vibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void notifyError(Context context) {
        vibrator(context).vibrate(ERROR_PATTERN, -1);
    }

    public void vibrateSingle() {
        vibrator(SafetyAssistantApplication.getAppContext()).vibrate(SINGLE_MILLIS);
    }

    /**
     * Stops a vibration that is still running.
     */
    public void clear() {
        vibrator(SafetyAssistantApplication.getAppContext()).cancel();
    }
}
