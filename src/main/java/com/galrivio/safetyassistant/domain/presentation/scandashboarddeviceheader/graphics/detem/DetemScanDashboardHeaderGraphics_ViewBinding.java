/*
 * Connects each bound ImageView field of DetemScanDashboardHeaderGraphics to its view in the
 * inflated layout, and later clears those references. The constructor looks up every id under
 * source and assigns the result straight to the target's package-visible field. unbind sets the
 * same fields back to null and may be called only once. Both methods cover the same twelve fields,
 * so adding a @BindView field means changing both.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.graphics.detem;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class DetemScanDashboardHeaderGraphics_ViewBinding implements Unbinder {
  /**
   * This is held until unbind; null afterwards marks the bindings as already cleared.
   */
  private DetemScanDashboardHeaderGraphics target;

  public DetemScanDashboardHeaderGraphics_ViewBinding(DetemScanDashboardHeaderGraphics target,
      View source) {
    this.target = target;

    // Each lookup requires the view to exist and to be an ImageView. The quoted text names the
    // field in the error raised otherwise.
    target.imgTopIndicator = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgTopIndicatorColor, "field 'imgTopIndicator'", ImageView.class);
    target.imgReceiver = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgReceiver, "field 'imgReceiver'", ImageView.class);
    target.imgActive = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detem_imgActive, "field 'imgActive'", ImageView.class);
    // imgLightBeam1 is taken from the light-grid id, not from a beam-1 id.
    target.imgLightBeam1 = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgLightGrid, "field 'imgLightBeam1'", ImageView.class);
    target.imgLightBeam2 = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detem_imgLightBeam2, "field 'imgLightBeam2'", ImageView.class);
    target.imgLightBeam3 = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detem_imgLightBeam3, "field 'imgLightBeam3'", ImageView.class);
    target.imgLightBeam4 = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detem_imgLightBeam4, "field 'imgLightBeam4'", ImageView.class);
    target.imgSender = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgSender, "field 'imgSender'", ImageView.class);
    target.imgReceiverStatus = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgReceiverStatusIcon, "field 'imgReceiverStatus'", ImageView.class);
    target.imgSenderStatus = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgSenderStatusIcon, "field 'imgSenderStatus'", ImageView.class);
    target.imgMutingArmsActive = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgMutingArmsActive, "field 'imgMutingArmsActive'", ImageView.class);
    target.imgMutingArmsPassive = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgMutingArmsPassive, "field 'imgMutingArmsPassive'", ImageView.class);
  }

  @Override
  public void unbind() {
    DetemScanDashboardHeaderGraphics target = this.target;
    // A second unbind fails with IllegalStateException instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so after this call the
    // binding no longer holds the view.
    this.target = null;

    target.imgTopIndicator = null;
    target.imgReceiver = null;
    target.imgActive = null;
    target.imgLightBeam1 = null;
    target.imgLightBeam2 = null;
    target.imgLightBeam3 = null;
    target.imgLightBeam4 = null;
    target.imgSender = null;
    target.imgReceiverStatus = null;
    target.imgSenderStatus = null;
    target.imgMutingArmsActive = null;
    target.imgMutingArmsPassive = null;
  }
}
