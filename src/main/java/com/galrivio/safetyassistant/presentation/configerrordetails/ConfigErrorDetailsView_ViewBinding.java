/*
 * Links ConfigErrorDetailsView's error stripe and troubleshooting label to views found by id in a
 * source view, and sets them back to null in unbind. The constructor sets the target that unbind
 * later clears, so unbind works once per binding.
 */
package com.galrivio.safetyassistant.presentation.configerrordetails;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripe;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class ConfigErrorDetailsView_ViewBinding extends BaseView_ViewBinding {
    private ConfigErrorDetailsView target;

    public ConfigErrorDetailsView_ViewBinding(ConfigErrorDetailsView target, View source) {
        // The superclass binding runs first, so its fields are set before this class's own.
        super(target, source);

        this.target = target;

        // Each lookup is required and typed, so the layout must hold both ids with matching view
        // types.
        target.errorStripe = Utils.findRequiredViewAsType(source, R.id.error_details_errorStripe, "field 'errorStripe'", ErrorStripe.class);
        target.txtTroubleshooting = Utils.findRequiredViewAsType(source, R.id.error_details_txtTroubleshooting, "field 'txtTroubleshooting'", TextView.class);
    }

    @Override
    public void unbind() {
        ConfigErrorDetailsView target = this.target;
        // The target is cleared before the fields, so a second unbind throws instead of silently
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.errorStripe = null;
        target.txtTroubleshooting = null;

        super.unbind();
    }
}
