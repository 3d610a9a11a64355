/*
 * Shows a device's error events as rows and routes taps back to a
 * ScanErrorHistoryFragmentContract: a tap on the row opens the event's details, a tap on its
 * delete button asks for the entry to be deleted. setErrors replaces the whole list and redraws
 * every row. Each row's icon, headline and detail line are derived from the event's status level
 * and its PowerUpEventKey.
 */
package com.galrivio.safetyassistant.presentation.scanerrorhistory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.data.event.ErrorEventKey;
import com.galrivio.safetyassistant.core.model.ErrorCodeDescription;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.status.level.StatusLevel;
import com.galrivio.safetyassistant.presentation.scanerrorhistory.fragments.ScanErrorHistoryFragmentContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a device's error history: a tap opens an entry's details, its delete button
 * deletes it.
 */
public class ErrorHistoryAdapter extends RecyclerView.Adapter<ErrorHistoryAdapter.ViewHolder> {

    private final ScanErrorHistoryFragmentContract contract;
    /**
     * The adapter's own copy of the entries, filled only by setErrors.
     */
    private final List<ErrorEventKey> errors = new ArrayList<>();

    public ErrorHistoryAdapter(ScanErrorHistoryFragmentContract contract) {
        this.contract = contract;
    }

    /**
     * Clears before adding, so the given entries replace the current ones instead of being
     * appended.
     */
    public void setErrors(List<ErrorEventKey> errors) {
        this.errors.clear();
        this.errors.addAll(errors);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_error_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ErrorEventKey error = errors.get(position);
        PowerUpEventKey key = error.getPowerUpEventKey();
        Context context = holder.itemView.getContext();
        ErrorCodeDescription description = key.getErrorCodeDescription();

        // Only StatusLevel.error gets the red icon; every other level shows the black warning
        // icon.
        holder.imgLevel.setImageResource(error.getStatusLevel() == StatusLevel.error
                ? R.drawable.ic_status_error_red : R.drawable.ic_status_warning_black);
        // Same headline rule as the dashboard's stripes: the description's text when one is known,
        // otherwise the formatted error code.
        holder.txtHeadline.setText(description != null ? description.getErrorCodeText() : ErrorCodeDescription.formatErrorCode(key.getErrorCode()));
        // The detail line joins the power-up count with the timestamp, formatted by a pattern read
        // from the string resources.
        holder.txtDetails.setText(context.getString(R.string.scan_error_history_entry_details, key.getPowerUpCount(),
                key.formatTimestamp(context.getString(R.string.sopas_power_up_time_format))));
        // Listeners are set again on each bind, so a recycled row acts on the entry it shows now,
        // not on one it showed before.
        holder.itemView.setOnClickListener(v -> contract.openErrorDetail(key));
        // Deleting hands over the whole ErrorEventKey, while opening details needs only its
        // PowerUpEventKey.
        holder.btnDelete.setOnClickListener(v -> contract.deleteError(error));
    }

    @Override
    public int getItemCount() {
        return errors.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgLevel;
        final TextView txtHeadline;
        final TextView txtDetails;
        /**
         * Typed as a plain View, so any clickable view in the layout can serve as the delete
         * button.
         */
        final View btnDelete;

        ViewHolder(View itemView) {
            super(itemView);
            imgLevel = itemView.findViewById(R.id.listitem_error_history_imgLevel);
            txtHeadline = itemView.findViewById(R.id.listitem_error_history_txtHeadline);
            txtDetails = itemView.findViewById(R.id.listitem_error_history_txtDetails);
            btnDelete = itemView.findViewById(R.id.listitem_error_history_btnDelete);
        }
    }
}
