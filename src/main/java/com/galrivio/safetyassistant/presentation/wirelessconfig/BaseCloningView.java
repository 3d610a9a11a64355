/*
 * Shared base for the cloning screens. It keeps a logged-in flag, shows or hides a tappable login
 * stripe, and opens the password, login, factory reset and authentication dialogs. Login changes
 * arrive through onLoggedIn and showLoginStripe; each flips the flag, and with a stripe present
 * also invalidates the options menu, so onCreateOptionsMenu adds the logout menu only while logged
 * in. NFC reader mode is switched on in onResume and off in onPause. Its default callback only
 * logs each tag, so tags seen while the screen is in front are not routed elsewhere. Subclasses
 * can replace the reader callback and the adapter lookup.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig;

import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.usecase.communication.UseCaseParameters;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.presentation.passwordstore.factoryreset.FactoryResetDialogFragment;
import com.galrivio.safetyassistant.presentation.passwordstore.loginfragment.LoginDialogFragment;
import com.galrivio.safetyassistant.presentation.passwordstore.passwordfragment.MasterPasswordDialogFragment;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.CredentialsModel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.SopasUserAuthenticationDialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base view for the cloning screens: login stripe, password dialogs and NFC reader mode.
 *
 * @param <T> {@link WirelessConfigPresenter}
 */
public abstract class BaseCloningView<T extends WirelessConfigPresenter> extends BaseView<T> implements WirelessConfigView, WirelessConfigView.WirelessConfigListener, WirelessConfigView.WirelessStateListener {

    private static final Logger LOG = LoggerFactory.getLogger(BaseCloningView.class.getSimpleName());
    /**
     * Holds the latest dialog fragment passed to setDialog, which is the one dismissDialog closes.
     * Only one is tracked at a time.
     */
    private DialogFragment dialog;
    @BindView(R.id.cloning_base_login_stripe)
    View clLoginStripe;
    /**
     * Drives the options menu. It starts false, so no logout menu appears until the stripe is
     * hidden.
     */
    private boolean loggedIn = false;

    private void enableReaderMode() {
        if (getNfcAdapter() == null) {
            LOG.info("Cannot enable ReaderMode - Default NfcAdapter is not available - no nfc tag dispatching");
        } else {
            LOG.info("EnableReaderMode - NFC_A | NO_PLATFORM_SOUNDS - start nfc tag dispatching");
            // Limits reader mode to NFC-A tags and turns off the system sound. The trailing null
            // means no extra options bundle is passed.
            getNfcAdapter().enableReaderMode(this, createReaderCallback(), NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, null);
        }
    }

    private void disableReaderMode() {
        // With no adapter, reader mode was never enabled, so there is nothing to turn off.
        if (getNfcAdapter() != null) {
            LOG.info("DisableReaderMode for this activity - stop nfc tag dispatching -> all NFC contacts will processed as usual again");
            getNfcAdapter().disableReaderMode(this);
        } else {
            LOG.info("No need to disable the ReaderMode for this activity - the default adapter is not set");
        }
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();
        // Clearing the field after dismissing makes a repeated call do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void onLoginStripeClick(View ignoredView) {
        presenter.onLoginStripeClicked();
    }

    protected void setDialog(DialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Opens the ChangePasswordDialog.
     */
    public void showChangePasswordDialog() {
        final DialogFragment passwordDialogFragment = MasterPasswordDialogFragment.newInstance(MasterPasswordDialogFragment.PasswordDialogMode.update);
        // Uses the same tag as the other password and login dialogs opened here.
        passwordDialogFragment.show(getSupportFragmentManager(), "password_dialog_fragment");
        setDialog(passwordDialogFragment);
    }

    @Override
    public void showFactoryResetDialog() {
        final DialogFragment passwordDialogFragment = FactoryResetDialogFragment.newInstance();
        passwordDialogFragment.show(getSupportFragmentManager(), "password_dialog_fragment");
        setDialog(passwordDialogFragment);
    }

    @Override
    public void requestLogout() {
        presenter.onLogoutRequested();
    }

    @Override
    public void hideLoginStripe() {
        // The flag changes even when the layout has no stripe.
        loggedIn = true;
        // Only a ConstraintLayout counts as a stripe; any other bound view just logs a warning.
        if (clLoginStripe != null && clLoginStripe instanceof ConstraintLayout) {
            clLoginStripe.setVisibility(View.GONE);
            clLoginStripe.setOnClickListener(null);
            // Makes the framework rebuild the menu, so onCreateOptionsMenu sees the new flag.
            invalidateOptionsMenu();
        } else {
            LOG.warn("The used layout does not implement the login stripe");
        }
    }

    @Override
    public void showLoginDialog() {
        final DialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
        loginDialogFragment.show(getSupportFragmentManager(), "password_dialog_fragment");
        setDialog(loginDialogFragment);
    }

    @Override
    public void showLoginStripe() {
        loggedIn = false;
        if (clLoginStripe != null && clLoginStripe instanceof ConstraintLayout) {
            clLoginStripe.setVisibility(View.VISIBLE);
            // A tap on the stripe reaches the presenter through onLoginStripeClick.
            clLoginStripe.setOnClickListener(this::onLoginStripeClick);
            invalidateOptionsMenu();
        } else {
            LOG.warn("The used layout does not implement the login stripe");
        }
    }

    @Override
    public void onLoggedIn() {
        hideLoginStripe();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.debug("onCreate {}", getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        if (clLoginStripe != null) {
            // The stripe stays hidden until showLoginStripe reveals it.
            clLoginStripe.setVisibility(View.GONE); //Hide login stripe by default
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // When logged out, only the items added by the base class are shown.
        if (loggedIn) {
            inflater.inflate(R.menu.menu_cloning_logout, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other id goes to the base class.
        switch (item.getItemId()) {
            case R.id.cloning_change_password:
                showChangePasswordDialog();
                return true;
            case R.id.cloning_logout:
                presenter.logout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reader mode and the tracked dialog are both released whenever the screen leaves the
        // foreground. Reader mode comes back in onResume.
        disableReaderMode();
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        enableReaderMode();
    }

    /**
     * Opens a Password Dialog in which a new Password can be created.
     */
    @Override
    public void showCreatePasswordDialog() {
        final DialogFragment passwordDialogFragment = MasterPasswordDialogFragment.newInstance(MasterPasswordDialogFragment.PasswordDialogMode.create);
        passwordDialogFragment.show(getSupportFragmentManager(), "password_dialog_fragment");
        setDialog(passwordDialogFragment);
    }

    /**
     * Shows a list element on the cloning dashboard.
     *
     * @param layout listitemLayout
     * @param item   {@link ConfigurationItem}
     */
    protected void bindListItem(ConstraintLayout layout, ConfigurationItem item) {
        // The row is made visible whether or not it was shown before, then filled from the item.
        layout.setVisibility(View.VISIBLE);
        TextView txtName = layout.findViewById(R.id.cloning_dashboard_listitem_txtName);
        TextView txtTypeKey = layout.findViewById(R.id.cloning_dashboard_listitem_txtTypeKey);
        TextView txtCreatedAt = layout.findViewById(R.id.cloning_dashboard_listitem_txtCreatedAt);
        TextView txtSafetyChecksum = layout.findViewById(R.id.cloning_dashboard_listitem_txtSafetyChecksum);
        View viewDivider = layout.findViewById(R.id.cloning_dashboard_listitem_viewDivider);
        ImageView imgChevron = layout.findViewById(R.id.cloning_dashboard_listitem_imgChevron);
        txtName.setText(item.getName());
        txtTypeKey.setText(item.getTypeKey());
        txtCreatedAt.setText(item.getCreatedAt());
        txtSafetyChecksum.setText(item.getSafetyChecksum());
        // Every row bound here hides its divider and shows the chevron.
        viewDivider.setVisibility(View.GONE);
        imgChevron.setVisibility(View.VISIBLE);
    }

    public void showAuthenticationDialog(CredentialsModel model) {
        SopasUserAuthenticationDialogFragment.newInstance(model)
                .show(getSupportFragmentManager(), "sopas_authentication_dialog_fragment");
    }

    /**
     * The device still has its factory password: the write starts after the warning's OK.
     */
    public void showDefaultCredentialsWarning(UseCaseParameters parameters) {
        // Only the OK button leads on to the config editor. Closing the dialog any other way does
        // not open it.
        showDialog(new AlertDialog.Builder(this)
                .setMessage(getString(R.string.wireless_config_default_credentials_not_changed))
                .setPositiveButton(R.string.dialog_button_ok, (dialogInterface, i) -> openConfigEditor(parameters))
                .setTitle(R.string.dialog_default_credentials_title)
                .setIcon(R.drawable.ic_status_warning_yellow)
                .show());
    }

    public void openConfigEditor(UseCaseParameters parameters) {
        // The parameters travel in the intent built by ErrorIntentFactory.
        startActivity(new ErrorIntentFactory().createConfigEditorIntent(this, parameters));
    }

    protected NfcAdapter getNfcAdapter() {
        // Looked up again on each call. It returns null on devices without NFC, which the enable
        // and disable steps check for.
        return NfcAdapter.getDefaultAdapter(this);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    protected NfcAdapter.ReaderCallback createReaderCallback() {
        // Overridable. The default ignores each discovered tag apart from logging it.
        return tag -> {
            // NFC tags are not relevant on the cloning dashboard -> just log it
            LOG.info("NFC tag discovered -> ignore in clone dashboard");
        };
    }
}
