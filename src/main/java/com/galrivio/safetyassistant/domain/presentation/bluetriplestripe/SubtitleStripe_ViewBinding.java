/*
 * Binds SubtitleStripe's three view fields by id and clears them again. The constructor looks up
 * each view in source and assigns it straight into the target's package-visible fields. unbind
 * drops the references so the views can be released.
 */
package com.galrivio.safetyassistant.domain.presentation.bluetriplestripe;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class SubtitleStripe_ViewBinding implements Unbinder {
  private SubtitleStripe target;

  public SubtitleStripe_ViewBinding(SubtitleStripe target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view has a different type, so a
    // layout mismatch fails at bind time.
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.blue_triple_stripe_imgIcon, "field 'imgIcon'", ImageView.class);
    target.txtLabel = Utils.findRequiredViewAsType(source, R.id.blue_triple_stripe_txtLabel, "field 'txtLabel'", TextView.class);
    target.txtValue = Utils.findRequiredViewAsType(source, R.id.blue_triple_stripe_txtValue, "field 'txtValue'", TextView.class);
  }

  @Override
  public void unbind() {
    SubtitleStripe target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgIcon = null;
    target.txtLabel = null;
    target.txtValue = null;
  }
}
