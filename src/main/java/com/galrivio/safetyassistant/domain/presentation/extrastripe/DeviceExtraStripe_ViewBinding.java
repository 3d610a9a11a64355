/*
 * Connects a DeviceExtraStripe's view fields to the children of its inflated layout, and can
 * disconnect them again.
 */
package com.galrivio.safetyassistant.domain.presentation.extrastripe;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class DeviceExtraStripe_ViewBinding implements Unbinder {
  private DeviceExtraStripe target;

  public DeviceExtraStripe_ViewBinding(DeviceExtraStripe target, View source) {
    this.target = target;

    // Each lookup finds the child in source by id and checks its type. The quoted description
    // names the field in the error raised when the view is missing or has another type.
    target.content = Utils.findRequiredViewAsType(source, R.id.extra_stripe_content, "field 'content'", RelativeLayout.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.extra_stripe_imgIcon, "field 'imgIcon'", ImageView.class);
    target.imgChevron = Utils.findRequiredViewAsType(source, R.id.extra_stripe_imgChevron, "field 'imgChevron'", ImageView.class);
    target.txtHeadline = Utils.findRequiredViewAsType(source, R.id.extra_stripe_txtHeadline, "field 'txtHeadline'", TextView.class);
    target.txtTeaser = Utils.findRequiredViewAsType(source, R.id.extra_stripe_txtTeaser, "field 'txtTeaser'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceExtraStripe target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind call fail at the check above instead
    // of running again.
    this.target = null;

    target.content = null;
    target.imgIcon = null;
    target.imgChevron = null;
    target.txtHeadline = null;
    target.txtTeaser = null;
  }
}
