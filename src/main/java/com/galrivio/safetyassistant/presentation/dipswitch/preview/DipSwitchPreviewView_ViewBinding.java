/*
 * Binds fullPreviewImg on top of the base class bindings, which the super constructor sets up
 * first. unbind clears this field and then the base ones.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.preview;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class DipSwitchPreviewView_ViewBinding extends BaseView_ViewBinding {
    private DipSwitchPreviewView target;

    public DipSwitchPreviewView_ViewBinding(DipSwitchPreviewView target, View source) {
        super(target, source);
        this.target = target;

        // Throws during construction if the layout lacks this id or the view is not an ImageView.
        target.fullPreviewImg = Utils.findRequiredViewAsType(source, R.id.dipswitch_overview_zoom_preview, "field 'fullPreviewImg'", ImageView.class);
    }

    @Override
    public void unbind() {
        DipSwitchPreviewView target = this.target;
        // A null target means unbind already ran for this binding.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The own field is cleared before the base bindings. A second call throws before
            // reaching super.unbind().
            this.target = null;
            target.fullPreviewImg = null;
            super.unbind();
        }
    }
}
