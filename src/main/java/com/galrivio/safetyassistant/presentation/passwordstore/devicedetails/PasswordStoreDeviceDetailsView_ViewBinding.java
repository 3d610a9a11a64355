/*
 * Binds the list, the password button and the toolbar of PasswordStoreDeviceDetailsView to their
 * views once the base class binding has run, and clears them again on unbind.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.devicedetails;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView_ViewBinding;

public class PasswordStoreDeviceDetailsView_ViewBinding extends BaseCloningView_ViewBinding {
  private PasswordStoreDeviceDetailsView target;

  /**
   * Each lookup fails if the id is missing or the view has another type, so the layout must
   * contain all three views.
   */
  public PasswordStoreDeviceDetailsView_ViewBinding(PasswordStoreDeviceDetailsView target,
      View source) {
    super(target, source);

    this.target = target;

    target.rclrUserLevels = Utils.findRequiredViewAsType(source, R.id.password_store_device_details_rclrUserLevels, "field 'rclrUserLevels'", RecyclerView.class);
    target.fabEnterPassword = Utils.findRequiredViewAsType(source, R.id.password_store_device_details_fabEnterPassword, "field 'fabEnterPassword'", FloatingActionButton.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    PasswordStoreDeviceDetailsView target = this.target;
    // A second unbind throws. The subclass fields are nulled before the base class clears its own.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rclrUserLevels = null;
    target.fabEnterPassword = null;
    target.toolbar = null;

    super.unbind();
  }
}
