/*
 * Assigns the configuration-check dashboard's BindView fields from the inflated layout and
 * releases them on unbind, while the base binding class handles the fields inherited from
 * BaseView. The constructor must run before the view uses any of these fields, and unbind may be
 * called only once.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationcheck;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class ConfigurationCheckDashboardView_ViewBinding extends BaseView_ViewBinding {

  private ConfigurationCheckDashboardView target;

  public ConfigurationCheckDashboardView_ViewBinding(
      ConfigurationCheckDashboardView target, View source) {
    // The base bindings are set up first, then this class's fields.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException that includes the quoted field
    // description if the id is missing from the layout, and casts the found view to the given
    // class.
    target.btnStartStopApplication = Utils.findRequiredViewAsType(source,
        R.id.start_application_btnStartStop, "field 'btnStartStopApplication'",
        MaterialButton.class);

    target.btnCancel = Utils.findRequiredViewAsType(source,
        R.id.start_application_btnCancel,
        "field 'btnCancel'", MaterialButton.class);

    target.lCurrentConfig = Utils.findRequiredViewAsType(source,
        R.id.start_application_clCurrentConfiguration, "field 'lCurrentConfig'",
        ConstraintLayout.class);

    target.lClonedConfig = Utils.findRequiredViewAsType(source,
        R.id.start_application_clClonedConfiguration, "field 'lClonedConfig'",
        ConstraintLayout.class);

    target.txtIntendedConfigurationHeader = Utils.findRequiredViewAsType(source,
        R.id.start_application_txtClonedConfig, "field 'txtIntendedConfigurationHeader'",
        TextView.class);

    target.txtConfigurationsMatchInfo = Utils.findRequiredViewAsType(source,
        R.id.start_application_txtInfo, "field 'txtConfigurationsMatchInfo'",
        TextView.class);

    target.txtApplicationState = Utils.findRequiredViewAsType(source,
        R.id.start_application_txtApplicationStateLabel, "field 'txtApplicationState'",
        TextView.class);

    target.toolbar = Utils.findRequiredViewAsType(source,
        R.id.app_toolbar, "field 'toolbar'",
        Toolbar.class);
  }

  @Override
  public void unbind() {
    ConfigurationCheckDashboardView target = this.target;
    if (target == null) {
      // A second unbind finds the target already cleared and throws.
      throw new IllegalStateException("Bindings already cleared.");
    }


    // The target is cleared before its fields, so a repeated call is detected even if the later
    // steps fail.
    this.target = null;

    target.btnStartStopApplication = null;
    target.btnCancel = null;
    target.lCurrentConfig = null;
    target.lClonedConfig = null;
    target.txtIntendedConfigurationHeader = null;
    target.txtConfigurationsMatchInfo = null;
    target.txtApplicationState = null;
    target.toolbar = null;

    // The base class releases its inherited fields after this class's own fields are nulled.
    super.unbind();
  }
}
