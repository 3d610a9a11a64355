/*
 * Assigns the ten annotated views of ScangridBeamStatusFragmentView from its inflated layout,
 * including the FieldView preview and the zoom button, and clears them again in unbind. Each
 * lookup throws if its id is missing or the view has a different type, and the field name appears
 * in the message. The fragment's view fields are set only between construction and unbind; after
 * that, showDescription or fillBeamList would reach null views.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.scangrid;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.FieldView;

public class ScangridBeamStatusFragmentView_ViewBinding implements Unbinder
{
    private ScangridBeamStatusFragmentView target;

    public ScangridBeamStatusFragmentView_ViewBinding(ScangridBeamStatusFragmentView target,
                                                      View source)
    {
        this.target = target;

        // The preview is looked up as FieldView, so the layout must declare that custom view at
        // this id.
        target.viewBeamPreview = Utils.findRequiredViewAsType(source, R.id.beampreviewview, "field 'viewBeamPreview'",
                FieldView.class);
        target.btnZoomToFit = Utils.findRequiredViewAsType(source, R.id.btnZoomToFit, "field 'btnZoomToFit'",
                Button.class);
        target.txtCurrentFieldSet = Utils.findRequiredViewAsType(source, R.id.scangrid_beam_status_txtCurrentFieldSet,
                "field 'txtCurrentFieldSet'", TextView.class);
        target.txtProtectiveField = Utils.findRequiredViewAsType(source, R.id.scangrid_beam_status_txtProtectiveField,
                "field 'txtProtectiveField'", TextView.class);
        target.txtWarningField = Utils.findRequiredViewAsType(source, R.id.scangrid_beam_status_txtWarningField,
                "field 'txtWarningField'", TextView.class);
        target.llInputPinList = Utils.findRequiredViewAsType(source,
                R.id.scangrid_beam_status_llInputPinListContainer,
                "field 'llInputPinList'", LinearLayout.class);
        target.txtNoInputActive = Utils.findRequiredViewAsType(source, R.id.scangrid_beam_status_txtNoInputActive,
                "field 'txtNoInputActive'", TextView.class);
        target.txtOSSD = Utils.findRequiredViewAsType(source, R.id.scangrid_beam_status_txtOSSD, "field 'txtOSSD'",
                TextView.class);
        target.txtWarningOutput = Utils.findRequiredViewAsType(source, R.id.scangrid_beam_status_txtWarningOutput,
                "field 'txtWarningOutput'", TextView.class);
        target.tlBeamList = Utils.findRequiredViewAsType(source, R.id.scangrid_beam_status_tlBeamList, "field 'tlBeamList'",
                TableLayout.class);
    }

    @Override
    public void unbind()
    {
        // Clearing target before the fields makes a second unbind throw IllegalStateException.
        ScangridBeamStatusFragmentView target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The filled tag lives on the old tlBeamList. Once these references are released, a
        // freshly inflated layout starts without the tag, so fillBeamList builds its table again.
        target.viewBeamPreview = null;
        target.btnZoomToFit = null;
        target.txtCurrentFieldSet = null;
        target.txtProtectiveField = null;
        target.txtWarningField = null;
        target.llInputPinList = null;
        target.txtNoInputActive = null;
        target.txtOSSD = null;
        target.txtWarningOutput = null;
        target.tlBeamList = null;
    }
}
