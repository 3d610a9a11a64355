/*
 * Binds a list of InfoBlockItems to key/value rows. As the ItemClickHandler fed by
 * RecyclerClickListener, it turns row taps into listener calls. setItems swaps in the caller's
 * list and rebinds everything, and onItemClick reads that same list by adapter position.
 */
package com.galrivio.safetyassistant.presentation.infoblock.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockItem;
import com.galrivio.safetyassistant.presentation.infoblock.fragments.RecyclerClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The key/value rows of an info block; a tap on a row with a link reports the link, on a row
 * with a text to edit asks for the edit.
 */
public class InfoBlockAdapter extends RecyclerView.Adapter<InfoBlockAdapter.ItemViewHolder>
        implements RecyclerClickListener.ItemClickHandler {

    /**
     * Starts empty, so the list shows no rows before setItems is called.
     */
    private List<InfoBlockItem> items = new ArrayList<>();
    private InfoBlockAdapterListener listener;

    public void setListener(InfoBlockAdapterListener listener) {
        this.listener = listener;
    }

    public void setItems(List<InfoBlockItem> items) {
        // The list is held by reference, not copied; later changes made by the caller appear only
        // on the next rebind.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_infoblock_key_value, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        InfoBlockItem item = items.get(position);
        holder.txtKey.setText(item.getKey());
        // A row with a link shows the chevron string in place of its value.
        if (item.getLink() != null) {
            holder.txtValue.setText(R.string.info_block_link_chevron);
        } else {
            holder.txtValue.setText(item.getValue());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The link is checked first, so a row with both a link and an edit label reports only the
        // link. NO_POSITION, an edit label of 0 or a null listener each leave the tap without
        // effect.
        if (position != RecyclerView.NO_POSITION && items.get(position).getLink() != null && listener != null) {
            listener.onLinkClicked(items.get(position).getLink());
        } else if (position != RecyclerView.NO_POSITION && items.get(position).getEditTextLabelId() != 0 && listener != null) {
            listener.onEditTextCallback(items.get(position).getEditTextLabelId());
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView txtKey;
        final TextView txtValue;

        ItemViewHolder(View itemView) {
            super(itemView);
            txtKey = itemView.findViewById(R.id.listitem_infoblock_key_value_txtKey);
            txtValue = itemView.findViewById(R.id.listitem_infoblock_key_value_txtValue);
        }
    }
}
