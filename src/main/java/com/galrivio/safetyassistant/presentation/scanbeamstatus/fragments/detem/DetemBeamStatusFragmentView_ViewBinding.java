/*
 * Connects DetemBeamStatusFragmentView to its inflated layout. The constructor finds each of the
 * fourteen views by id in the given root and assigns it to the matching package-private field of
 * the fragment, and unbind sets them all back to null. The fragment's view fields are therefore
 * usable only between construction of this binding and the unbind call. Each lookup throws if the
 * id is absent or the view has a different type, and the quoted field name appears in the message.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.detem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class DetemBeamStatusFragmentView_ViewBinding implements Unbinder
{
    /**
     * Kept only until unbind; a null value marks the binding as already released.
     */
    private DetemBeamStatusFragmentView target;

    public DetemBeamStatusFragmentView_ViewBinding(DetemBeamStatusFragmentView target, View source)
    {
        this.target = target;

        // The lookups fail fast. A layout that lacks any of these ids makes this constructor
        // throw, instead of leaving a null field to be hit later in showDescription.
        target.beamGroup2 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_2beamGroup, "field 'beamGroup2'",
                Group.class);
        target.imgBeam1of2 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_imgBeam1of2, "field 'imgBeam1of2'",
                ImageView.class);
        target.txtBeam1of2 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_txtBeam1of2, "field 'txtBeam1of2'",
                TextView.class);
        target.imgBeam2of2 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_imgBeam2of2, "field 'imgBeam2of2'",
                ImageView.class);
        target.txtBeam2of2 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_txtBeam2of2, "field 'txtBeam2of2'",
                TextView.class);
        target.beamGroup4 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_4beamGroup, "field 'beamGroup4'",
                Group.class);
        target.imgBeam1of4 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_imgBeam1of4, "field 'imgBeam1of4'",
                ImageView.class);
        target.txtBeam1of4 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_txtBeam1of4, "field 'txtBeam1of4'",
                TextView.class);
        target.imgBeam2of4 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_imgBeam2of4, "field 'imgBeam2of4'",
                ImageView.class);
        target.txtBeam2of4 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_txtBeam2of4, "field 'txtBeam2of4'",
                TextView.class);
        target.imgBeam3of4 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_imgBeam3of4, "field 'imgBeam3of4'",
                ImageView.class);
        target.txtBeam3of4 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_txtBeam3of4, "field 'txtBeam3of4'",
                TextView.class);
        target.imgBeam4of4 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_imgBeam4of4, "field 'imgBeam4of4'",
                ImageView.class);
        target.txtBeam4of4 = Utils.findRequiredViewAsType(source, R.id.detem_beam_status_txtBeam4of4, "field 'txtBeam4of4'",
                TextView.class);
    }

    @Override
    public void unbind()
    {
        // The target is copied and the field cleared before the views are nulled, so a second
        // unbind finds null and throws IllegalStateException instead of running again.
        DetemBeamStatusFragmentView target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Dropping these references lets the old view hierarchy be garbage-collected while the
        // fragment object lives on; any later access to these fields sees null.
        target.beamGroup2 = null;
        target.imgBeam1of2 = null;
        target.txtBeam1of2 = null;
        target.imgBeam2of2 = null;
        target.txtBeam2of2 = null;
        target.beamGroup4 = null;
        target.imgBeam1of4 = null;
        target.txtBeam1of4 = null;
        target.imgBeam2of4 = null;
        target.txtBeam2of4 = null;
        target.imgBeam3of4 = null;
        target.txtBeam3of4 = null;
        target.imgBeam4of4 = null;
        target.txtBeam4of4 = null;
    }
}
