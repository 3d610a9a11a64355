/*
 * Shows the planned user-level changes in a RecyclerView and tracks a multi selection by level.
 * Selection mode holds while any level is selected or the future configuration is selected; that
 * second flag is set from outside and never changed here. Clicks go to the click listener outside
 * selection mode and toggle inside it; the selection listener hears the start, the count and the
 * end. Both listeners must be set before a row is clicked.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelChange;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard.WirelessConfigDashboardContract;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The planned user-level changes. A click opens a change; a long click starts the multi selection
 * (which may hold the future configuration as well), in which clicks select and deselect.
 */
public class UserLevelChangesAdapter extends RecyclerView.Adapter<UserLevelChangesAdapter.ViewHolder> {
    /**
     * The list given to the constructor is kept and changed in place by setChanges.
     */
    private final List<UserLevelChange> changes;
    /**
     * An EnumSet, so the selected levels come out in enum order.
     */
    private final Set<SopasUserLevel> selectedUserLevels = EnumSet.noneOf(SopasUserLevel.class);
    /**
     * Counts as selection, so while only the future configuration is selected a click on a change
     * selects it rather than opening it.
     */
    private boolean futureConfigSelected;
    private WirelessConfigDashboardContract clickListener;
    private WirelessConfigDashboardContract selectionListener;

    public UserLevelChangesAdapter(ArrayList<UserLevelChange> changes) {
        this.changes = changes;
    }

    public void setClickListener(WirelessConfigDashboardContract clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectionListener(WirelessConfigDashboardContract selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setChanges(List<UserLevelChange> changes) {
        this.changes.clear();
        this.changes.addAll(changes);
        notifyDataSetChanged();
    }

    public void setFutureConfigSelected(boolean futureConfigSelected) {
        this.futureConfigSelected = futureConfigSelected;
    }

    public Set<SopasUserLevel> getSelectedUserLevels() {
        // Works on an empty selection too, because the argument is at runtime an EnumSet.
        return EnumSet.copyOf(selectedUserLevels);
    }

    /**
     * futureConfigSelected is not reset here, so selection mode may still hold afterwards.
     */
    public void clearSelection() {
        selectedUserLevels.clear();
        notifyDataSetChanged();
    }

    private boolean isSelecting() {
        return futureConfigSelected || !selectedUserLevels.isEmpty();
    }

    /**
     * The count reports levels only, not the future configuration. Example: future configuration
     * and one level selected; toggling the level off reports 0 but does not exit, since the future
     * configuration is still selected.
     */
    private void toggle(SopasUserLevel userLevel) {
        if (!selectedUserLevels.remove(userLevel)) {
            selectedUserLevels.add(userLevel);
        }
        notifyDataSetChanged();
        selectionListener.updateSelectionCount(selectedUserLevels.size());
        if (!isSelecting()) {
            selectionListener.exitSelectionMode();
        }
    }

    /**
     * Outside selection mode the click opens the change of this level.
     */
    private void onClick(SopasUserLevel userLevel) {
        if (isSelecting()) {
            toggle(userLevel);
        } else {
            clickListener.onChangeClicked(userLevel);
        }
    }

    /**
     * Starts selection mode only when not already selecting; returning true consumes the long
     * click.
     */
    private boolean onLongClick(SopasUserLevel userLevel) {
        if (!isSelecting()) {
            selectionListener.enterSelectionMode();
        }
        toggle(userLevel);
        return true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_user_level_change, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserLevelChange change = changes.get(position);
        SopasUserLevel userLevel = change.getUserLevel();
        // Set from a string resource id.
        holder.txtUserLevel.setText(userLevel.getLabelResId());
        // An inactive change reads as deactivated; any active one as a new password.
        holder.txtChange.setText(!change.isActive() ? R.string.wireless_config_user_level_deactivated
                : R.string.wireless_config_user_level_new_password);
        // 0 is the transparent colour; it clears a highlight left on a recycled row.
        holder.itemView.setBackgroundColor(selectedUserLevels.contains(userLevel)
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.colorListitemHighlight) : 0);
        holder.itemView.setOnClickListener(v -> onClick(userLevel));
        holder.itemView.setOnLongClickListener(v -> onLongClick(userLevel));
    }

    @Override
    public int getItemCount() {
        return changes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtUserLevel;
        final TextView txtChange;

        ViewHolder(View itemView) {
            super(itemView);
            txtUserLevel = itemView.findViewById(R.id.wireless_config_user_level_change_txtUserLevel);
            txtChange = itemView.findViewById(R.id.wireless_config_user_level_change_txtChange);
        }
    }
}
