/*
 * Lists the DIP keys of one value map, one row each, with the key's title and the label of the
 * option it is set to. setDipValues replaces the whole list and redraws it, and refresh redraws
 * the rows from the same map. A tap reported through onItemClick hands that row's key to the
 * navigation callback, if one is set.
 */
package com.galrivio.safetyassistant.presentation.dip.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipValueMap;
import com.galrivio.safetyassistant.presentation.dipswitch.fragments.DipGroupNavigationCallback;
import com.galrivio.safetyassistant.presentation.infoblock.fragments.RecyclerClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The DIP keys of a device with the option each is set to; a tapped row goes to the navigation
 * callback.
 */
public class DipGroupAdapter extends RecyclerView.Adapter<DipGroupAdapter.ViewHolder> implements RecyclerClickListener.ItemClickHandler {

    /**
     * These are the keys in the order the map's keySet yields them; adapter positions index this
     * list.
     */
    private final List<DipSwitchKey> keys = new ArrayList<>();
    /**
     * This stays null until setDipValues runs, but keys is empty until then as well, so no row is
     * bound against a null map.
     */
    private DipValueMap dipValues;
    private DipGroupNavigationCallback navigationCallback;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle;
        final TextView txtValue;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.listitem_dip_group_txtTitle);
            txtValue = itemView.findViewById(R.id.listitem_dip_group_txtValue);
        }
    }

    public void setNavigationCallback(DipGroupNavigationCallback navigationCallback) {
        this.navigationCallback = navigationCallback;
    }

    /**
     * The map is kept by reference, and the key list is cleared and refilled from it, so old rows
     * never linger next to new ones.
     */
    public void setDipValues(DipValueMap dipValues) {
        this.dipValues = dipValues;
        keys.clear();
        keys.addAll(dipValues.keySet());
        notifyDataSetChanged();
    }

    /**
     * This redraws the rows against the map already held, so values changed in that same map
     * object show without rebuilding the key list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_dip_group, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DipSwitchKey key = keys.get(position);
        holder.itemView.setTag(key);
        holder.txtTitle.setText(key.getTitle());
        // The row shows the option label for the stored value rather than the raw number.
        holder.txtValue.setText(key.getOptionLabel(dipValues.getDipValue(key)));
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    @Override
    public void onItemClick(View view, int position) {
        // A tap may report RecyclerView.NO_POSITION, which is -1, while the list changes;
        // keys.get(-1) would throw, so such taps are dropped, as are taps made before a callback
        // is set.
        if (navigationCallback != null && position != RecyclerView.NO_POSITION) {
            navigationCallback.onDipGroupClicked(keys.get(position));
        }
    }
}
