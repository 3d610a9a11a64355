/*
 * Binds the fragment's list and extra-stripe container to their views in the inflated layout, and
 * implements Unbinder so the fragment can drop those references later.
 */
package com.galrivio.safetyassistant.presentation.infoblock.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeContainer;

public class InfoBlockFragmentView_ViewBinding implements Unbinder
{
    private InfoBlockFragmentView target;

    public InfoBlockFragmentView_ViewBinding(InfoBlockFragmentView target, View source)
    {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view has the wrong type,
        // so the fields are never silently left null after binding.
        target.rclrContent = Utils.findRequiredViewAsType(source, R.id.listitem_infoblock_fragment_rclrContent, "field 'rclrContent'", RecyclerView.class);
        target.deviceExtraStripeContainer = Utils.findRequiredViewAsType(source, R.id.listitem_infoblock_fragment_llExtraContainer, "field 'deviceExtraStripeContainer'", DeviceExtraStripeContainer.class);
    }

    @Override
    public void unbind()
    {
        InfoBlockFragmentView target = this.target;
        // Unbinding twice fails because the first call sets target to null.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the fields drops the fragment's references to the views, so they can be
        // collected while the fragment instance lives on.
        target.rclrContent = null;
        target.deviceExtraStripeContainer = null;
    }
}
