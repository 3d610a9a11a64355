/*
 * Connects the fragment's six view fields to views found in an inflated layout and later detaches
 * them. This class writes the fields directly, so they must not be private. It also holds the
 * fragment only as long as the binding is live.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

/**
 * Assigns each view field from its layout id. unbind() clears them and may run only once.
 */
public class DipSwitchPreviewFragmentView_ViewBinding implements Unbinder
{
    /**
     * Set in the constructor and nulled by unbind; a null value is what marks the binding as
     * cleared.
     */
    private DipSwitchPreviewFragmentView target;

    public DipSwitchPreviewFragmentView_ViewBinding(DipSwitchPreviewFragmentView target, View source)
    {
        this.target = target;

        // Each lookup throws if its id is absent or the view has a different type, so the bound
        // layout must hold all six ids with these view classes.
        target.classicOnlyPreviewImg = Utils.findRequiredViewAsType(source, R.id.dipswitch_overview_classic_preview, "field 'classicOnlyPreviewImg'", ImageView.class);
        target.largePreviewImg = Utils.findRequiredViewAsType(source, R.id.dipswitch_overview_preview, "field 'largePreviewImg'", ImageView.class);
        target.smallPreviewImg = Utils.findRequiredViewAsType(source, R.id.dipswitch_overview_preview2, "field 'smallPreviewImg'", ImageView.class);
        target.rclrContent = Utils.findRequiredViewAsType(source, R.id.dipswitch_overview_rclrMenu, "field 'rclrContent'", RecyclerView.class);
        target.llErrorContainer = Utils.findRequiredViewAsType(source, R.id.dipswitch_overview_llErrorContainer, "field 'llErrorContainer'", LinearLayout.class);
        target.llSubtitleStripeContainer = Utils.findRequiredViewAsType(source, R.id.dipswitch_overview_llSubtitleStripeContainer, "field 'llSubtitleStripeContainer'", LinearLayout.class);
    }

    @Override
    public void unbind()
    {
        DipSwitchPreviewFragmentView target = this.target;
        if(target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is dropped before the fields are cleared, so a second unbind throws above
        // instead of clearing again.
        this.target = null;

        // From here on the fragment's view fields are null until a new binding is built.
        target.classicOnlyPreviewImg = null;
        target.largePreviewImg = null;
        target.smallPreviewImg = null;
        target.rclrContent = null;
        target.llErrorContainer = null;
        target.llSubtitleStripeContainer = null;

    }
}
