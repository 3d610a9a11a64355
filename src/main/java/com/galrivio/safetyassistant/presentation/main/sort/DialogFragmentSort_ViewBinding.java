/*
 * Wires the eight icon and row views of the sort dialog from an inflated view tree into the
 * dialog's package-visible fields, and clears them again on unbind. The constructor looks up each
 * view by id and casts it to the field's type, and unbind then sets the same fields to null so the
 * dialog no longer holds the views. The two steps must run in that order, and unbind may run only
 * once per binding because it forgets its target.
 */
package com.galrivio.safetyassistant.presentation.main.sort;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class DialogFragmentSort_ViewBinding implements Unbinder {
    private DialogFragmentSort target;

    public DialogFragmentSort_ViewBinding(DialogFragmentSort target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the id is missing from source or
        // the view has another type, so the inflated layout must hold all eight ids.
        target.imgDateAscending = Utils.findRequiredViewAsType(source, R.id.dialog_sort_imgDateAscending, "field 'imgDateAscending'", ImageView.class);
        target.imgDateDescending = Utils.findRequiredViewAsType(source, R.id.dialog_sort_imgDateDescending, "field 'imgDateDescending'", ImageView.class);
        target.imgNameAscending = Utils.findRequiredViewAsType(source, R.id.dialog_sort_imgNameAscending, "field 'imgNameAscending'", ImageView.class);
        target.imgNameDescending = Utils.findRequiredViewAsType(source, R.id.dialog_sort_imgNameDescending, "field 'imgNameDescending'", ImageView.class);
        target.layoutDateAscending = Utils.findRequiredViewAsType(source, R.id.dialog_sort_layoutDateAscending, "field 'layoutDateAscending'", LinearLayout.class);
        target.layoutDateDescending = Utils.findRequiredViewAsType(source, R.id.dialog_sort_layoutDateDescending, "field 'layoutDateDescending'", LinearLayout.class);
        target.layoutNameAscending = Utils.findRequiredViewAsType(source, R.id.dialog_sort_layoutNameAscending, "field 'layoutNameAscending'", LinearLayout.class);
        target.layoutNameDescending = Utils.findRequiredViewAsType(source, R.id.dialog_sort_layoutNameDescending, "field 'layoutNameDescending'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        DialogFragmentSort target = this.target;
        // A second unbind on the same binding finds target already null and throws rather than
        // quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgDateAscending = null;
        target.imgDateDescending = null;
        target.imgNameAscending = null;
        target.imgNameDescending = null;
        target.layoutDateAscending = null;
        target.layoutDateDescending = null;
        target.layoutNameAscending = null;
        target.layoutNameDescending = null;
    }
}
