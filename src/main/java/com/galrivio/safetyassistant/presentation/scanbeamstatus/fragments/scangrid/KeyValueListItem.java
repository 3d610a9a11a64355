/*
 * A row that shows a key text next to a value text. The constructor inflates the row layout into
 * this LinearLayout and binds the two TextViews, and the setters then fill them from either string
 * resource ids or plain strings.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.scangrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;

public class KeyValueListItem extends LinearLayout
{
    @BindView(R.id.listitem_infoblock_key_value_txtKey)
    TextView txtKey;

    @BindView(R.id.listitem_infoblock_key_value_txtValue)
    TextView txtValue;

    public KeyValueListItem(Context context)
    {
        super(context);
        setupView(context);
    }

    private void setupView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's views become children of this item and inflate
        // returns this item itself. The bind call then assigns txtKey and txtValue through
        // KeyValueListItem_ViewBinding.
        View rootView = inflater.inflate(R.layout.listitem_infoblock_key_value, this, true);

        ButterKnife.bind(this, rootView);
    }

    public void setKeyText(int textResId)
    {
        txtKey.setText(textResId);
    }

    public void setKeyText(String text)
    {
        txtKey.setText(text);
    }

    public void setValueText(int textResId)
    {
        txtValue.setText(textResId);
    }

    public void setValueText(String text)
    {
        txtValue.setText(text);
    }
}
