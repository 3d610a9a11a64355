/*
 * Debug screen that pulls an NFC dump from a tag and pushes it back, showing the adapter, tag and
 * dump status. While in the foreground it holds NFC foreground dispatch and listens for adapter
 * state broadcasts; onResume sets both up and onPause tears them down. Each adapter change
 * refreshes the status label and enables the two buttons only while NFC is on. The buttons hand
 * work to the presenter, and a push goes ahead only after a confirmation dialog. The presenter
 * reports back through the show and hide methods, which share one progress dialog.
 */
package com.galrivio.safetyassistant.presentation.debugnfcdump;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.presentation.BaseView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugNfcDumpView extends BaseView<DebugNfcDumpPresenter> implements DebugNfcDumpContractView, View.OnClickListener {

    private static final Logger LOG = LoggerFactory.getLogger(DebugNfcDumpView.class);

    /**
     * Created lazily by getAdapterStateReceiver and kept, so onPause unregisters the same instance
     * that onResume registered.
     */
    private BroadcastReceiver adapterStateReceiver;

    /**
     * Built on the first showProgress and kept afterwards; later calls show it again instead of
     * building a new one.
     */
    private Dialog progressDialog;

    @BindView(R.id.debug_nfc_dump_txtAdapterStatus)
    TextView txtAdapterStatus;

    @BindView(R.id.debug_nfc_dump_txtNfcStatus)
    TextView txtNfcStatus;

    @BindView(R.id.debug_nfc_dump_txtDumpCreatedAt)
    TextView txtDumpCreatedAt;

    @BindView(R.id.debug_nfc_dump_btnPullNfcDump)
    Button btnPullNfcDump;

    @BindView(R.id.debug_nfc_dump_btnPushNfcDump)
    Button btnPushNfcDump;

    /**
     * Disables foreground dispatch so that incoming NFC intents are no longer routed to this
     * activity.
     */
    private void disableForegroundDispatch() {
        // A device without NFC has no default adapter, so there is nothing to disable.
        if (getNfcAdapter() != null) {
            LOG.info("Disable foregroundDispatch for this activity");
            getNfcAdapter().disableForegroundDispatch(this);
        }
    }

    /**
     * Helper method for getting the NFC adapter
     */
    private NfcAdapter getNfcAdapter() {
        // Looked up on every call instead of cached; the result is null on a device without NFC.
        return NfcAdapter.getDefaultAdapter(this);
    }

    /**
     * Returns a cached instance of the NFC adapter state broadcast receiver.
     *
     * @return cached broadcast receiver.
     */
    private BroadcastReceiver getAdapterStateReceiver() {
        if (adapterStateReceiver == null) {
            adapterStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every adapter state change recomputes the UI from the adapter itself rather
                    // than from the broadcast's extras.
                    updateNfcStatus();
                }
            };
        }
        return adapterStateReceiver;
    }

    /**
     * Confirms the push dialog and request the push dump operation.
     *
     * @param dialog that was used for interactions with the user.
     * @param which  selected item.
     */
    private void onConfirmPushClicked(DialogInterface dialog, int which) {
        // Both parameters are unused; this runs only from the positive button of the push
        // confirmation dialog.
        presenter.pushDump();
    }

    /**
     * Update UI elements according to the current NFC state.
     */
    private void updateNfcStatus() {
        // A null adapter counts as disabled, so on a device without NFC both buttons stay
        // disabled.
        boolean enabled = (getNfcAdapter() != null && getNfcAdapter().isEnabled());
        if (enabled) {
            LOG.info("------------------ NFC ADAPTER: enabled");
            txtAdapterStatus.setText(R.string.debug_nfc_dump_adapter_status_enabled);
        } else {
            LOG.info("------------------ NFC ADAPTER: DISabled");
            txtAdapterStatus.setText(R.string.debug_nfc_dump_adapter_status_disabled);
        }
        btnPullNfcDump.setEnabled(enabled);
        btnPushNfcDump.setEnabled(enabled);
    }

    /**
     * Enables foreground dispatch for this activity context to intercept the NFC intents and
     * route them to this activity.
     */
    private void enableForegroundDispatch() {
        // Without an adapter, tag intents are not routed here, and updateNfcStatus keeps both
        // buttons disabled.
        if (getNfcAdapter() == null) {
            LOG.info("Cannot enable foregroundDispatch - Default NfcAdapter is not available");
            return;
        }

        LOG.info("Start foreground dispatch");

        // Create NFC pending intent to receive broadcasted messages
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // SINGLE_TOP sends tag intents to the running instance instead of starting a new one.
        // FLAG_MUTABLE lets the system add the tag data to the intent, and the null filters and
        // tech lists dispatch every tag here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);

        // Set up foreground dispatch for this activity context
        getNfcAdapter().enableForegroundDispatch(this, pendingIntent, null, null);
    }

    @Override
    public void showDumpCreatedAt(String text) {
        txtDumpCreatedAt.setText(text);
    }

    @Override
    public void showTagConnected() {
        txtNfcStatus.setText(R.string.debug_nfc_dump_tag_status_connected);
    }

    @Override
    public void hideProgress() {
        // The dialog is only dismissed, not reset to null, so showProgress can show the same
        // instance again.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void showPushTagLost() {
        // Progress is hidden first so it does not stay on screen behind the error dialog.
        hideProgress();
        Dialog d = new AlertDialog.Builder(this)
                .setMessage(R.string.debug_nfc_dump_error_tag_lost_on_push)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .show();
        showDialog(d);
    }

    @Override
    public void showPullSuccess() {
        Toast.makeText(this, R.string.debug_nfc_dump_pull_successful, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPushSuccess() {
        Toast.makeText(this, R.string.debug_nfc_dump_push_successful, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_debug_nfc_dump;
    }

    @Override
    public void onClick(View view) {
        // A pull starts at once. A push first shows a confirmation dialog, and only its positive
        // button reaches presenter.pushDump through onConfirmPushClicked.
        switch (view.getId()) {
            case R.id.debug_nfc_dump_btnPullNfcDump:
                presenter.pullDump();
                break;

            case R.id.debug_nfc_dump_btnPushNfcDump:
                Dialog d = new AlertDialog.Builder(this)
                        .setMessage(R.string.debug_nfc_dump_confirm_on_push)
                        .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> onConfirmPushClicked(dialog, which))
                        .setNegativeButton(R.string.dialog_button_cancel, null)
                        .show();
                showDialog(d);
                break;

            default:
                // Do nothing
        }
    }

    /**
     * Invoked when this screen is going to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        disableForegroundDispatch();
        // The same instance registered in onResume, since only getAdapterStateReceiver ever sets
        // the field.
        unregisterReceiver(adapterStateReceiver);
        hideProgress();
    }

    /**
     * Invoked when this screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Dispatch and the receiver are set up on each resume and released on each pause, so both
        // are active only while this screen is in the foreground.
        enableForegroundDispatch();
        registerReceiver(getAdapterStateReceiver(), new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
    }

    @Override
    public void showError(Throwable throwable) {
        hideProgress();
        // The message combines the throwable's simple class name with its message, which is passed
        // as is even when null.
        Dialog d = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.debug_nfc_dump_error_throwable, throwable.getClass().getSimpleName(), throwable.getMessage()))
                .setPositiveButton(R.string.dialog_button_ok, null)
                .show();
        showDialog(d);
    }

    @Override
    public void showTagNotConnected() {
        txtNfcStatus.setText(R.string.debug_nfc_dump_tag_status_not_connected);
    }

    @Override
    public DebugNfcDumpPresenter createPresenter() {
        return new DebugNfcDumpPresenterImpl(this);
    }

    @Override
    public void setupToolbar() {
        applyToolbarConfig(new ToolbarTitle(R.string.debug_nfc_dump_toolbar_label));
        btnPullNfcDump.setOnClickListener(this);
        btnPushNfcDump.setOnClickListener(this);
        // Sets the initial adapter status; later changes arrive through the receiver registered in
        // onResume.
        updateNfcStatus();
    }

    @Override
    public void showProgress() {
        // The first call builds a non-cancelable indeterminate dialog; later calls only show it
        // again if it was dismissed.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.debug_nfc_dump_processing), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

}
