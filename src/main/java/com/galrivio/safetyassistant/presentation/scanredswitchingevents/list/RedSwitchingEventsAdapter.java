/*
 * RecyclerView adapter for one device's switch-off events. Each row shows the category and code
 * derived from the event, plus the power-up counter and uptime in which the event arose. A tap
 * hands the row's event data to the listener. The list arrives later through setEvents, which
 * redraws every row; until then the adapter reports no rows.
 */
package com.galrivio.safetyassistant.presentation.scanredswitchingevents.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.model.data.events.RedSwitchingEventData;
import com.galrivio.safetyassistant.model.ui.RedSwitchingEvent;
import com.galrivio.safetyassistant.model.view.redswitching.RedSwitchingEventList;
import com.galrivio.safetyassistant.presentation.scanredswitchingevents.fragments.ScanRedSwitchingEventsMessageListener;

/**
 * The switch-off events of a device: category, code and the power-up in which each arose; a tap
 * shows the event.
 */
public class RedSwitchingEventsAdapter extends RecyclerView.Adapter<RedSwitchingEventsAdapter.ViewHolder> {

    private final ScanRedSwitchingEventsMessageListener listener;
    /**
     * Null until setEvents is called; getItemCount treats that as an empty list.
     */
    private RedSwitchingEventList events;

    public RedSwitchingEventsAdapter(ScanRedSwitchingEventsMessageListener listener) {
        this.listener = listener;
    }

    public void setEvents(RedSwitchingEventList events) {
        this.events = events;
        // The whole list is replaced, so every row is bound again rather than updated item by
        // item.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_red_switching_event, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RedSwitchingEventData eventData = events.get(position);
        // Category and display code are derived on each bind from the event's index and code.
        RedSwitchingEvent event = new RedSwitchingEvent(eventData.getEventIndex(), eventData.getEventCode());
        Context context = holder.itemView.getContext();

        holder.txtCategory.setText(event.getCategory());
        holder.txtEventCode.setText(event.getEventCode());
        // The power-up text fills a string resource with the power-up counter and the uptime, and
        // the uptime is itself formatted with the power-up time format resource.
        holder.txtPowerUp.setText(context.getString(R.string.scan_error_history_entry_details, eventData.getPowerUpTime().getPowerUpCounter(),
                eventData.getPowerUpTime().formatUptime(context.getString(R.string.sopas_power_up_time_format))));
        // The click listener is set again on each bind because recycled rows get new data; the
        // lambda captures this row's event.
        holder.itemView.setOnClickListener(v -> listener.showMessage(eventData));
    }

    @Override
    public int getItemCount() {
        return events == null ? 0 : events.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding only has to set their text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtCategory;
        final TextView txtEventCode;
        final TextView txtPowerUp;

        ViewHolder(View itemView) {
            super(itemView);
            txtCategory = itemView.findViewById(R.id.listitem_red_switching_event_txtCategory);
            txtEventCode = itemView.findViewById(R.id.listitem_red_switching_event_txtEventCode);
            txtPowerUp = itemView.findViewById(R.id.listitem_red_switching_event_txtPowerUp);
        }
    }
}
