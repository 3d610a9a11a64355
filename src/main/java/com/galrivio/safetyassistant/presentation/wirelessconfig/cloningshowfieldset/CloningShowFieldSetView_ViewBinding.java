/*
 * Connects the ten views that CloningShowFieldSetView needs to its fields, after the base class
 * has bound its own views. Each view is looked up by ID in the given root view and checked against
 * the field's type. unbind clears every field, then lets the base class clear its own, and throws
 * if it is called a second time on the same object.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.cloningshowfieldset;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.FieldView;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView_ViewBinding;

public class CloningShowFieldSetView_ViewBinding extends BaseCloningView_ViewBinding {
    private CloningShowFieldSetView target;

    /**
     * source is the root view that all IDs are looked up in. The base bindings come first, so the
     * target's inherited fields are set before its own.
     */
    public CloningShowFieldSetView_ViewBinding(CloningShowFieldSetView target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the ID is missing or the view has another type. The quoted text
        // names the field in that error, so one wrong layout ID stops the binding at that field.
        target.textHeadline = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_txtHeadline, "field 'textHeadline'", TextView.class);
        // The preview must be a FieldView, since the activity calls its drawing methods directly.
        target.viewBeamPreview = Utils.findRequiredViewAsType(source, R.id.viewBeamPreview, "field 'viewBeamPreview'", FieldView.class);
        target.btnZoomToFit = Utils.findRequiredViewAsType(source, R.id.btnZoomToFit, "field 'btnZoomToFit'", Button.class);
        target.checkProtectiveField = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_checkProtectiveField, "field 'checkProtectiveField'", CheckBox.class);
        target.checkWarningField = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_checkWarningField, "field 'checkWarningField'", CheckBox.class);
        target.tlBeamList = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_tlBeamList, "field 'tlBeamList'", TableLayout.class);
        // The four header and subheader views are bound separately, so that fillBeamList can hide
        // the protective or warning columns on their own.
        target.tlBeamListHeaderProtective = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_tlBeamList_header_protective, "field 'tlBeamListHeaderProtective'", TextView.class);
        target.tlBeamListHeaderWarning = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_tlBeamList_header_warning, "field 'tlBeamListHeaderWarning'", TextView.class);
        target.tlBeamListSubHeaderProtective = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_tlBeamList_subheader_protective, "field 'tlBeamListSubHeaderProtective'", TextView.class);
        target.tlBeamListSubHeaderWarning = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_tlBeamList_subheader_warning, "field 'tlBeamListSubHeaderWarning'", TextView.class);
    }

    @Override
    public void unbind() {
        CloningShowFieldSetView target = this.target;
        // target being null means unbind has already run once. A second call fails here instead of
        // clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // All ten fields are set to null, so the views are no longer referenced through the
        // activity after unbind.
        target.textHeadline = null;
        target.viewBeamPreview = null;
        target.btnZoomToFit = null;
        target.checkProtectiveField = null;
        target.checkWarningField = null;
        target.tlBeamList = null;
        target.tlBeamListHeaderProtective = null;
        target.tlBeamListHeaderWarning = null;
        target.tlBeamListSubHeaderProtective = null;
        target.tlBeamListSubHeaderWarning = null;

        // The base class clears its own bindings last, after this class's fields.
        super.unbind();
    }
}
