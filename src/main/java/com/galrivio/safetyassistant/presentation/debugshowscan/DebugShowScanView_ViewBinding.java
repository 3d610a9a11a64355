/*
 * Connects each annotated view field of DebugShowScanView to the view with the matching id in the
 * source layout, and clears them all again on unbind. Each lookup fails if the id is missing or
 * the view has another type, and the quoted field name appears in that error. The constructor must
 * run before the activity uses any bound field; unbind works once, and a second call throws
 * because the stored target is already null.
 */
package com.galrivio.safetyassistant.presentation.debugshowscan;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class DebugShowScanView_ViewBinding extends BaseView_ViewBinding {
  /**
   * Kept so unbind can clear the same instance's fields; null means the bindings were already
   * cleared.
   */
  private DebugShowScanView target;

  public DebugShowScanView_ViewBinding(DebugShowScanView target, View source) {
    // The superclass binds the fields declared by BaseView first.
    super(target, source);

    this.target = target;

    target.tblGeneralInformation = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_tblGeneralInformation, "field 'tblGeneralInformation'", TableLayout.class);
    target.txtVersion = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_txtProtocolVersion, "field 'txtVersion'", TextView.class);
    target.txtPoweredDevice = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_txtPoweredDevice, "field 'txtPoweredDevice'", TextView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_txtName, "field 'txtName'", TextView.class);
    target.txtCreatedAt = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_txtCreatedAt, "field 'txtCreatedAt'", TextView.class);
    target.rclrSopasContent = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_rclrSopasContent, "field 'rclrSopasContent'", RecyclerView.class);
    target.imgPhotos = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_imgPhotos, "field 'imgPhotos'", ImageView.class);
    target.imgChevronDoubleUp = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_imgChevronDoubleUp, "field 'imgChevronDoubleUp'", ImageView.class);
    target.imgChevronUp = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_imgChevronUp, "field 'imgChevronUp'", ImageView.class);
    target.imgChevronDoubleDown = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_imgChevronDoubleDown, "field 'imgChevronDoubleDown'", ImageView.class);
    target.imgChevronDown = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_imgChevronDown, "field 'imgChevronDown'", ImageView.class);
    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_search, "field 'txtSearch'", TextView.class);
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_search_button, "field 'btnSearch'", ImageButton.class);
    target.lstFilter = Utils.findRequiredViewAsType(source, R.id.debug_show_scan_search_filter, "field 'lstFilter'", Spinner.class);
  }

  @Override
  public void unbind() {
    DebugShowScanView target = this.target;
    // Guards against a second unbind on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tblGeneralInformation = null;
    target.txtVersion = null;
    target.txtPoweredDevice = null;
    target.txtName = null;
    target.txtCreatedAt = null;
    target.rclrSopasContent = null;
    target.imgPhotos = null;
    target.imgChevronDoubleUp = null;
    target.imgChevronUp = null;
    target.imgChevronDoubleDown = null;
    target.imgChevronDown = null;
    target.txtSearch = null;
    target.btnSearch = null;
    target.lstFilter = null;

    // Subclass fields are cleared before the superclass clears its own, the reverse of the binding
    // order.
    super.unbind();
  }
}
