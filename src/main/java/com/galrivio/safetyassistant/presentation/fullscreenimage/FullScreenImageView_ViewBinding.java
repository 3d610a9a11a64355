/*
 * Binds the full-screen image view on top of the bindings made by the BaseView_ViewBinding
 * superclass, and clears both on unbind.
 */
package com.galrivio.safetyassistant.presentation.fullscreenimage;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class FullScreenImageView_ViewBinding extends BaseView_ViewBinding
{
    private FullScreenImageView target;


    public FullScreenImageView_ViewBinding(FullScreenImageView target, View view)
    {
        super(target, view);

        this.target = target;

        // findRequiredViewAsType throws if the layout has no view with this id or the view is not
        // an ImageView, so a layout mismatch fails at bind time.
        target.imgContent = Utils.findRequiredViewAsType(view, R.id.full_screen_image_imgContent, "field 'imgContent'", ImageView.class);
    }

    @Override
    public void unbind()
    {
        FullScreenImageView target = this.target;
        // A second unbind call is rejected because target is set to null on the first call.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // This class's own field is cleared before the superclass clears its bindings.
        target.imgContent = null;

        super.unbind();
    }
}
