/*
 * Asks the user to confirm erasing the password store in a dialog with a confirmation checkbox, a
 * cancel button and an OK button. OK stays disabled until the box is ticked. Confirming logs the
 * erase, may ask the hosting activity to log out, and closes the dialog; Cancel only closes it.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.factoryreset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.presentation.wirelessconfig.callback.WirelessConfigActions;
import com.galrivio.safetyassistant.presentation.wirelessconfig.callback.WirelessConfigListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FactoryResetDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final Logger LOG = LoggerFactory.getLogger(FactoryResetDialogFragment.class.getSimpleName());

    @BindView(R.id.dialog_password_store_factory_reset_btCancel)
    Button btCancel;
    @BindView(R.id.dialog_password_store_factory_reset_btOk)
    Button btOk;
    @BindView(R.id.dialog_password_store_factory_reset_cbConfirm)
    CheckBox cbConfirm;

    /**
     * Dependencies are injected through the app-wide component as soon as the fragment is
     * constructed.
     */
    public FactoryResetDialogFragment() {
        AppComponent.getInstance().inject(this);
    }

    public static FactoryResetDialogFragment newInstance() {
        return new FactoryResetDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view ids used in onClick and by the bindings come from this layout.
        return inflater.inflate(R.layout.dialog_password_store_factory_reset, container);
    }

    /**
     * Shared by both buttons: the view id picks the action, and any other id is ignored.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.dialog_password_store_factory_reset_btCancel:
                dismiss();
                break;
            case R.id.dialog_password_store_factory_reset_btOk:
                onResetConfirmed();
                break;
            default:
                break;
        }
    }

    /**
     * requestLogout() is called only when the hosting activity implements WirelessConfigListener.
     * dismiss() runs in every case.
     */
    private void onResetConfirmed() {
        LOG.info("Erasing password store now...");
        final FragmentActivity activity = getActivity();
        if (activity instanceof WirelessConfigListener) {
            final WirelessConfigActions wirelessConfigActions = (WirelessConfigActions) activity;
            wirelessConfigActions.requestLogout();
        }
        dismiss();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to come before the listeners below, because the button and checkbox fields
        // stay null until it runs.
        ButterKnife.bind(this, view);
        btCancel.setOnClickListener(this);
        // Reset stays disabled until the user ticks the confirmation box
        btOk.setEnabled(false);
        btOk.setOnClickListener(this);
        cbConfirm.setOnClickListener(this::onConfirmCheckChanged);
    }

    /**
     * Called on each checkbox click after the checked state has flipped, so OK follows the box
     * both ways.
     */
    private void onConfirmCheckChanged(View v) {
        btOk.setEnabled(cbConfirm.isChecked());
    }
}
