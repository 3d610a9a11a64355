/*
 * Runs the wireless configuration dashboard. It shows the reference configuration, the future
 * configuration and a list of user-level changes. Taps are passed to the presenter, which answers
 * through the contract methods. The view keeps selection state in three fields: selectionMode,
 * selectedCount and futureConfigSelected. Each change calls invalidateOptionsMenu, so
 * onCreateOptionsMenu redraws the toolbar and title from that state. The document picker and the
 * user-level editor are started with request codes 17 and 18, and onActivityResult passes their
 * results back to the presenter.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.domain.model.device.DeviceDescriptor;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelChange;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelChanges;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView;
import com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard.adapter.UserLevelChangesAdapter;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WirelessConfigDashboardView extends BaseCloningView<WirelessConfigDashboardPresenter>
        implements WirelessConfigDashboardContract, CredentialsListener, LoginRequestListener {
    private static final Logger LOG = LoggerFactory.getLogger(WirelessConfigDashboardView.class.getSimpleName());

    @BindView(R.id.wireless_config_dashboard_txtReferenceDeviceHeader)
    TextView txtReferenceDeviceHeader;

    @BindView(R.id.wireless_config_dashboard_clCurrentReferenceConfiguration)
    ConstraintLayout currentReferenceConfigLayout;

    @BindView(R.id.wireless_config_dashboard_txtFutureConfigName)
    TextView txtNoFutureConfig;

    @BindView(R.id.wireless_config_dashboard_txtNoUserLevelChanges)
    TextView txtNoUserLevelChanges;

    @BindView(R.id.wireless_config_dashboard_rclrListOfUserLevelChanges)
    RecyclerView rclrUserLevelChanges;

    @BindView(R.id.wireless_config_dashboard_rlFutureConfigLayout)
    RelativeLayout futureConfigContainerLayout;

    @BindView(R.id.wireless_config_dashboard_clFutureConfiguration)
    ConstraintLayout futureConfigLayout;

    @BindView(R.id.wireless_config_dashboard_rlUserLevelSettingsLayout)
    RelativeLayout userLevelSettingsLayout;

    @BindView(R.id.wireless_config_dashboard_fabDownloadConfiguration)
    FloatingActionButton fabDownload;

    @BindView(R.id.app_toolbar)
    Toolbar toolbar;


    /**
     * Created in setupViews. Every method that uses it assumes setupViews has already run.
     */
    private UserLevelChangesAdapter userLevelChangesAdapter;

    /**
     * While futureConfigSelected is true, selectedCount includes the future configuration as one
     * extra entry.
     */
    private boolean selectionMode = false;
    /**
     * Shown in the selection toolbar title and in the removal toast.
     */
    private int selectedCount = 0;
    private boolean futureConfigSelected = false;


    
    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onReferenceConfigClicked(View view) {
        presenter.onReferenceConfigClicked();
    }

    /**
     * While in selection mode, a tap toggles the future configuration's selection instead of
     * opening it. A long click toggles in every mode.
     */
    private void onFutureConfigClicked(View view) {
        if (!selectionMode) {
            presenter.onFutureConfigClicked();
        } else {
            toggleFutureConfigSelection();
        }
    }

    private boolean onFutureConfigLongClicked(View view) {
        toggleFutureConfigSelection();
        return true;
    }

    /**
     * Takes the same path as a click on an adapter item, but with a null user level.
     */
    private void onUserLevelSettingsClicked(View view) {
        onChangeClicked(null);
    }

    private void onDownloadClicked(View view) {
        presenter.onDownloadClicked();
    }

    /**
     * futureConfigSelected is read when OK is pressed, not when the dialog was opened.
     */
    private void onDeleteConfirmed(Set<SopasUserLevel> sortedSet, DialogInterface dialogInterface, int i) {
        presenter.removeSelectedChanges(futureConfigSelected, sortedSet);
    }

    /**
     * Only asks the presenter. The view's selection fields change in toggleFutureConfig.
     */
    private void toggleFutureConfigSelection() {
        presenter.toggleFutureConfigSelection();
    }

    /**
     * Deletion happens only through OK. Cancel has no listener, so it just dismisses the dialog.
     */
    private void confirmDelete(Set<SopasUserLevel> sortedSet) {
        showDialog(new AlertDialog.Builder(this)
                .setMessage(R.string.wireless_config_user_level_confirm_delete)
                .setPositiveButton(R.string.dialog_button_ok, (dialogInterface, i) ->
                        onDeleteConfirmed(sortedSet, dialogInterface, i)
                )
                .setNegativeButton(R.string.dialog_button_cancel, null)

                .show());
    }




    @Override
    public void showReferenceConfig(ConfigurationItem configurationItem) {
        // A null item hides both the header and the layout. Otherwise the header is shown and the
        // layout is highlighted and bound.
        if (configurationItem == null) {
            txtReferenceDeviceHeader.setVisibility(View.GONE);
            currentReferenceConfigLayout.setVisibility(View.GONE);
        } else {
            txtReferenceDeviceHeader.setVisibility(View.VISIBLE);
            currentReferenceConfigLayout.setBackgroundColor(getColor(R.color.colorListitemHighlight));

            bindListItem(currentReferenceConfigLayout, configurationItem);
        }
    }

    @Override
    public void showFutureConfig(ConfigurationItem configurationItem) {
        // With no future configuration, the name text view is reused to show the no-change
        // message.
        if (configurationItem == null) {
            futureConfigLayout.setVisibility(View.GONE);
            txtNoFutureConfig.setText(R.string.wireless_config_no_config_change);
            txtNoFutureConfig.setVisibility(View.VISIBLE);
        } else {
            txtNoFutureConfig.setVisibility(View.GONE);
            bindListItem(futureConfigLayout, configurationItem);
        }
    }

    @Override
    public void showUserLevelChanges(UserLevelChanges userLevelChanges) {
        List<UserLevelChange> changes = userLevelChanges.getChanges();

        // A null or empty list shows the placeholder text instead of the list.
        if ((changes == null) || (changes.size() <= 0)) {
            rclrUserLevelChanges.setVisibility(View.GONE);
            txtNoUserLevelChanges.setVisibility(View.VISIBLE);
        } else {
            rclrUserLevelChanges.setVisibility(View.VISIBLE);
            txtNoUserLevelChanges.setVisibility(View.GONE);
            userLevelChangesAdapter.setChanges(changes);
        }
    }

    /**
     * The adapter starts empty and is filled later by showUserLevelChanges. This activity receives
     * both its item clicks and its selection events.
     */
    @Override
    public void setupViews() {
        applyToolbarConfig(new ToolbarTitle(R.string.wireless_config_toolbar_label));

        currentReferenceConfigLayout.setOnClickListener(this::onReferenceConfigClicked);
        futureConfigContainerLayout.setOnClickListener(this::onFutureConfigClicked);
        futureConfigContainerLayout.setOnLongClickListener(this::onFutureConfigLongClicked);
        userLevelSettingsLayout.setOnClickListener(this::onUserLevelSettingsClicked);
        fabDownload.setOnClickListener(this::onDownloadClicked);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rclrUserLevelChanges.setLayoutManager(mLayoutManager);

        userLevelChangesAdapter = new UserLevelChangesAdapter(new ArrayList<>());
        userLevelChangesAdapter.setClickListener(this);
        userLevelChangesAdapter.setSelectionListener(this);

        rclrUserLevelChanges.setAdapter(userLevelChangesAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wirelessconfig_dashboard;
    }

    /**
     * Swaps the drawer icon for a white back arrow only when both a drawer and a toggle exist.
     * Progress 1.0 draws the arrow fully formed. A navigation tap then goes to onBackClicked, and
     * the menu is redrawn for selection mode either way.
     */
    @Override
    public void enterSelectionMode() {
        selectionMode = true;
        DrawerLayout drawer = getDrawerLayout();
        ActionBarDrawerToggle drawerToggle = getDrawerToggle();

        if ((drawer != null) && (drawerToggle != null)) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            DrawerArrowDrawable backArrow = new DrawerArrowDrawable(this);
            backArrow.setColor(Color.WHITE);
            backArrow.setProgress(1.0f);
            drawerToggle.setHomeAsUpIndicator(backArrow);

            drawerToggle.setToolbarNavigationClickListener((view) -> onBackClicked(view));
        }

        invalidateOptionsMenu();
    }

    @Override
    public void exitSelectionMode() {
        selectionMode = false;
        futureConfigSelected = false;

        userLevelChangesAdapter.setFutureConfigSelected(false);
        futureConfigLayout.setBackgroundColor(Color.TRANSPARENT);

        ActionBarDrawerToggle drawerToggle = getDrawerToggle();
        if (drawerToggle != null) {
            drawerToggle.setToolbarNavigationClickListener(null);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.syncState();
        }

        invalidateOptionsMenu();
    }

    @Override
    public void updateSelectionCount(int count) {
        selectedCount = count + (futureConfigSelected ? 1 : 0);
        invalidateOptionsMenu();
    }

    @Override
    public void onChangesRemoved() {
        Toast.makeText(this, getString(R.string.wireless_config_user_level_remove_selected_config_changes_successful,
                selectedCount), Toast.LENGTH_LONG).show();
        userLevelChangesAdapter.clearSelection();
        exitSelectionMode();
    }

    @Override
    public void toggleFutureConfig() {
        futureConfigSelected = !futureConfigSelected;
        userLevelChangesAdapter.setFutureConfigSelected(futureConfigSelected);

        if (futureConfigSelected) {
            selectedCount = userLevelChangesAdapter.getSelectedUserLevels().size() + 1;
            if (!selectionMode) {
                enterSelectionMode();
            }
            futureConfigLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorTextMenuInactive));
        } else {
            selectedCount = userLevelChangesAdapter.getSelectedUserLevels().size();
            if (selectedCount <= 0) {
                exitSelectionMode();
            }
            futureConfigLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        invalidateOptionsMenu();
    }

    @Override
    public void onChangeClicked(SopasUserLevel userLevel) {
        presenter.onUserLevelSelected(userLevel);
    }

    @Override
    public WirelessConfigDashboardPresenter createPresenter() {
        String docId = getIntent().getStringExtra(IntentExtras.DOC_ID);
        LOG.info("Created WirelessConfigDashboard with docId: " + docId);

        return new WirelessConfigDashboardPresenterImpl(this, docId);
    }

    @Override
    public void openDocumentPicker(String docId) {
        Intent intent = new ErrorIntentFactory().createDocumentSelectionIntent(this, docId);
        startActivityForResult(intent, 17);
    }

    @Override
    public void openConfigFile(DeviceDescriptor descriptor) {
        Intent intent = new ErrorIntentFactory().createDocumentIntent(this, descriptor.getDocId());
        startActivity(intent);
    }

    @Override
    public void openUserLevelEditor(UserLevelConfigurationMap userLevelConfigurationMap) {
        Intent intent = new ErrorIntentFactory().createUserLevelChangeIntent(this, userLevelConfigurationMap);
        startActivityForResult(intent, 18);
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        if (SafetyAssistantApplication.isDebugOverride()) {
            inflater.inflate(R.menu.menu_cloning_entrance_debug, menu);
        }

        if (!selectionMode) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            toolbar.setTitle(R.string.wireless_config_dashboard_title);
        } else {
            inflater.inflate(R.menu.menu_main_document_selection, menu);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTextMenuInactive));
            toolbar.setTitle(getString(R.string.toolbar_label_selected_entries, selectedCount));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void submitAuthentication(LoginRequest request) {
        presenter.login(request);
    }

    @Override
    public void showLoginStripe() {
        // The download button is enabled only while logged in to the password store.
        fabDownload.setEnabled(false);
        super.showLoginStripe();
    }

    @Override
    public void hideLoginStripe() {
        fabDownload.setEnabled(true);
        // Enabled again once the login stripe is hidden.
        super.hideLoginStripe();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_menu_document_selection_delete:
                confirmDelete(userLevelChangesAdapter.getSelectedUserLevels());
                return true;
            case R.id.scan_dashboard_menu_debug_cloning_entrance:
                startActivity(new ErrorIntentFactory().createDebugCloningEntranceIntent(this));
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 17) && (resultCode == Activity.RESULT_OK)) {
            String docId = data.getStringExtra(IntentExtras.DOC_ID);
            if (docId == null) {
                LOG.warn("Activity result is OK but docID is null");
            } else {
                presenter.onDocumentSelected(docId);
            }
        } else if ((requestCode == 18) && (resultCode == Activity.RESULT_OK)) {

            UserLevelConfigurationMap modifiedUserLevels =
                    (UserLevelConfigurationMap) data.getSerializableExtra(IntentExtras.USERLEVEL_CHANGE_CONFIGURATION_MAP);

            if (modifiedUserLevels != null) {
                presenter.onUserLevelConfigurationChanged(modifiedUserLevels);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
