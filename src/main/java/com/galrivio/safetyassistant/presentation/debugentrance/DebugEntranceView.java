/*
 * Developer tools screen with buttons that open an NFC dump screen, the scan debug dashboard and a
 * scan grid, plus a scan import. Two checkboxes toggle debug logging and a help system flag.
 * onClick either passes a typed path straight to presenter.importScan or asks the presenter to
 * select a directory. openDocumentTree launches the system picker, whose answer arrives in
 * onActivityResult. The import button stays disabled while an import is pending, and
 * showImportError, showImportSuccess or a cancelled or empty pick enable it again.
 * showImportProgress and hideProgress share the progress dialog field, and onPause hides it.
 */
package com.galrivio.safetyassistant.presentation.debugentrance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.core.PreferenceConstants;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.presentation.debugscangrid.ActivityDebugScanGrid;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcMode;
import com.galrivio.safetyassistant.presentation.debug.DebugSettings;
import com.galrivio.safetyassistant.domain.presentation.navigationdrawer.NavigationActiveState;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugEntranceView extends BaseView<DebugEntrancePresenter> implements DebugEntranceContractView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Identifier for received document tree Uri.
     */
    private final static int REQUEST_CODE_OPEN_DOCUMENT_TREE = 11;

    private final static Logger LOG = LoggerFactory.getLogger(DebugEntranceView.class.getSimpleName());

    @BindView(R.id.debug_entrance_btnScangrid)
    Button btnScangrid;

    @BindView(R.id.debug_helpsystem_enabled)
    CheckBox chkHelpSystem;

    @BindView(R.id.debug_entrance_btnNfcDump)
    Button btnNfcDump;

    @BindView(R.id.debug_entrance_btnScanDebugDashboard)
    Button btnScanDebugDashboard;

    @BindView(R.id.debug_import_scan)
    Button btnImportScan;

    @BindView(R.id.debug_import_scan_txtImportPath)
    TextView txtImportPath;

    @BindView(R.id.debug_log_enabled)
    CheckBox chkDebugLogging;

    /**
     * Set by showImportProgress; hideProgress dismisses it and resets it to null, so calling
     * hideProgress with no dialog does nothing.
     */
    private ProgressDialog progressDialog;

    @Override
    public void showImportError(Throwable throwable) {
        // Enabled again here because onClick disabled it when the import began.
        btnImportScan.setEnabled(true);
        // The throwable itself is passed as the format argument of the string resource.
        String errorMessage = getString(R.string.debug_show_scan_error_import, throwable);
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showImportSuccess() {
        btnImportScan.setEnabled(true);
        Toast.makeText(this, R.string.cloning_import_succeeded, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showImportProgress() {
        // Indeterminate dialog without a title; neither back nor a touch outside can cancel it, so
        // it stays until hideProgress.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.debug_entrance_import_progress_title), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT_TREE);
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_debug_entrance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick under this request code starts an import, and the button then
        // stays disabled until the presenter reports back.
        if (requestCode == REQUEST_CODE_OPEN_DOCUMENT_TREE && resultCode == RESULT_OK) {
            Uri treeUri = data.getData();
            if (treeUri != null) {
                DocumentFile sourceDirectory = DocumentFile.fromTreeUri(this, treeUri);
                presenter.importScan(getContentResolver(), sourceDirectory);
            } else {
                // A successful result without a URI gives nothing to import, so the button is
                // enabled again for another try.
                LOG.warn("onActivityResult: treeUri is null");
                btnImportScan.setEnabled(true);
            }
        } else {
            // A cancelled or failed pick enables the button that onClick disabled. The superclass
            // still receives this result, as it does every other request code.
            if (requestCode == REQUEST_CODE_OPEN_DOCUMENT_TREE) {
                btnImportScan.setEnabled(true);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Applies the state at once. setupToolbar attaches this listener before setting the
        // initial checked state, so that call may also land here and write back the value it just
        // read.
        SafetyAssistantApplication.setDebugLogging(isChecked);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // Navigation cases assign the intent and break to startActivity below. The import case and
        // unknown ids return early, since they leave the intent unassigned.
        switch (v.getId()) {

            case R.id.debug_entrance_btnNfcDump:
                intent = getComponent().createDebugNfcDumpIntent(DebugEntranceView.this);
                break;

            case R.id.debug_entrance_btnScanDebugDashboard:
                intent = getComponent().createEnterNfcIntent(DebugEntranceView.this, EnterNfcMode.READ_SCAN);
                intent.putExtra("develop_asdf", true);
                break;

            case R.id.debug_import_scan:
                // Disabled first so a second tap cannot start a parallel import.
                btnImportScan.setEnabled(false);
                String uriPath = txtImportPath.getText().toString().trim();

                // The text was trimmed above, so whitespace-only input also counts as no preset
                // path and leads to the directory picker.
                if (StringUtils.isEmpty(uriPath)) {
                    presenter.selectImportDirectory();
                } else {
                    // A typed path is read as a plain file system path, wrapped as a DocumentFile
                    // and imported without the picker. The field is then cleared, so the next tap
                    // opens the picker unless a new path is typed.
                    File sourceDirectory = new File(uriPath);
                    LOG.info("Using preset path: " + uriPath);
                    DocumentFile sourceDocument = DocumentFile.fromFile(sourceDirectory);
                    presenter.importScan(getContentResolver(), sourceDocument);
                    txtImportPath.setText("");
                }
                return;

            default:
                return;
        }

        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the import dialog so it is not left showing while the screen is in the
        // background.
        hideProgress();
    }

    /**
     * Updates the debug flag for enabling/disabling the help system in {@link
     * DebugSettings} and keeps it in the debug preferences, which DebugSettings.init reads at start.
     */
    private void updateHelpSystemFlag(View v) {
        // Updates the flag in DebugSettings for the running process, then stores it with apply,
        // which writes the preference asynchronously.
        DebugSettings.helpSystemEnabled = chkHelpSystem.isChecked();
        getSharedPreferences(PreferenceConstants.PREFERENCES_TYPE_DEBUG, MODE_PRIVATE).edit()
                .putBoolean(PreferenceConstants.PREFERENCES_KEY_HELP_SYSTEM_ENABLED, DebugSettings.helpSystemEnabled).apply();
    }

    @Override
    public DebugEntrancePresenter createPresenter() {
        return new DebugEntrancePresenterImpl(this);
    }

    @Override
    public void setupToolbar() {
        // Besides the toolbar, this method attaches every click and checked listener on the screen
        // and sets both checkboxes' initial states.
        applyToolbarConfig(new ToolbarTitle(R.string.debug_entrance_toolbar_label).setActiveState(NavigationActiveState.developTools));

        btnNfcDump.setOnClickListener(this);
        btnScanDebugDashboard.setOnClickListener(this);
        btnImportScan.setOnClickListener(this);

        // initialize check box for debug logging
        chkDebugLogging.setOnCheckedChangeListener(this);
        // The listener is already attached at this point; see onCheckedChanged.
        chkDebugLogging.setChecked(SafetyAssistantApplication.isDebugLogging());

        // ------------------------------------------------------------------------------
        // DEVELOPER OPTIONS
        // ------------------------------------------------------------------------------

        btnScangrid.setOnClickListener(v -> launchScanGrid(v));

        // Help system enabled checkbox
        chkHelpSystem.setChecked(DebugSettings.helpSystemEnabled);
        // A click listener rather than a checked-change one, so the setChecked call above never
        // writes the preference; only a user tap does.
        chkHelpSystem.setOnClickListener(v -> updateHelpSystemFlag(v));
    }

    /**
     * Launches the DebugScanGrid activity.
     */
    private void launchScanGrid(View v) {
        Intent intent = new Intent(getBaseContext(), ActivityDebugScanGrid.class);
        startActivity(intent);
    }

}
