/*
 * Connects each bound field of DeviceNotificationDetailsView to the view that has the matching id
 * in the source hierarchy, and clears those fields again on unbind. The constructor lets the base
 * binding run first, then looks up the error stripe, the timestamp, power-up, error code and
 * troubleshooting views, both dividers and the four info views. unbind does the same in reverse.
 * It drops its own target reference, nulls every field, then hands off to the base class. A second
 * unbind is refused with an exception.
 */
package com.galrivio.safetyassistant.presentation.devicenotificationdetails;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripe;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class DeviceNotificationDetailsView_ViewBinding extends BaseView_ViewBinding {
    /**
     * Holds the activity being bound. A null value means unbind has already run.
     */
    private DeviceNotificationDetailsView target;

    public DeviceNotificationDetailsView_ViewBinding(DeviceNotificationDetailsView target, View source) {
        // The base binding is set up before this class's fields, so the inherited bindings exist
        // when these are added.
        super(target, source);
        this.target = target;

        // findRequiredViewAsType fails with an exception whose message names the field if the id
        // is missing or the view is not of the given class, so a layout change surfaces as soon as
        // the screen binds.
        target.errorStripe = Utils.findRequiredViewAsType(source, R.id.error_details_errorStripe, "field 'errorStripe'", ErrorStripe.class);

        target.rlTimestampContainer = Utils.findRequiredViewAsType(source, R.id.error_details_rlTimestampContainer, "field 'rlTimestampContainer'", RelativeLayout.class);
        target.txtTimestamp = Utils.findRequiredViewAsType(source, R.id.error_details_txtTimestamp, "field 'txtTimestamp'", TextView.class);

        target.rlPowerUpContainer = Utils.findRequiredViewAsType(source, R.id.error_details_rlPowerUpContainer, "field 'rlPowerUpContainer'", RelativeLayout.class);
        target.txtPowerUpCount = Utils.findRequiredViewAsType(source, R.id.error_details_txtPowerUpCount, "field 'txtPowerUpCount'", TextView.class);

        target.rlErrorCode = Utils.findRequiredViewAsType(source, R.id.error_details_rlErrorCode, "field 'rlErrorCode'", RelativeLayout.class);
        target.txtErrorCode = Utils.findRequiredViewAsType(source, R.id.error_details_txtErrorCode, "field 'txtErrorCode'", TextView.class);

        target.txtTroubleshooting = Utils.findRequiredViewAsType(source, R.id.error_details_txtTroubleshooting, "field 'txtTroubleshooting'", TextView.class);

        // The dividers are plain View fields, so they are looked up without a type check.
        target.viewDivider = Utils.findRequiredView(source, R.id.error_details_viewDivider, "field 'viewDivider'");
        target.viewDividerInfo = Utils.findRequiredView(source, R.id.error_details_viewDividerInfo, "field 'viewDividerInfo'");

        target.rlInfoContent = Utils.findRequiredViewAsType(source, R.id.error_details_rlInfoContent, "field 'rlInfoContent'", RelativeLayout.class);
        target.txtInfo1Content = Utils.findRequiredViewAsType(source, R.id.error_details_txtInfo1Content, "field 'txtInfo1Content'", TextView.class);
        target.txtInfo2Content = Utils.findRequiredViewAsType(source, R.id.error_details_txtInfo2Content, "field 'txtInfo2Content'", TextView.class);
        target.txtInfo3Content = Utils.findRequiredViewAsType(source, R.id.error_details_txtInfo3Content, "field 'txtInfo3Content'", TextView.class);
        target.txtInfo4Content = Utils.findRequiredViewAsType(source, R.id.error_details_txtInfo4Content, "field 'txtInfo4Content'", TextView.class);
    }

    @Override
    public void unbind() {
        DeviceNotificationDetailsView target = this.target;
        // Reading the target into a local before clearing it keeps the remaining lines working
        // after this.target is set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first means any later unbind call hits the check above and
        // throws.
        this.target = null;

        target.errorStripe = null;

        target.rlTimestampContainer = null;
        target.txtTimestamp = null;

        target.rlPowerUpContainer = null;
        target.txtPowerUpCount = null;

        target.rlErrorCode = null;
        target.txtErrorCode = null;

        target.txtTroubleshooting = null;

        target.viewDivider = null;
        target.viewDividerInfo = null;

        target.rlInfoContent = null;
        target.txtInfo1Content = null;
        target.txtInfo2Content = null;
        target.txtInfo3Content = null;
        target.txtInfo4Content = null;

        // Base bindings are released last, the reverse of the constructor, which set them up
        // first.
        super.unbind();
    }
}
