/*
 * Looks up the switch, device list, empty-state text, fallback password layout and toolbar of the
 * password store screen and stores them in the view's fields. This happens after the base
 * cloning-view binding has done its own lookups. Unbind clears these five fields first and then
 * hands over to the base, so the subclass undoes its work before its parent does.
 */
package com.galrivio.safetyassistant.presentation.passwordstore;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView_ViewBinding;

public class PasswordStoreView_ViewBinding extends BaseCloningView_ViewBinding {
    private PasswordStoreView target;

    public PasswordStoreView_ViewBinding(PasswordStoreView target, View source) {
        // The super call has to come first in a Java constructor, so the base fields are bound
        // before the fields below.
        super(target, source);

        this.target = target;

        target.swDefaultPasswordSwitch = Utils.findRequiredViewAsType(source, R.id.password_store_switchUseDefaultPassword, "field 'swDefaultPasswordSwitch'", SwitchCompat.class);
        target.rclrDevicePasswords = Utils.findRequiredViewAsType(source, R.id.password_store_rclrDevicePasswords, "field 'rclrDevicePasswords'", RecyclerView.class);
        target.tvNoDevices = Utils.findRequiredViewAsType(source, R.id.password_store_tvDevicePasswordNoDevices, "field 'tvNoDevices'", TextView.class);
        target.clFallbackPasswordLayout = Utils.findRequiredViewAsType(source, R.id.password_store_defaultPassword, "field 'clFallbackPasswordLayout'", ConstraintLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        PasswordStoreView target = this.target;
        // Clearing target before the fields means a repeated unbind throws instead of setting the
        // fields to null twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swDefaultPasswordSwitch = null;
        target.rclrDevicePasswords = null;
        target.tvNoDevices = null;
        target.clFallbackPasswordLayout = null;
        target.toolbar = null;

        super.unbind();
    }
}
