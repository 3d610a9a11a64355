/*
 * Sets each of the drawer's bound view fields from the inflated layout, and clears them again on
 * unbind. The constructor must run before the drawer touches any of these fields, and unbind can
 * succeed only once per binding.
 */
package com.galrivio.safetyassistant.domain.presentation.navigationdrawer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class NavigationDrawer_ViewBinding implements Unbinder {
  private NavigationDrawer target;

  public NavigationDrawer_ViewBinding(NavigationDrawer target, View source) {
    this.target = target;

    // Each lookup searches source by id and, for the text fields, checks the type. The quoted
    // description names the field in the error raised when a view is missing.
    target.txtVersionName = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_txtVersionName, "field 'txtVersionName'", TextView.class);
    target.txtDipSwitch = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_txtDipSwitch, "field 'txtDipSwitch'", TextView.class);
    // This id and two others use the fully qualified R class, which is the same
    // com.galrivio.dataexmachina.R that is imported above.
    target.txtDipSwitchDetem = Utils.findRequiredViewAsType(source, com.galrivio.dataexmachina.R.id.navigation_drawer_txtDipSwitchDetem, "field 'txtDipSwitchDetem'", TextView.class);
    // The separators are found without a type check because their fields are declared as plain
    // View.
    target.separatorViewConfigurationCloning = Utils.findRequiredView(source, com.galrivio.dataexmachina.R.id.navigation_drawer_separatorViewConfigurationCloning, "field 'separatorViewConfigurationCloning'");
    target.txtConfiguration = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_txtConfiguration, "field 'txtConfiguration'", TextView.class);
    target.txtPasswordStore = Utils.findRequiredViewAsType(source, com.galrivio.dataexmachina.R.id.navigation_drawer_txtPasswordStore, "field 'txtPasswordStore'", TextView.class);
    target.txtLegalInformation = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_txtLegalInformation, "field 'txtLegalInformation'", TextView.class);
    target.txtPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_txtPrivacyPolicy, "field 'txtPrivacyPolicy'", TextView.class);
    target.txtDevelopTools = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_txtDevelopTools, "field 'txtDevelopTools'", TextView.class);
    target.separatorViewDevelopTools = Utils.findRequiredView(source, R.id.navigation_drawer_separatorViewDevelopTools, "field 'separatorViewDevelopTools'");
    target.txtHomepage = Utils.findRequiredViewAsType(source, R.id.navigation_drawer_txtHomepage, "field 'txtHomepage'", TextView.class);
  }

  @Override
  public void unbind() {
    NavigationDrawer target = this.target;
    // target is cleared first, so a second unbind call fails here instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the drawer's update methods would dereference null fields, so none of them may
    // run once the binding is cleared.
    target.txtVersionName = null;
    target.txtDipSwitch = null;
    target.txtDipSwitchDetem = null;
    target.separatorViewConfigurationCloning = null;
    target.txtConfiguration = null;
    target.txtPasswordStore = null;
    target.txtLegalInformation = null;
    target.txtPrivacyPolicy = null;
    target.txtDevelopTools = null;
    target.separatorViewDevelopTools = null;
    target.txtHomepage = null;
  }
}
