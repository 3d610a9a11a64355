/*
 * Binds the three text fields of DebugShowExceptionView to views in the given root by id, and
 * clears them on unbind. findRequiredViewAsType fails when an id is missing or has the wrong view
 * type, naming the field in its message.
 */
package com.galrivio.safetyassistant.presentation.debugshowexception;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class DebugShowExceptionView_ViewBinding extends BaseView_ViewBinding
{
    private DebugShowExceptionView target;

    public DebugShowExceptionView_ViewBinding(DebugShowExceptionView target, View source)
    {
        // The base class binds the fields that BaseView declares before this class sets its own.
        super(target, source);

        this.target = target;

        target.txtName = Utils.findRequiredViewAsType(source, R.id.debug_show_exception_txtName, "field 'txtName'", TextView.class);
        target.txtMessage = Utils.findRequiredViewAsType(source, R.id.debug_show_exception_txtMessage, "field 'txtMessage'", TextView.class);
        target.txtStacktrace = Utils.findRequiredViewAsType(source, R.id.debug_show_exception_txtStacktrace, "field 'txtStacktrace'", TextView.class);
    }

    @Override
    public void unbind()
    {
        // Copies the target to a local so the field can be set to null first. A second unbind then
        // finds null and throws.
        DebugShowExceptionView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtName = null;
        target.txtMessage = null;
        target.txtStacktrace = null;

        // The base bindings are cleared last, after this class has set its own fields to null.
        super.unbind();
    }
}
