/*
 * Binds the options group and the two preview images of DipSwitchSelectionView from its layout,
 * and clears them again on unbind, on top of what the base binding handles.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.selection;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class DipSwitchSelectionView_ViewBinding extends BaseView_ViewBinding {
    private DipSwitchSelectionView target;

    /**
     * super runs first so the base fields are bound before these. Each lookup throws if the id is
     * missing or the view has another type.
     */
    public DipSwitchSelectionView_ViewBinding(DipSwitchSelectionView target, View source) {
        super(target, source);

        this.target = target;

        target.options = Utils.findRequiredViewAsType(source, R.id.dipswitch_selection_options, "field 'options'", RadioGroup.class);
        target.largePreviewImg = Utils.findRequiredViewAsType(source, R.id.dipswitch_selection_previewLarge, "field 'largePreviewImg'",
                ImageView.class);
        target.smallPreviewImg = Utils.findRequiredViewAsType(source, R.id.dipswitch_selection_previewSmall, "field 'smallPreviewImg'",
                ImageView.class);
    }

    @Override
    public void unbind() {
        DipSwitchSelectionView target = this.target;
        // target is nulled by the first unbind, so a second unbind throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // These fields are cleared before super.unbind, the reverse of the order used when
        // binding.
        target.options = null;
        target.largePreviewImg = null;
        target.smallPreviewImg = null;

        super.unbind();
    }
}
