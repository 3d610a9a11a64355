package com.galrivio.safetyassistant.presentation.passwordstore;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;
import com.galrivio.safetyassistant.domain.presentation.navigationdrawer.NavigationActiveState;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.presentation.passwordstore.adapter.DevicePasswordAdapter;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView;

import org.apache.commons.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Set;

/**
 * Activity to inspect and manage the password store.
 * <p>
 * Lists the devices of the password store
 * and allows navigation into the detail view of a given device.
 * Also provides deletion of these devices from the password store.
 * <p>
 * Implementation of {@link PasswordStoreDevicesView}
 */
public class PasswordStoreView extends BaseCloningView<PasswordStorePresenter> implements
        PasswordStoreDevicesView, SelectionView, PasswordStoreSwitchView {
    @BindView(R.id.password_store_switchUseDefaultPassword)
    SwitchCompat swDefaultPasswordSwitch;
    @BindView(R.id.password_store_rclrDevicePasswords)
    RecyclerView rclrDevicePasswords;
    @BindView(R.id.password_store_tvDevicePasswordNoDevices)
    TextView tvNoDevices;
    @BindView(R.id.password_store_defaultPassword)
    ConstraintLayout clFallbackPasswordLayout;
    @BindView(R.id.app_toolbar)
    Toolbar toolbar;

    private DevicePasswordAdapter adapter;

    /**
     * selectionMode decides the toolbar look, the menu items and what back does. selectedCount
     * feeds the toolbar title and the delete toast.
     */
    private boolean selectionMode = false;
    private int selectedCount = 0;


    private void onNavigateUpClicked(View view) {
        onBackPressed();
    }

    private void onFallbackLayoutClicked(View view) {
        openDeviceDetail(DeviceEntry.fallbackEntry());
    }

    /**
     * @see CompoundButton.OnCheckedChangeListener
     */
    private void onDefaultPasswordToggled(CompoundButton buttonView, boolean isChecked) {

        // Toggle the default password on or off depending on the switch's state.
        presenter.setDefaultPasswordEnabled(isChecked);

        // Show the fallback password layout only while the switch is turned on.
        clFallbackPasswordLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private void onDeleteConfirmed(Set selectedDevices, DialogInterface dialog, int which) {
        presenter.deleteDevices(selectedDevices);
    }

    /**
     * Leaves the multi selection mode from the adapter and presents normal toolbar
     */
    private void exitSelectionMode() {
        // The selection is cleared before the toolbar is switched back, and showNormalToolbar()
        // also resets selectionMode.
        adapter.clearSelection();
        showNormalToolbar();
    }

    /**
     * Asks for confirmation before deleting the given devices
     */
    private void confirmDelete(Set<DeviceEntry> selectedDevices) {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(R.string.password_store_confirm_delete_devices)
                .setPositiveButton(R.string.dialog_button_ok, (DialogInterface dialog, int which)
                        -> onDeleteConfirmed(selectedDevices, dialog, which))
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .show();

        showDialog(alert);
    }

    @Override
    public void onDevicesDeleted() {
        // The toast reads selectedCount before exitSelectionMode() clears the adapter's selection.
        Toast.makeText(this,
                getString(R.string.password_store_delete_devices_successful, selectedCount),
                Toast.LENGTH_LONG).show();
        exitSelectionMode();
    }

    @Override
    public PasswordStorePresenter createPresenter() {
        return new PasswordStorePresenterImpl(this);
    }

    @Override
    public void showDevices(Set<DeviceEntry> devices) {
        // devices must be non-null. An empty set leaves the adapter's previous items in place but
        // hides the list, and the message depends on the login state.
        if (devices.size() == 0) {
            tvNoDevices.setText(isLoggedIn() ?
                    R.string.password_store_no_devices :
                    R.string.password_store_not_logged_in);

            rclrDevicePasswords.setVisibility(View.GONE);
            tvNoDevices.setVisibility(View.VISIBLE);
        } else {
            adapter.setDevices(devices);
            rclrDevicePasswords.setVisibility(View.VISIBLE);
            tvNoDevices.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNormalToolbar() {
        // The flag must be set before invalidateOptionsMenu(), because onCreateOptionsMenu picks
        // the menu from it.
        selectionMode = false;

        ActionBarDrawerToggle drawerToggle = getDrawerToggle();
        if (drawerToggle != null) {
            drawerToggle.setToolbarNavigationClickListener(null);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.syncState();
        }

        invalidateOptionsMenu();
    }

    @Override
    public void showSelectionToolbar() {
        selectionMode = true;

        DrawerLayout mDrawerLayout = getDrawerLayout();
        ActionBarDrawerToggle drawerToggle = getDrawerToggle();

        // If there is no drawer layout or toggle, only the flag and the menu change, and the
        // navigation icon stays as it is.
        if (mDrawerLayout != null && drawerToggle != null) {
            // disable the default and show up chevron instead of the drawer menu
            drawerToggle.setDrawerIndicatorEnabled(false);

            DrawerArrowDrawable arrowDrawable = new DrawerArrowDrawable(this);
            arrowDrawable.setColor(Color.WHITE); // the up chevron icon color
            arrowDrawable.setProgress(1f); // the up chevron icon

            drawerToggle.setHomeAsUpIndicator(arrowDrawable);
            drawerToggle.setToolbarNavigationClickListener(this::onNavigateUpClicked); // set our custom up action to it
        }

        invalidateOptionsMenu();
    }

    @Override
    public void openDeviceDetail(DeviceEntry device) {
        // Details are opened only for a logged-in user. Otherwise a toast asks for login.
        if (isLoggedIn()) {
            startActivity(new ErrorIntentFactory().createDeviceDetailIntent(this, device));
        } else {
            Toast.makeText(this, getText(R.string.password_store_login_request_toast_text), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Notifies the view that the amount of selected devices has changed.
     *
     * @param count The new amount of selected devices
     */
    @Override
    public void setSelectedCount(int count) {
        selectedCount = count;
        // The menu is rebuilt so the toolbar title shows the new count.
        invalidateOptionsMenu();
    }

    /**
     * @see BaseCloningView#onLoggedIn()
     */
    @Override
    public void onLoggedIn() {
        // The base class handles login first, then the presenter reacts.
        super.onLoggedIn();
        presenter.onLoggedIn();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_password_store;
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back only leaves the selection and stays on the screen.
        if (selectionMode) {
            exitSelectionMode();
            return;
        }

        super.onBackPressed();
    }

    // handle the normal toolbar
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // check if the app bar in this view is the initial one
        // initialize the menu
        MenuInflater inflater = getMenuInflater();

        // Normal mode adds no menu items. Selection mode adds the selection menu, which holds the
        // delete item.
        if (!selectionMode) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            toolbar.setTitle(R.string.password_store_toolbar_label);
        } else {
            // inflate the selection menu items

            inflater.inflate(R.menu.menu_main_document_selection, menu);

            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTextMenuInactive));
            toolbar.setTitle(getString(R.string.toolbar_label_selected_entries, selectedCount));
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Determines which options item has been pressed.
     *
     * @param item A given MenuItem
     * @return True if the MenuItem has been handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_menu_document_selection_delete) {
            Set<DeviceEntry> selectedDevices = adapter.getSelectedDevices();
            // Deletion is confirmed only when this check passes. The item counts as handled either
            // way.
            if (!CollectionUtils.isEmpty(selectedDevices)) {
                confirmDelete(selectedDevices);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * @see PasswordStoreSwitchView
     */
    @Override
    public void setDefaultPasswordChecked(boolean isChecked) {
        // setChecked fires onDefaultPasswordToggled when the state changes. This also reaches the
        // presenter and updates the fallback layout's visibility.
        swDefaultPasswordSwitch.setChecked(isChecked);
    }

    @Override
    public void setupViews() {
        applyToolbarConfig(new ToolbarTitle(R.string.password_store_toolbar_label).setActiveState(NavigationActiveState.passwordStore));

        // Tapping anywhere on the fallback layout opens the detail view of the fallback entry
        clFallbackPasswordLayout.setOnClickListener(this::onFallbackLayoutClicked);

        // The adapter starts empty and is filled by showDevices. setupViews must run before
        // showDevices, because adapter is null until then.
        rclrDevicePasswords.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DevicePasswordAdapter(new ArrayList<>());
        adapter.setSelectionListener(this);
        adapter.setDeviceClickListener(this);

        rclrDevicePasswords.setAdapter(adapter);

        // React to changes of the default password switch.
        swDefaultPasswordSwitch.setOnCheckedChangeListener(this::onDefaultPasswordToggled);
    }
}
