/*
 * Binds ErrorStripe's six view fields by id and clears them again. The constructor looks up each
 * view in source and writes it directly into the target's package-visible fields. unbind nulls
 * them so the stripe no longer holds the views.
 */
package com.galrivio.safetyassistant.domain.presentation.errorstripe;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class ErrorStripe_ViewBinding implements Unbinder {
  private ErrorStripe target;

  public ErrorStripe_ViewBinding(ErrorStripe target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given type, so a layout
    // that does not match fails during construction instead of later in bind.
    target.content = Utils.findRequiredViewAsType(source, R.id.error_stripe_content, "field 'content'", RelativeLayout.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.error_stripe_imgIcon, "field 'imgIcon'", ImageView.class);
    target.imgChevron = Utils.findRequiredViewAsType(source, R.id.error_stripe_imgChevron, "field 'imgChevron'", ImageView.class);
    target.txtSenderReceiver = Utils.findRequiredViewAsType(source, R.id.error_stripe_txtSenderReceiver, "field 'txtSenderReceiver'", TextView.class);
    target.txtHeadline = Utils.findRequiredViewAsType(source, R.id.error_stripe_txtHeadline, "field 'txtHeadline'", TextView.class);
    target.txtTeaser = Utils.findRequiredViewAsType(source, R.id.error_stripe_txtTeaser, "field 'txtTeaser'", TextView.class);
  }

  @Override
  public void unbind() {
    ErrorStripe target = this.target;
    // The target is nulled before the fields, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any ErrorStripe method that touches these fields, such as bind or setListener,
    // would fail with a NullPointerException.
    target.content = null;
    target.imgIcon = null;
    target.imgChevron = null;
    target.txtSenderReceiver = null;
    target.txtHeadline = null;
    target.txtTeaser = null;
  }
}
