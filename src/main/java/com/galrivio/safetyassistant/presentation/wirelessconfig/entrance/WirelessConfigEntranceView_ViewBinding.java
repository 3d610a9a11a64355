/*
 * Binds the entrance view's four annotated fields to their views in the layout and clears them
 * again on unbind. The base binding runs first, so the inherited fields are set before these. On
 * unbind it runs last, after this class has dropped its own references.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.entrance;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView_ViewBinding;

public class WirelessConfigEntranceView_ViewBinding extends BaseCloningView_ViewBinding {
  private WirelessConfigEntranceView target;

  public WirelessConfigEntranceView_ViewBinding(WirelessConfigEntranceView target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so a layout that no
    // longer matches fails as soon as the screen is bound.
    target.txtHeader = Utils.findRequiredViewAsType(source, R.id.wireless_config_entrance_txtHeader, "field 'txtHeader'", TextView.class);
    target.btnConnect = Utils.findRequiredViewAsType(source, R.id.wireless_config_entrance_btnConnect, "field 'btnConnect'", Button.class);
    target.btnSkip = Utils.findRequiredViewAsType(source, R.id.wireless_config_entrance_btnSkip, "field 'btnSkip'", Button.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    WirelessConfigEntranceView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtHeader = null;
    target.btnConnect = null;
    target.btnSkip = null;
    target.toolbar = null;

    super.unbind();
  }
}
