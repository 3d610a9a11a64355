/*
 * Binds each of the six @BindView fields of WirelessConfigChangeUserLevelView to a view looked up
 * by id under a source view, and sets them back to null on unbind. The base class binder handles
 * the fields declared in BaseCloningView.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.configureuserlevel;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView_ViewBinding;

public class WirelessConfigChangeUserLevelView_ViewBinding extends BaseCloningView_ViewBinding
{
    /**
     * Holds the activity whose fields were bound. It is null once unbind has run, which marks the
     * binding as cleared.
     */
    private WirelessConfigChangeUserLevelView target;

    /**
     * The superclass constructor runs first and binds the inherited fields. Each lookup then fails
     * if the id is missing from source or the view is of another type. The quoted field name is
     * used only to build that failure message.
     */
    public WirelessConfigChangeUserLevelView_ViewBinding(WirelessConfigChangeUserLevelView target, View source) {
        super(target, source);
        this.target = target;
        target.fabSelect = Utils.findRequiredViewAsType(source, R.id.configure_userlevel_fabSelect, "field 'fabSelect'", FloatingActionButton.class);
        target.userLevelDropdown = Utils.findRequiredViewAsType(source, R.id.configure_userlevel_tvUserLevelSelect, "field 'userLevelDropdown'", AutoCompleteTextView.class);
        target.layoutActivation = Utils.findRequiredViewAsType(source, R.id.configure_userlevel_llActivation, "field 'layoutActivation'", LinearLayout.class);
        target.scActivationSwitch = Utils.findRequiredViewAsType(source, R.id.configure_userlevel_scSwitch, "field 'scActivationSwitch'", SwitchMaterial.class);
        target.etPasswordEdit = Utils.findRequiredViewAsType(source, R.id.configure_userlevel_etPasswordEdit, "field 'etPasswordEdit'", TextInputEditText.class);
        target.layoutPassword = Utils.findRequiredViewAsType(source, R.id.configure_userlevel_tilPasswordEdit, "field 'layoutPassword'", TextInputLayout.class);
    }

    /**
     * Can be called only once: a second call finds target null and throws.
     */
    @Override
    public void unbind()
    {
        WirelessConfigChangeUserLevelView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clears its own target before the subclass fields, and calls super.unbind last. The
            // base class then clears the inherited fields only after this class's fields are
            // released.
            this.target = null;
            target.fabSelect = null;
            target.userLevelDropdown = null;
            target.layoutActivation = null;
            target.scActivationSwitch = null;
            target.etPasswordEdit = null;
            target.layoutPassword = null;
            super.unbind();
        }
    }
}
