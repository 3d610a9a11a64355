/*
 * Lists stored configurations in a RecyclerView and switches into a selection mode, with its own
 * toolbar menu, color and title, where the selected items can be deleted after a confirmation.
 * inSelectionMode and selectedCount are the shared state, and each change to them calls
 * invalidateOptionsMenu so onCreateOptionsMenu rebuilds the toolbar from them. The presenter
 * drives loading, deletion and opening items through the contract methods, and each delete outcome
 * ends by clearing the adapter's selection and leaving selection mode. An opened configuration
 * comes back through onActivityResult and is passed on as this screen's result.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationselection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationListResult;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView;
import com.galrivio.safetyassistant.presentation.wirelessconfig.configurationselection.adapter.ConfigurationAdapter;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists stored configurations and offers multi-select delete; "+" reads a device into a new one.
 * Opening an item and confirming it with OK closes this screen with that result.
 */
public class ConfigurationSelectionDashboardView
    extends
    BaseCloningView<ConfigurationSelectionPresenter>
    implements
    ConfigurationSelectionViewContract,
    ConfigurationListView,
    SelectionDialogView {

  /**
   * The logger is named by the simple class name, not the fully qualified one.
   */
  private static final Logger LOG = LoggerFactory.getLogger(
      ConfigurationSelectionDashboardView.class.getSimpleName());

  @BindView(R.id.cloning_dashboard_rclrConfigurations)
  RecyclerView rclrConfigurations;

  @BindView(R.id.cloning_dashboard_txtNoConfigurationsAvailable)
  TextView txtNoConfigurationsAvailable;

  @BindView(R.id.cloning_dashboard_fabRead)
  FloatingActionButton fabRead;

  @BindView(R.id.app_toolbar)
  Toolbar toolbar;

  /**
   * Holds the dialog currently on screen so a second show call reuses it; null means no dialog is
   * showing.
   */
  private ProgressDialog progressDialog;
  /**
   * Read by onBackPressed and onCreateOptionsMenu; selectedCount only feeds the selection-mode
   * toolbar title.
   */
  private boolean inSelectionMode = false;
  private int selectedCount = 0;

  private ConfigurationAdapter adapter;

  private void onBackClicked(View v) {
    this.onBackPressed();
  }

  private void onFabReadClicked(View v) {
    this.openReadScreen();
  }

  /**
   * The dialog and button arguments are ignored; only the captured identifiers reach the
   * presenter.
   */
  private void confirmDelete(Set<String> identifiers, DialogInterface dialog, int which) {
    this.presenter.deleteDocuments(identifiers);
  }

  private void onRetryLoad(DialogInterface dialog, int which) {
    this.presenter.retryLoad();
  }

  private void resetSelection() {
    // The adapter's selection is cleared first, then the toolbar and menu are switched back.
    this.adapter.clearSelection();
    this.exitSelectionMode();
  }

  private void showDeleteConfirmation(final Set<String> identifiers) {
    this.showDialog(new AlertDialog.Builder(this)
        .setMessage(R.string.cloning_dashboard_confirm_delete_documents)
        .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> confirmDelete(identifiers, dialog, which))
        .setNegativeButton(R.string.dialog_button_cancel, null)
        .show());
  }

  private void openReadScreen() {
    this.startActivity(new ErrorIntentFactory().createConfigurationReadIntent(this));
  }

  @Override
  public ConfigurationSelectionPresenter createPresenter() {

    // Unlike the check dashboard, a missing device id is not rejected here and reaches the
    // presenter as null.
    String deviceId = getIntent().getStringExtra(IntentExtras.EXTRA_DEVICE_UUID);

    return new ConfigurationSelectionPresenterImpl(this, deviceId);
  }

  @Override
  public void setupViews() {
    applyToolbarConfig(
        new ToolbarTitle(R.string.wireless_config_config_selection_dashboard_title));

    fabRead.setOnClickListener(v -> onFabReadClicked(v));

    // Create layout manager
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    // Bind layout manager
    rclrConfigurations.setLayoutManager(layoutManager);

    // Create adapter
    this.adapter = new ConfigurationAdapter(new ArrayList<>());
    // The activity itself receives the adapter's selection and item callbacks, which drive the
    // selection-mode methods and the opening of items.
    adapter.setSelectionListener(this);
    adapter.setItemListener(this);

    // Attach adapter to list
    rclrConfigurations.setAdapter(adapter);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_cloning_dashboard;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // 17: request code of the configuration file screen
    if (requestCode == 17
        && resultCode == Activity.RESULT_OK) {
      // The returned data intent becomes this screen's result unchanged, and the screen closes.
      setResult(Activity.RESULT_OK, data);
      this.finish();
    }

    // The superclass is called in every case, including after finish.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    //override the default behavior
    if (inSelectionMode) {
      this.resetSelection();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater inflater = getMenuInflater();

    if (!inSelectionMode) {
      // The debug menu is added only outside selection mode and only when the debug override is
      // set.
      if (SafetyAssistantApplication.isDebugOverride()) {
        inflater.inflate(R.menu.menu_cloning_entrance_debug, menu);
      }

      toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
      toolbar.setTitle(R.string.wireless_config_config_selection_dashboard_title);
    } else {
      inflater.inflate(R.menu.menu_main_document_selection, menu);

      toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTextMenuInactive));
      // The selected count fills the title placeholder, for example three selected items format
      // the string with 3.
      toolbar.setTitle(getString(R.string.cloning_dashboard_toolbar_label_selected_documents,
          selectedCount));
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case R.id.scan_dashboard_menu_debug_cloning_entrance:
        this.startActivity(
            new ErrorIntentFactory().createDebugCloningEntranceIntent(this));
        break;
      case R.id.main_menu_document_selection_delete:

        // An empty or null selection shows no dialog, but the event is still consumed.
        final Set<String> identifiers = adapter.getSelectedIds();
        if (!CollectionUtils.isEmpty(identifiers)) {
          this.showDeleteConfirmation(identifiers);
        }

        // Returning true here skips the superclass for the delete item, while the debug item falls
        // through to it.
        return true;
      default:
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void showConfigurations(ConfigurationListResult result) {

    List<ConfigurationItem> configurations = result.getConfigurations();

    // The empty path does not touch the adapter, so it keeps its previous items while the list is
    // hidden.
    if (configurations != null && configurations.size() > 0) {
      rclrConfigurations.setVisibility(View.VISIBLE);
      txtNoConfigurationsAvailable.setVisibility(View.GONE);

      adapter.updateItems(configurations);
    } else {
      rclrConfigurations.setVisibility(View.GONE);
      txtNoConfigurationsAvailable.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showLoadFailedDialog() {
    this.showDialog(new AlertDialog.Builder(this)
        .setMessage(R.string.cloning_feedback_loading_failed)
        .setPositiveButton(R.string.dialog_button_retry, (dialog, which) -> onRetryLoad(dialog, which))
        .setNegativeButton(R.string.dialog_button_cancel, null)
        .show());
  }

  @Override
  public void enterSelectionMode() {
    this.inSelectionMode = true;

    // Without a drawer toggle, only the flag and the menu change.
    ActionBarDrawerToggle drawerToggle = getDrawerToggle();
    if (drawerToggle != null) {
      drawerToggle.setDrawerIndicatorEnabled(false);

      // Set back button arrow
      DrawerArrowDrawable drawerArrow = new DrawerArrowDrawable(this);
      drawerArrow.setColor(Color.WHITE);
      // Progress 1.0 draws the drawable fully as an arrow instead of the three-line drawer icon.
      drawerArrow.setProgress(1.0f);
      drawerToggle.setHomeAsUpIndicator(drawerArrow);

      // A tap on the arrow goes through onBackClicked to onBackPressed, which in selection mode
      // calls resetSelection.
      drawerToggle.setToolbarNavigationClickListener(v -> onBackClicked(v));
    }

    this.invalidateOptionsMenu();
  }

  @Override
  public void exitSelectionMode() {
    this.inSelectionMode = false;

    ActionBarDrawerToggle drawerToggle = getDrawerToggle();
    if (drawerToggle != null) {
      // The arrow listener is removed before the drawer indicator is restored, and syncState
      // redraws it to match the drawer's current state.
      drawerToggle.setToolbarNavigationClickListener(null);
      drawerToggle.setDrawerIndicatorEnabled(true);
      drawerToggle.syncState();
    }

    this.invalidateOptionsMenu();
  }

  @Override
  public void updateSelectedCount(int count) {

    this.selectedCount = count;
    // The count is shown only when the menu is rebuilt, which this call triggers.
    this.invalidateOptionsMenu();
  }

  @Override
  public void showLoadingDialog() {

    String message = getString(R.string.cloning_dashboard_throbber_loading_message_scangrid);

    if (progressDialog != null) {
      // An existing dialog only gets its message replaced, so repeated calls never stack dialogs.
      LOG.info("Hijack progress dialog with new message: " + message);
      this.progressDialog.setMessage(message);
    } else {
      LOG.info("New progress dialog with message: " + message);
      // The dialog is indeterminate and can't be cancelled by back or an outside tap, so only
      // hideLoadingDialog removes it.
      progressDialog = ProgressDialog.show(this, null, message, true);
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);
    }
  }

  @Override
  public void hideLoadingDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      // The field is reset to null so the next show creates a fresh dialog.
      progressDialog = null;
    }
  }

  @Override
  public void onDocumentsDeleted(int amount) {
    // The deleted amount is formatted into the message.
    Toast.makeText(this,
        getString(R.string.cloning_dashboard_delete_documents_successful, amount),
        Toast.LENGTH_SHORT).show();

    this.resetSelection();
  }

  @Override
  public void onDeleteFailed() {
    Toast.makeText(this,
        R.string.cloning_dashboard_delete_documents_failed,
        Toast.LENGTH_SHORT).show();

    this.resetSelection();
  }

  @Override
  public void onPartialDeleteResult(int deleted, int failed) {
    // The deleted count and the failed count fill the message placeholders in that order.
    Toast.makeText(this,
        getString(R.string.cloning_dashboard_delete_documents_partially_successful, deleted,
            failed),
        Toast.LENGTH_SHORT).show();

    this.resetSelection();
  }

  @Override
  public void openDocumentDetail(String docId) {

    Intent intent = new ErrorIntentFactory()
        .createConfigurationFileIntent(this, docId);

    // The request code 17 must match the check in onActivityResult, or the chosen result is never
    // passed on.
    this.startActivityForResult(intent, 17);
  }
}
