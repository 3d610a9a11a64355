/*
 * Assigns the selection dashboard's BindView fields from the inflated layout and releases them on
 * unbind; the BaseCloningView binding class handles the inherited fields. unbind may be called
 * only once.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationselection;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView_ViewBinding;

public class ConfigurationSelectionDashboardView_ViewBinding extends BaseCloningView_ViewBinding {

  private ConfigurationSelectionDashboardView target;

  public ConfigurationSelectionDashboardView_ViewBinding(
      ConfigurationSelectionDashboardView target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws an IllegalStateException that names the field if its id is missing from
    // the layout, and casts the found view to the given class.
    target.rclrConfigurations = Utils.findRequiredViewAsType(source,
        R.id.cloning_dashboard_rclrConfigurations, "field 'rclrConfigurations'",
        RecyclerView.class);

    target.txtNoConfigurationsAvailable = Utils.findRequiredViewAsType(source,
        R.id.cloning_dashboard_txtNoConfigurationsAvailable, "field 'txtNoConfigurationsAvailable'",
        TextView.class);

    target.fabRead = Utils.findRequiredViewAsType(source,
        R.id.cloning_dashboard_fabRead, "field 'fabRead'",
        FloatingActionButton.class);

    target.toolbar = Utils.findRequiredViewAsType(source,
        R.id.app_toolbar, "field 'toolbar'",
        Toolbar.class);
  }

  @Override
  public void unbind() {
    ConfigurationSelectionDashboardView target = this.target;
    if (target == null) {
      // A repeated unbind finds the target already cleared and throws.
      throw new IllegalStateException("Bindings already cleared.");
    }


    // The target is cleared first, then each field, so the activity stops holding the views.
    this.target = null;

    target.rclrConfigurations = null;
    target.txtNoConfigurationsAvailable = null;
    target.fabRead = null;
    target.toolbar = null;

    // The inherited bindings are released last.
    super.unbind();
  }
}
