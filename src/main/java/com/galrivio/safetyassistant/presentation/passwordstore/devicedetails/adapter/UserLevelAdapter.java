/*
 * Lists the levels that have passwords and tracks the selected levels in an EnumSet. Plain clicks
 * go to the DeviceDetailsListener while nothing is selected and toggle otherwise. Long clicks
 * always toggle, and the first one enters selection mode. The selection listener, a
 * DeviceDetailsViewContract, hears mode changes and counts. Both listeners are expected to be set
 * before any row is clicked.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.devicedetails.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.passwordstore.model.DevicePassword;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.presentation.passwordstore.devicedetails.DeviceDetailsListener;
import com.galrivio.safetyassistant.presentation.passwordstore.devicedetails.DeviceDetailsViewContract;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The user levels of a device that have passwords. A click opens a level; a long click starts the
 * multi selection, in which clicks select and deselect.
 */
public class UserLevelAdapter extends RecyclerView.Adapter<UserLevelAdapter.ViewHolder> {
    private final List<DevicePassword> items;
    /**
     * The EnumSet holds at most one entry per level, so selection follows the level and not the
     * row position.
     */
    private final Set<SopasUserLevel> selectedUsers = EnumSet.noneOf(SopasUserLevel.class);
    private DeviceDetailsListener listener;
    private DeviceDetailsViewContract selectionListener;

    public UserLevelAdapter(ArrayList<DevicePassword> items) {
        // The given list is kept rather than copied, so setItems also changes the caller's list.
        this.items = items;
    }

    public void setListener(DeviceDetailsListener listener) {
        this.listener = listener;
    }

    public void setSelectionListener(DeviceDetailsViewContract selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setItems(List<DevicePassword> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public Set<SopasUserLevel> getSelectedUsers() {
        // copyOf receives an EnumSet here, so an empty selection gives an empty copy.
        return EnumSet.copyOf(selectedUsers);
    }

    public void clearSelection() {
        selectedUsers.clear();
        notifyDataSetChanged();
    }

    /**
     * The count is reported after each toggle, and going back to none ends selection mode through
     * the view.
     */
    private void toggle(SopasUserLevel userLevel) {
        if (!selectedUsers.remove(userLevel)) {
            selectedUsers.add(userLevel);
        }
        notifyDataSetChanged();
        selectionListener.setSelectedCount(selectedUsers.size());
        if (selectedUsers.isEmpty()) {
            selectionListener.exitSelectionMode();
        }
    }

    private void onClick(SopasUserLevel userLevel) {
        if (selectedUsers.isEmpty()) {
            // With nothing selected, a click hands the level to the listener.
            listener.onUserToggled(userLevel);
        } else {
            toggle(userLevel);
        }
    }

    private boolean onLongClick(SopasUserLevel userLevel) {
        if (selectedUsers.isEmpty()) {
            // enterSelectionMode is called before the first toggle; a later long click only
            // toggles.
            selectionListener.enterSelectionMode();
        }
        toggle(userLevel);
        return true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_password_store_user_level, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SopasUserLevel userLevel = items.get(position).getUserLevel();
        // The row shows only the level's name from its string resource, never the password.
        holder.txtUserLevel.setText(userLevel.getNameResId());
        // Colour 0 is transparent, which clears a highlight left on a recycled row.
        holder.itemView.setBackgroundColor(selectedUsers.contains(userLevel)
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.colorListitemHighlight) : 0);
        holder.itemView.setOnClickListener(v -> onClick(userLevel));
        holder.itemView.setOnLongClickListener(v -> onLongClick(userLevel));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtUserLevel;

        ViewHolder(View itemView) {
            super(itemView);
            txtUserLevel = itemView.findViewById(R.id.password_store_listitem_txtUserLevel);
        }
    }
}
