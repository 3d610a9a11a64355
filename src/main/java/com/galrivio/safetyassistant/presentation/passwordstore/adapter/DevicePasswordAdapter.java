/*
 * Lists device entries and tracks a selection set in the order of selection. Clicks are routed by
 * whether that set is empty, while long clicks always toggle. The selection view hears the toolbar
 * switches and the count, and the click listener hears the plain clicks. Both listeners are
 * expected to be set before any row is clicked.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;
import com.galrivio.safetyassistant.presentation.passwordstore.PasswordStoreDevicesView;
import com.galrivio.safetyassistant.presentation.passwordstore.SelectionView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The devices of the password store. A click opens a device; a long click starts the multi
 * selection, in which clicks select and deselect.
 */
public class DevicePasswordAdapter extends RecyclerView.Adapter<DevicePasswordAdapter.ViewHolder> {
    private final List<DeviceEntry> devices;
    /**
     * LinkedHashSet keeps the selection order for getSelectedDevices and matches entries by equals
     * and hashCode.
     */
    private final Set<DeviceEntry> selectedDevices = new LinkedHashSet<>();
    private SelectionView selectionListener;
    private PasswordStoreDevicesView deviceClickListener;

    public DevicePasswordAdapter(ArrayList<DeviceEntry> devices) {
        // The given list is kept rather than copied, so setDevices also changes the caller's list.
        this.devices = devices;
    }

    public void setSelectionListener(SelectionView selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setDeviceClickListener(PasswordStoreDevicesView deviceClickListener) {
        this.deviceClickListener = deviceClickListener;
    }

    public void setDevices(Set<DeviceEntry> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        // The selection is kept across new data, even for devices that are no longer listed.
        notifyDataSetChanged();
    }

    public Set<DeviceEntry> getSelectedDevices() {
        // The copy keeps the order in which the devices were selected.
        return new LinkedHashSet<>(selectedDevices);
    }

    public void clearSelection() {
        selectedDevices.clear();
        notifyDataSetChanged();
    }

    /**
     * The count is reported after every toggle, and the normal toolbar returns when the last
     * device is deselected.
     */
    private void toggle(DeviceEntry device) {
        if (!selectedDevices.remove(device)) {
            selectedDevices.add(device);
        }
        notifyDataSetChanged();
        selectionListener.setSelectedCount(selectedDevices.size());
        if (selectedDevices.isEmpty()) {
            selectionListener.showNormalToolbar();
        }
    }

    /**
     * With nothing selected, a plain click opens the device through the click listener; otherwise
     * it toggles the device.
     */
    private void onClick(DeviceEntry device) {
        if (selectedDevices.isEmpty()) {
            deviceClickListener.openDeviceDetail(device);
        } else {
            toggle(device);
        }
    }

    private boolean onLongClick(DeviceEntry device) {
        if (selectedDevices.isEmpty()) {
            // The selection toolbar is shown before the toggle, so a first long click shows it and
            // then sets the count to 1. A later long click only toggles.
            selectionListener.showSelectionToolbar();
        }
        toggle(device);
        return true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_password_store_device, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DeviceEntry device = devices.get(position);
        holder.txtTypeKey.setText(device.getTypeKey());
        holder.txtSerialNumber.setText(device.getSerialNumber());
        // Colour 0 is transparent, which clears a highlight left on a recycled row.
        holder.itemView.setBackgroundColor(selectedDevices.contains(device)
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.colorListitemHighlight) : 0);
        holder.itemView.setOnClickListener(v -> onClick(device));
        holder.itemView.setOnLongClickListener(v -> onLongClick(device));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTypeKey;
        final TextView txtSerialNumber;

        ViewHolder(View itemView) {
            super(itemView);
            txtTypeKey = itemView.findViewById(R.id.password_store_listitem_txtTypeKey);
            txtSerialNumber = itemView.findViewById(R.id.password_store_listitem_txtSerialNumber);
        }
    }
}
