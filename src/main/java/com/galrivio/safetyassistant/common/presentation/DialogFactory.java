package com.galrivio.safetyassistant.common.presentation;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefFingerprint;
import com.galrivio.safetyassistant.util.HexFormatter;

/**
 * Dialogs that more than one screen shows; each is returned shown.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * The device's fingerprint as hexadecimal bytes.
     */
    public static Dialog createFingerprintDialog(Context context, NdefFingerprint fingerprint) {
        StringBuilder bytes = new StringBuilder();
        for (byte b : fingerprint.getPayload()) {
            bytes.append(HexFormatter.toHex(b & 0xFF, 2)).append(' ');
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.debug_show_scan_dialog_fingerprint_title)
                .setMessage(bytes.toString().trim())
                .setPositiveButton(R.string.dialog_button_ok, null)
                .show();
    }

    /**
     * The state of a stored scan: its id, how far it was read, its document version, serial
     * number and number of photos.
     */
    public static Dialog createStatusDialog(Context context, String docId, ScanDocument scan) {
        return new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.debug_show_scan_dialog_status, docId, scan.getRequestTodoState(),
                        scan.getVersion(), scan.getSerialNumber(), scan.getPhotos().size()))
                .setPositiveButton(R.string.dialog_button_ok, null)
                .show();
    }
}
