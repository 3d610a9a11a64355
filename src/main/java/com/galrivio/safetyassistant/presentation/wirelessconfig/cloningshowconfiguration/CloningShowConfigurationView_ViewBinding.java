/*
 * Connects CloningShowConfigurationView's write button to its view in the layout, after the base
 * class has bound its own views. unbind reverses the binding and may run only once.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.cloningshowconfiguration;

import android.view.View;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView_ViewBinding;

public class CloningShowConfigurationView_ViewBinding extends BaseCloningView_ViewBinding {
    private CloningShowConfigurationView target;

    public CloningShowConfigurationView_ViewBinding(CloningShowConfigurationView target, View source) {
        super(target, source);

        this.target = target;

        // Throws if the layout has no view with this ID or if the view is of another type. The
        // quoted text names the field in that error.
        target.fabWriteConfiguration = Utils.findRequiredViewAsType(source, R.id.cloning_show_configuration_fabWriteConfiguration, "field 'fabWriteConfiguration'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        CloningShowConfigurationView target = this.target;
        // A second unbind fails because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // This class's field is cleared before the base class clears its own.
        target.fabWriteConfiguration = null;

        super.unbind();
    }
}
