/*
 * Shows cloning configurations in a RecyclerView and tracks a multi selection by configuration id.
 * Selection mode is not a separate flag: it holds exactly while at least one id is selected, and
 * the SelectionDialogView is told when it starts, when the count changes and when it ends. Clicks
 * outside selection mode go to the ConfigurationListView. Both listeners must be set before any
 * row is clicked, since they are called without null checks.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationselection.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.presentation.wirelessconfig.configurationselection.ConfigurationListView;
import com.galrivio.safetyassistant.presentation.wirelessconfig.configurationselection.SelectionDialogView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The stored cloning configurations. A click opens one; a long click starts the multi selection,
 * in which clicks select and deselect.
 */
public class ConfigurationAdapter extends RecyclerView.Adapter<ConfigurationAdapter.ViewHolder> {
    /**
     * The list given to the constructor is kept and changed in place by updateItems.
     */
    private final List<ConfigurationItem> items;
    /**
     * Keeps insertion order, so getSelectedIds returns ids in the order they were selected.
     */
    private final Set<String> selectedIds = new LinkedHashSet<>();
    private SelectionDialogView selectionListener;
    private ConfigurationListView itemListener;

    public ConfigurationAdapter(ArrayList<ConfigurationItem> items) {
        this.items = items;
    }

    public void setSelectionListener(SelectionDialogView selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setItemListener(ConfigurationListView itemListener) {
        this.itemListener = itemListener;
    }

    public void updateItems(List<ConfigurationItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public Set<String> getSelectedIds() {
        // A copy, so the caller cannot change the selection through it.
        return new LinkedHashSet<>(selectedIds);
    }

    /**
     * Only clears and redraws the rows; the selection listener is not told here.
     */
    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * remove returns false when the id was absent, and then it is added. The new count is reported
     * after the change; reaching zero ends selection mode. Example: with one id selected, toggling
     * it reports 0 and calls exitSelectionMode.
     */
    private void toggle(String id) {
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        notifyDataSetChanged();
        selectionListener.updateSelectedCount(selectedIds.size());
        if (selectedIds.isEmpty()) {
            selectionListener.exitSelectionMode();
        }
    }

    /**
     * An empty selection means normal mode, so the click opens the configuration instead of
     * selecting it.
     */
    private void onClick(String id) {
        if (selectedIds.isEmpty()) {
            itemListener.openDocumentDetail(id);
        } else {
            toggle(id);
        }
    }

    /**
     * Selection mode starts only from an empty selection, so a long click during selection just
     * toggles. Returning true consumes the long click.
     */
    private boolean onLongClick(String id) {
        if (selectedIds.isEmpty()) {
            selectionListener.enterSelectionMode();
        }
        toggle(id);
        return true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_cloning_configuration, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConfigurationItem item = items.get(position);
        holder.txtName.setText(item.getName());
        holder.txtTypeKey.setText(item.getTypeKey());
        holder.txtCreatedAt.setText(item.getCreatedAt());
        holder.txtSafetyChecksum.setText(item.getSafetyChecksum());
        // 0 is the transparent colour; it is set explicitly because a recycled row may still carry
        // the highlight of its previous item.
        holder.itemView.setBackgroundColor(selectedIds.contains(item.getId())
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.colorListitemHighlight) : 0);
        // Set on every bind so the listeners use the id of the item now in this row, not one from
        // an earlier bind.
        holder.itemView.setOnClickListener(v -> onClick(item.getId()));
        holder.itemView.setOnLongClickListener(v -> onLongClick(item.getId()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final TextView txtTypeKey;
        final TextView txtCreatedAt;
        final TextView txtSafetyChecksum;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.cloning_dashboard_listitem_txtName);
            txtTypeKey = itemView.findViewById(R.id.cloning_dashboard_listitem_txtTypeKey);
            txtCreatedAt = itemView.findViewById(R.id.cloning_dashboard_listitem_txtCreatedAt);
            txtSafetyChecksum = itemView.findViewById(R.id.cloning_dashboard_listitem_txtSafetyChecksum);
        }
    }
}
