/*
 * Assigns the key and value TextViews of a KeyValueListItem from its inflated children and clears
 * them again in unbind. Each lookup throws if its id is missing or has another view type.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.scangrid;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class KeyValueListItem_ViewBinding implements Unbinder
{
    private KeyValueListItem target;

    public KeyValueListItem_ViewBinding(KeyValueListItem target, View source)
    {
        this.target = target;

        target.txtKey = Utils.findRequiredViewAsType(source, R.id.listitem_infoblock_key_value_txtKey, "field 'txtKey'",
                TextView.class);
        target.txtValue = Utils.findRequiredViewAsType(source, R.id.listitem_infoblock_key_value_txtValue,
                "field 'txtValue'", TextView.class);
    }

    @Override
    public void unbind()
    {
        // Clearing target before the fields makes a second unbind throw IllegalStateException
        // instead of running twice.
        KeyValueListItem target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.txtKey = null;
        target.txtValue = null;
    }
}
