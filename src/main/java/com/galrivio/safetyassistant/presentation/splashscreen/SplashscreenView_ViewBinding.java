/*
 * Adds the splash screen's content layout to the bindings made by the base view binding, and
 * requires it to be a RelativeLayout. Unbind clears this field first and then lets the base class
 * clear its own fields.
 */
package com.galrivio.safetyassistant.presentation.splashscreen;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class SplashscreenView_ViewBinding extends BaseView_ViewBinding {
  private SplashscreenView target;

  public SplashscreenView_ViewBinding(SplashscreenView target, View source) {
    super(target, source);

    this.target = target;

    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.splashscreen_content, "field 'layoutContent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SplashscreenView target = this.target;
    // Throws if unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutContent = null;

    // The base bindings are released only after this class's field is cleared.
    super.unbind();
  }
}
