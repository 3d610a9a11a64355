/*
 * Connects the views of the device password dialog to the fields of DevicePasswordDialogFragment
 * and later releases them. The constructor looks up each view by its id under source and assigns
 * it to the matching field of target. unbind sets the same fields to null so the fragment no
 * longer holds them. The constructor must run first, and unbind works only once.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.passwordfragment;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galrivio.dataexmachina.R;

public class DevicePasswordDialogFragment_ViewBinding implements Unbinder {

    /**
     * Set in the constructor and cleared by unbind; a null here marks bindings already released,
     * which is why a second unbind throws.
     */
    private DevicePasswordDialogFragment target;

    public DevicePasswordDialogFragment_ViewBinding(
        DevicePasswordDialogFragment target,
        View source
    ) {
        this.target = target;

        // Each lookup fails with an exception when the id is missing or the view has another type;
        // the quoted field name goes into that message.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.dialog_enter_device_password_tvTitle,
            "field 'tvTitle'", TextView.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.dialog_enter_device_password_tvDescription,
            "field 'tvDescription'", TextView.class);
        target.btCancel = Utils.findRequiredViewAsType(source, R.id.dialog_enter_device_password_btCancel,
            "field 'btCancel'", Button.class);
        target.btOk = Utils.findRequiredViewAsType(source, R.id.dialog_enter_device_password_btOk,
            "field 'btOk'", Button.class);
        target.tvUserLevelDropdown = Utils.findRequiredViewAsType(source, R.id.dialog_enter_device_password_tvUserLevelSelect,
            "field 'tvUserLevelDropdown'", AutoCompleteTextView.class);
        target.layoutPassword = Utils.findRequiredViewAsType(source, R.id.dialog_enter_device_password_tilPasswordEdit,
            "field 'layoutPassword'", TextInputLayout.class);
        target.etPasswordEdit = Utils.findRequiredViewAsType(source, R.id.dialog_enter_device_password_etPasswordEdit,
            "field 'etPasswordEdit'", TextInputEditText.class);
    }

    @Override
    public void unbind() {
        DevicePasswordDialogFragment target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the fields, so any later unbind sees null and throws.
        this.target = null;

        target.tvTitle = null;
        target.tvDescription = null;
        target.btCancel = null;
        target.btOk = null;
        target.tvUserLevelDropdown = null;
        target.layoutPassword = null;
        target.etPasswordEdit = null;
    }
}
