/*
 * Shows one stored cloning configuration as a list of info blocks and sends the user's actions to
 * a presenter. The document ID and an optional device UUID come from the launching intent. The
 * presenter drives the screen through the contract methods: showConfiguration builds the info
 * block list, the progress and error methods open dialogs, and rename and delete results come back
 * as toasts or as errors in the name field. The write button is visible only while the user is
 * logged in. If the screen was started for a result, returnDocumentId sends the chosen ID back and
 * closes the screen.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.cloningshowconfiguration;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.common.infoblock.configuration.model.CloningConfiguration;
import com.galrivio.safetyassistant.common.infoblock.listener.ClickTarget;
import com.galrivio.safetyassistant.common.infoblock.listener.InfoBlockClickListener;
import com.galrivio.safetyassistant.common.infoblock.listener.InfoBlockOptionListener;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.infoblock.fragments.InfoBlockFragmentView;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView;
import com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard.LoginRequestListener;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloningShowConfigurationView extends BaseCloningView<CloningShowConfigurationPresenter> implements CloningShowConfigurationContract, View.OnClickListener, InfoBlockClickListener,
        InfoBlockOptionListener, LoginRequestListener {

    private static final Logger LOG = LoggerFactory.getLogger(CloningShowConfigurationView.class.getSimpleName());

    /**
     * Hidden in setupViews and shown only by showWriteDeviceFabState or onLoggedIn. A click
     * reaches presenter.writeConfiguration through onClick.
     */
    @BindView(R.id.cloning_show_configuration_fabWriteConfiguration)
    FloatingActionButton fabWriteConfiguration;

    /**
     * Stays null until the first showConfiguration. While it is set, later showConfiguration calls
     * keep the existing list, so saveRenamedConfiguration resets it to force a rebuild.
     */
    private InfoBlockFragmentView infoBlockFragment;
    /**
     * Non-null exactly while a progress dialog is open, which keeps at most one open.
     * dismissProgress clears it.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the input layout of the rename dialog so that the presenter's name error callbacks can
     * write into it after the dialog is already on screen.
     */
    class NameErrorHolder {
        private final TextInputLayout layout;

        NameErrorHolder(final TextInputLayout layout) {
            this.layout = layout;
        }

        /**
         * errorId is a string resource, resolved through the enclosing activity's getText.
         */
        void showError(final int errorId) {
            layout.setError(getText(errorId));
        }
    }

    /**
     * Null until the first rename dialog, and replaced by each new one. The two name error methods
     * do nothing while it is null.
     */
    private NameErrorHolder nameErrorHolder;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloning_show_configuration;
    }

    @Override
    public CloningShowConfigurationPresenter createPresenter() {

        // The document ID is required. The device UUID may be missing, in which case
        // getStringExtra gives null and that null is passed on.
        final String docId = getIntent().getStringExtra(IntentExtras.DOC_ID);
        if (docId == null) {
            // Failing while the presenter is created means the screen never runs without a
            // document to show.
            throw new RuntimeException("Cannot show configuration with empty doc ID");
        }

        return new CloningShowConfigurationPresenterImpl(this, docId, getIntent().getStringExtra(IntentExtras.EXTRA_DEVICE_UUID));
    }

    @Override
    public void setupViews() {
        applyToolbarConfig(new ToolbarTitle(R.string.cloning_show_configuration_title));
        fabWriteConfiguration.setOnClickListener(this);
        // Starts hidden until showConfiguration checks the login state.
        fabWriteConfiguration.hide();
    }

    @Override
    public void onClick(final View v) {
        // setupViews registers this listener only on the write button, so any other ID falls
        // through.
        switch (v.getId()) {
            case R.id.cloning_show_configuration_fabWriteConfiguration:
                presenter.writeConfiguration();
                break;

            default:
                // invalid case statement, this shouldn't happen
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_cloning_show_configuration, menu);

        // The debug entries are added to the same menu after the normal ones, and only while the
        // debug override is on.
        if (SafetyAssistantApplication.isDebugOverride()) {
            inflater.inflate(R.menu.menu_cloning_show_configuration_debug, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.cloning_show_configuration_menu_delete: {
                // Deletion runs only from the OK button. Cancel has no listener and just closes
                // the dialog.
                showDialog(new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.cloning_show_configuration_delete_confirm))
                        .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> confirmDelete(dialog, which))
                        .setNegativeButton(R.string.dialog_button_cancel, null)
                        .show());
                return true;
            }

            case R.id.cloning_show_configuration_menu_debug_show_configuration: {
                presenter.showDebugConfiguration();
                return true;
            }

            default: {
                // Items this screen does not own, such as the base class's toolbar actions, go to
                // the superclass.
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * dialog and which are not used. Reaching this method already means OK was pressed.
     */
    private void confirmDelete(final DialogInterface dialog, final int which) {
        presenter.deleteConfiguration();
    }

    @Override
    public void onFieldClicked(final ClickTarget target, final String blockLabel) {
        // The field number is checked first, so a target that carries both a field number and a
        // monitoring case number opens the field.
        Integer fieldNo = target.getFieldNo();
        if (fieldNo != null) {
            LOG.info("Clicked on field no. " + fieldNo);
            presenter.openField(fieldNo);
            return;
        }

        Integer caseNo = target.getMonitoringCaseNo();
        if (caseNo != null) {
            LOG.info("Clicked on monitoring case no. " + caseNo);
            presenter.openMonitoringCase(caseNo);
            return;
        }


        // Reached when the target has neither number. The click is only logged.
        LOG.warn("Click on " + target);
    }

    @Override
    public void showConfiguration(final CloningConfiguration config) {
        setTitle(R.string.cloning_show_configuration_title);

        // Only the first call creates and attaches the fragment from config's info blocks. Later
        // calls leave the shown list as it is unless infoBlockFragment was reset.
        if (infoBlockFragment == null) {
            infoBlockFragment = InfoBlockFragmentView.newInstance(config.getInfoBlocks());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            //noinspection ConstantConditions
            ft.replace(R.id.cloning_info_block_list_container_fragment, infoBlockFragment);
            ft.commit();
        }

        // Runs on every call, so the write button follows the current login state even when the
        // list is not rebuilt.
        showWriteDeviceFabState();
    }

    /**
     * Shows the button only when the base class reports a logged-in user.
     */
    private void showWriteDeviceFabState() {
        if (isLoggedIn()) {
            fabWriteConfiguration.show();
        } else {
            fabWriteConfiguration.hide();
        }

    }

    @Override
    public void showLoginStripe() {
        super.showLoginStripe();
        // The write button must not be reachable while the login stripe asks the user to log in.
        fabWriteConfiguration.hide();
    }

    @Override
    public void onLoggedIn() {
        super.onLoggedIn();
        fabWriteConfiguration.show();
    }

    @Override
    public void showDeleteSuccess() {
        Toast.makeText(this, getString(R.string.cloning_show_configuration_feedback_delete_successful), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDeleteFailure() {
        Toast.makeText(this, getString(R.string.cloning_show_configuration_feedback_delete_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void reloadConfiguration() {
        dismissDialog();
    }

    @Override
    public void showRenameDialog(final String docName) {
        // Inflated with no parent because the dialog hosts the view through setView.
        View view = getLayoutInflater().inflate(R.layout.dialog_cloning_set_name, null);
        final TextInputEditText etRead = view.findViewById(R.id.dialog_cloning_set_name_txtEditText);
        final TextInputLayout layout = view.findViewById(R.id.dialog_cloning_set_name_tilLayout);
        // A new holder is made for each dialog so that name errors land in the dialog currently
        // shown.
        nameErrorHolder = new NameErrorHolder(layout);
        etRead.setText(docName);


        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setTitle(R.string.cloning_read_dialog_title)
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .create();

        // The positive button is bound once the dialog is shown, with its own click handler. OK
        // closes the dialog only when a name is unchanged; otherwise it stays open so name
        // errors can show in it.
        dialog.setOnShowListener(dialogInterface -> bindRenameDialog(dialog, etRead, docName, dialogInterface));
        dialog.show();
        showDialog(dialog);
    }

    private void bindRenameDialog(final AlertDialog dialog, final TextInputEditText etRead, final String docName, final DialogInterface dialogInterface) {
        // Setting the button's own click listener replaces the dialog's default handler, which
        // would close the dialog on every press.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> saveRenamedConfiguration(etRead, docName, dialogInterface, view));
    }

    private void saveRenamedConfiguration(final TextInputEditText etRead, final String oldName, final DialogInterface dialogInterface, final View view) {
        Editable editable = etRead.getText();
        // A null Editable counts as an empty name.
        String newName = editable != null ? editable.toString() : "";

        // Names are compared after trimming. For example, old "Line A" and new " Line A " close
        // the dialog without a rename. An empty or blank old name never takes this path, so the
        // presenter always receives the input for an unnamed document.
        if (!oldName.trim().isEmpty() && newName.trim().equals(oldName.trim())) {
            dialogInterface.dismiss();
            return;
        }

        // Clearing the reference makes the next showConfiguration, the one that follows the
        // rename, add a new fragment built from the renamed configuration's info blocks.
        infoBlockFragment = null;
        // The dialog stays open here, and the untrimmed name goes to the presenter, which answers
        // through showNameEmptyError, showNameNotUniqueError or other contract methods.
        presenter.renameConfiguration(newName);
    }

    @Override
    public void showNameEmptyError() {
        // Guards against name errors that arrive before any rename dialog has been created.
        if (nameErrorHolder != null) {
            nameErrorHolder.showError(R.string.cloning_show_configuration_error_name_is_empty);
        }
    }

    @Override
    public void showNameNotUniqueError() {
        if (nameErrorHolder != null) {
            nameErrorHolder.showError(R.string.cloning_show_configuration_error_name_is_not_unique);
        }
    }

    @Override
    public void openConfigurationFor(final String docId, final int fieldNo) {
        // Opens the configuration of one field of this document.
        Intent intent = new ErrorIntentFactory().createConfigurationIntent(this, docId, fieldNo);
        startActivity(intent);
    }

    @Override
    public void openCloningEditor(final String docId, final int monitoringCaseNo) {
        Intent intent = new ErrorIntentFactory().createConfigurationIntent(this, docId, monitoringCaseNo);
        startActivity(intent);
    }

    @Override
    public void showLoadError() {
        // Cancelling is turned off, and so is touching outside the dialog, so the only way out is
        // OK, which leaves the screen.
        AlertDialog errorDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.cloning_show_configuration_error_could_not_load_config)
                .setPositiveButton(R.string.dialog_button_ok, (dialogInterface, which) -> dismissErrorDialog(dialogInterface, which))
                .setCancelable(false)
                .show();
        errorDialog.setCanceledOnTouchOutside(false);
        showDialog(errorDialog);
    }

    private void dismissErrorDialog(final DialogInterface dialogInterface, final int which) {
        // The configuration could not be loaded, so the screen is left rather than shown empty.
        onBackPressed();
    }

    @Override
    public void showLoadingProgress() {
        // Loading and saving share one dialog and differ only in the message.
        showProgress(getString(R.string.base_scan_loading_title));
    }

    @Override
    public void showSavingProgress() {
        showProgress(getString(R.string.base_scan_saving_title));
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * If a dialog is already open, only its text changes. For example, loading followed by saving
     * relabels the same dialog instead of stacking a second one.
     */
    private void showProgress(final String info) {
        // don't reshow dialog, if already active
        if (progressDialog != null) {
            progressDialog.setMessage(info);
            return;
        }

        // The dialog is indeterminate and has no title. It cannot be cancelled by the back button
        // or by touching outside it, so only dismissProgress closes it.
        progressDialog = ProgressDialog.show(this, null, info, true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void openDocument(final String docId) {
        // Opens the debug view of the given document.
        Intent intent = new ErrorIntentFactory().createDebugCloningShowConfigurationIntent(this, docId);
        startActivity(intent);
    }

    @Override
    public boolean isPicker() {
        // True when a caller started this screen for a result, which is what returnDocumentId
        // reports back to.
        return getCallingActivity() != null;
    }

    @Override
    public void submitAuthentication(LoginRequest request) {
        presenter.login(request);
    }

    @Override
    public void returnDocumentId(final String id) {
        // The ID travels under the same DOC_ID extra key that createPresenter reads.
        Intent intent = new Intent();
        intent.putExtra(IntentExtras.DOC_ID, id);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onOptionSelected(final int optionNo) {
        notifyPresenterOption(optionNo);
    }

    /**
     * Option selections from the info block list are forwarded to the presenter unchanged.
     */
    public void notifyPresenterOption(final int optionNo) {
        presenter.selectOption(optionNo);
    }
}
