/*
 * Binds each of the ten @BindView fields of WirelessConfigDashboardView to a view looked up by id
 * under a source view, and sets them back to null on unbind. The base class binder covers the
 * fields declared in BaseCloningView.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView_ViewBinding;

public class WirelessConfigDashboardView_ViewBinding extends BaseCloningView_ViewBinding {
    /**
     * Holds the bound activity until unbind. null means the bindings have been cleared.
     */
    private WirelessConfigDashboardView target;

    /**
     * The superclass constructor binds the inherited fields first. Each lookup then fails if the
     * id is absent from source or maps to a view of another type. The quoted field name only
     * labels that failure. The toolbar is found by the shared app toolbar id, not a
     * dashboard-specific one.
     */
    public WirelessConfigDashboardView_ViewBinding(WirelessConfigDashboardView target, View source) {
        super(target, source);
        this.target = target;
        target.txtReferenceDeviceHeader = Utils.findRequiredViewAsType(source, R.id.wireless_config_dashboard_txtReferenceDeviceHeader, "field 'txtReferenceDeviceHeader'", TextView.class);
        target.currentReferenceConfigLayout = Utils.findRequiredViewAsType(source, R.id.wireless_config_dashboard_clCurrentReferenceConfiguration, "field 'currentReferenceConfigLayout'", ConstraintLayout.class);
        target.txtNoFutureConfig = Utils.findRequiredViewAsType(source, R.id.wireless_config_dashboard_txtFutureConfigName, "field 'txtNoFutureConfig'", TextView.class);
        target.txtNoUserLevelChanges = Utils.findRequiredViewAsType(source, R.id.wireless_config_dashboard_txtNoUserLevelChanges, "field 'txtNoUserLevelChanges'", TextView.class);
        target.rclrUserLevelChanges = Utils.findRequiredViewAsType(source, R.id.wireless_config_dashboard_rclrListOfUserLevelChanges, "field 'rclrUserLevelChanges'", RecyclerView.class);
        target.futureConfigContainerLayout = Utils.findRequiredViewAsType(source, R.id.wireless_config_dashboard_rlFutureConfigLayout, "field 'futureConfigContainerLayout'", RelativeLayout.class);
        target.futureConfigLayout = Utils.findRequiredViewAsType(source, R.id.wireless_config_dashboard_clFutureConfiguration, "field 'futureConfigLayout'", ConstraintLayout.class);
        target.userLevelSettingsLayout = Utils.findRequiredViewAsType(source, R.id.wireless_config_dashboard_rlUserLevelSettingsLayout, "field 'userLevelSettingsLayout'", RelativeLayout.class);
        target.fabDownload = Utils.findRequiredViewAsType(source, R.id.wireless_config_dashboard_fabDownloadConfiguration, "field 'fabDownload'", FloatingActionButton.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'toolbar'", Toolbar.class);
    }

    /**
     * Can be called only once: a second call throws because target is already null.
     */
    @Override
    public void unbind()
    {
        WirelessConfigDashboardView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Its own target and the ten subclass fields are cleared first, and super.unbind runs
            // last to clear the inherited fields.
            this.target = null;
            target.txtReferenceDeviceHeader = null;
            target.currentReferenceConfigLayout = null;
            target.txtNoFutureConfig = null;
            target.txtNoUserLevelChanges = null;
            target.rclrUserLevelChanges = null;
            target.futureConfigContainerLayout = null;
            target.futureConfigLayout = null;
            target.userLevelSettingsLayout = null;
            target.fabDownload = null;
            target.toolbar = null;
            super.unbind();
        }
    }
}
