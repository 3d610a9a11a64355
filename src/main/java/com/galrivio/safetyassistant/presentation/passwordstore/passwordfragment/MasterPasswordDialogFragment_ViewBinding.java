/*
 * Connects the views of the master password dialog to the fields of MasterPasswordDialogFragment
 * and later releases them. The constructor looks up each view by its id under source and assigns
 * it to the matching field of target, including both old- and new-password fields whatever the
 * mode. unbind nulls the same fields so the fragment no longer holds them. The constructor must
 * run before unbind, and unbind succeeds only once.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.passwordfragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galrivio.dataexmachina.R;

public class MasterPasswordDialogFragment_ViewBinding implements Unbinder {

    /**
     * Holds the fragment between binding and unbind; null means unbind has already run.
     */
    private MasterPasswordDialogFragment target;

    public MasterPasswordDialogFragment_ViewBinding(
        MasterPasswordDialogFragment target,
        View source
    ) {
        this.target = target;

        // Each lookup fails with an exception when the id is absent or the view is of another
        // type, naming the quoted field in the message; the old-password views must exist even in
        // create mode.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.dialog_enter_password_tvTitle,
            "field 'tvTitle'", TextView.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.dialog_password_store_enter_password_tvDescription,
            "field 'tvDescription'", TextView.class);
        target.btCancel = Utils.findRequiredViewAsType(source, R.id.dialog_enter_password_btCancel,
            "field 'btCancel'", Button.class);
        target.btOk = Utils.findRequiredViewAsType(source, R.id.dialog_enter_password_btOk,
            "field 'btOk'", Button.class);
        target.layoutOldPassword = Utils.findRequiredViewAsType(source, R.id.dialog_enter_password_tilOldPasswordEdit,
            "field 'layoutOldPassword'", TextInputLayout.class);
        target.etOldPassword = Utils.findRequiredViewAsType(source, R.id.dialog_enter_password_etOldPasswordEdit,
            "field 'etOldPassword'", TextInputEditText.class);
        target.layoutNewPassword = Utils.findRequiredViewAsType(source, R.id.dialog_enter_password_tilNewPasswordEdit,
            "field 'layoutNewPassword'", TextInputLayout.class);
        target.etNewPassword = Utils.findRequiredViewAsType(source, R.id.dialog_enter_password_etNewPasswordEdit,
            "field 'etNewPassword'", TextInputEditText.class);
    }

    @Override
    public void unbind() {
        MasterPasswordDialogFragment target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the fields, so a repeated unbind throws instead of silently running
        // again.
        this.target = null;

        target.tvTitle = null;
        target.tvDescription = null;
        target.btCancel = null;
        target.btOk = null;
        target.layoutOldPassword = null;
        target.etOldPassword = null;
        target.layoutNewPassword = null;
        target.etNewPassword = null;
    }
}
