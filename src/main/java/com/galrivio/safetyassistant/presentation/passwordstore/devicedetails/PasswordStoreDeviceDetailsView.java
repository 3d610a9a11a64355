/*
 * Shows one device's stored user-level passwords in a list and lets the user add a password or
 * delete several levels at once. The presenter is built from the DeviceEntry in the launching
 * intent. User actions are forwarded to it: tapping the button, toggling a level, entering a
 * password and confirming a delete. The presenter in turn calls the view methods that update the
 * title, the list, the button and the selection state. Selection state lives in selectionMode and
 * selectedCount. Each change calls invalidateOptionsMenu so onCreateOptionsMenu redraws the
 * toolbar, and leaving the mode clears both the adapter selection and the presenter's selection
 * state.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.devicedetails;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;
import com.galrivio.safetyassistant.domain.passwordstore.model.DevicePassword;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.presentation.passwordstore.devicedetails.adapter.UserLevelAdapter;
import com.galrivio.safetyassistant.presentation.passwordstore.passwordfragment.DevicePasswordDialogFragment;
import com.galrivio.safetyassistant.presentation.passwordstore.passwordfragment.DevicePasswordListener;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PasswordStoreDeviceDetailsView extends BaseCloningView<DeviceDetailsPresenter>
        implements DeviceDetailsViewContract, WirelessConfig, DeviceDetailsListener, DevicePasswordListener {

    private static final Logger LOG = LoggerFactory.getLogger(PasswordStoreDeviceDetailsView.class.getSimpleName());
    private UserLevelAdapter adapter;
    /**
     * True while the user is picking levels to delete; it changes the toolbar colour, the menu,
     * the navigation button and what Back does.
     */
    private boolean selectionMode = false;
    /**
     * Number of selected levels as last reported through setSelectedCount; shown in the toolbar
     * title and in the delete success toast.
     */
    private int selectedCount = 0;

    @BindView(R.id.password_store_device_details_rclrUserLevels)
    RecyclerView rclrUserLevels;
    @BindView(R.id.password_store_device_details_fabEnterPassword)
    FloatingActionButton fabEnterPassword;
    @BindView(R.id.app_toolbar)
    Toolbar toolbar;

    /**
     * Reads the DeviceEntry from the intent extra. A missing extra, or one of another type, leaves
     * deviceEntry null and ends in a RuntimeException; for the wrong type finish() is called first
     * and the exception still follows.
     */
    @Override
    public DeviceDetailsPresenter createPresenter() {
        final Intent incomingIntent = getIntent();
        DeviceEntry deviceEntry = null;
        if (incomingIntent.hasExtra(IntentExtras.INTENT_EXTRA_COMMUNICATION_USECASE_PARAMETERS)) {
            final Serializable param = incomingIntent.getSerializableExtra(IntentExtras.INTENT_EXTRA_COMMUNICATION_USECASE_PARAMETERS);
            if (param instanceof DeviceEntry) {
                deviceEntry = (DeviceEntry) param;
            } else {
                LOG.warn(
                        "Wrong data type given for key INTENT_EXTRA_COMMUNICATION_USECASE_PARAMETERS, finishing");
                finish();
            }
        }
        if (deviceEntry == null) {
            throw new RuntimeException("Wrong intent without extra");
        }
        return new DeviceDetailsPresenterImpl(this, deviceEntry);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_password_store_device_details;
    }

    /**
     * In selection mode Back only clears the selection and leaves the mode; the activity stays
     * open.
     */
    @Override
    public void onBackPressed() {
        if (selectionMode) {
            onDeleteFinished();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs again after every invalidateOptionsMenu call. Outside selection mode no menu is
     * inflated and the toolbar gets the primary colour; inside it the delete menu appears and the
     * title shows the count, e.g. selectedCount 3 fills the selected-entries string with 3.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        if (!selectionMode) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            menuInflater.inflate(R.menu.menu_main_document_selection, menu);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTextMenuInactive));
            toolbar.setTitle(getString(R.string.toolbar_label_selected_entries, selectedCount));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The delete item is consumed even when nothing is selected; an empty or null set simply
        // shows no dialog.
        if (itemId == R.id.main_menu_document_selection_delete) {
            Set<SopasUserLevel> selectedUsers = adapter.getSelectedUsers();
            if (!CollectionUtils.isEmpty(selectedUsers)) {
                showDeleteConfirmDialog(selectedUsers);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs from the dialog's OK button with the set captured when the dialog was built; the dialog
     * and button index are not used.
     */
    private void confirmDeleteUsers(Set<SopasUserLevel> userLevels, DialogInterface dialog, int which) {
        presenter.deleteUsers(userLevels);
    }

    /**
     * Common end of a delete, reached by Back, by the navigation arrow and after a successful
     * delete.
     */
    private void onDeleteFinished() {
        adapter.clearSelection();
        exitSelectionMode();
    }

    private void showDeleteConfirmDialog(Set<SopasUserLevel> selectedUsers) {
        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(PasswordStoreDeviceDetailsView.this)
                        .setMessage(R.string.password_store_confirm_delete_users)
                        .setPositiveButton(
                                R.string.dialog_button_ok,
                                (dialog, which) -> confirmDeleteUsers(selectedUsers, dialog, which))
                        .setNegativeButton(R.string.dialog_button_cancel, null);
        // show() builds and displays the dialog, and the displayed dialog is then passed to the
        // base class's showDialog.
        showDialog(dialogBuilder.show());
    }

    /**
     * The adapter starts empty and the toolbar shows a placeholder title until the presenter calls
     * showUserLevels and showTitle. The adapter reports both item taps and selection changes back
     * to this activity.
     */
    @Override
    public void setupViews() {
        applyToolbarConfig(new ToolbarTitle(R.string.password_store_device_details_no_device_loaded_yet_toolbar_label));
        adapter = new UserLevelAdapter(new ArrayList<>());
        adapter.setListener(this);
        adapter.setSelectionListener(this);
        rclrUserLevels.setAdapter(adapter);
        rclrUserLevels.setLayoutManager(new LinearLayoutManager(this));
        fabEnterPassword.setOnClickListener(this::onEnterPasswordClicked);
    }

    @Override
    public void showTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Hands the device to the presenter's loadDevice instead of drawing anything here.
     */
    @Override
    public void showDevice(DeviceEntry device) {
        presenter.loadDevice(device);
    }

    /**
     * Passes null to selectUser, whereas a list toggle passes the tapped level.
     */
    private void onEnterPasswordClicked(View v) {
        presenter.selectUser(null);
    }

    @Override
    public void showPasswordDialog(DeviceDetails deviceDetails) {
        DevicePasswordDialogFragment.newInstance(deviceDetails).show(getSupportFragmentManager(), "devicePasswortDialogFragment");
    }

    @Override
    public void setEnterPasswordEnabled(boolean enabled) {
        fabEnterPassword.setEnabled(enabled);
    }

    /**
     * The base class handles the login first, then the presenter is asked to refresh.
     */
    @Override
    public void onLoggedIn() {
        super.onLoggedIn();
        presenter.refresh();
    }

    @Override
    public void showUserLevels(List<DevicePassword> userLevelList) {
        adapter.setItems(userLevelList);
    }

    /**
     * The toast reads selectedCount before onDeleteFinished clears the selection, so it reports
     * the count that was selected for the delete.
     */
    @Override
    public void showDeleteSuccess() {
        Toast.makeText(this, getString(R.string.password_store_delete_user_roles_successful,
                selectedCount), Toast.LENGTH_SHORT).show();
        onDeleteFinished();
    }

    /**
     * Navigation clicks during selection mode go through onBackPressed, so they end the mode the
     * same way Back does.
     */
    private void onNavigateUpClicked(View v) {
        onBackPressed();
    }

    /**
     * Undoes enterSelectionMode: removes the custom navigation listener, restores the drawer
     * indicator and syncs it with the drawer state, rebuilds the menu and tells the presenter to
     * drop its selection.
     */
    @Override
    public void exitSelectionMode() {
        selectionMode = false;
        final ActionBarDrawerToggle drawerToggle = getDrawerToggle();
        if (drawerToggle != null) {
            drawerToggle.setToolbarNavigationClickListener(null);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.syncState();
        }
        invalidateOptionsMenu();
        presenter.clearSelectionState();
    }

    /**
     * The indicator is swapped only when both a drawer layout and a toggle exist; the flag and the
     * menu rebuild happen in every case.
     */
    @Override
    public void enterSelectionMode() {
        selectionMode = true;
        final DrawerLayout drawerLayout = getDrawerLayout();
        final ActionBarDrawerToggle drawerToggle = getDrawerToggle();
        if (drawerLayout != null) {
            if (drawerToggle != null) {
                // Show a white back arrow instead of the drawer indicator while selecting
                drawerToggle.setDrawerIndicatorEnabled(false);
                final DrawerArrowDrawable arrow = new DrawerArrowDrawable(this);
                arrow.setColor(Color.WHITE);
                // Progress 1 draws the drawable fully as an arrow rather than the three-line icon.
                arrow.setProgress(1);
                drawerToggle.setHomeAsUpIndicator(arrow);
                drawerToggle.setToolbarNavigationClickListener(this::onNavigateUpClicked);
            }
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onUserToggled(SopasUserLevel userLevel) {
        presenter.selectUser(userLevel);
    }

    /**
     * Each new count rebuilds the menu so the toolbar title follows it.
     */
    @Override
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        invalidateOptionsMenu();
    }

    /**
     * DevicePasswordListener callback; the entered password is handed to the presenter's
     * savePassword.
     */
    @Override
    public void onDevicePasswordEntered(DevicePassword devicePassword) {
        presenter.savePassword(devicePassword);
    }
}
