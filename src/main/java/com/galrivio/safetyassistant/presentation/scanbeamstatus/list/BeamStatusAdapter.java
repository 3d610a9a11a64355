/*
 * Backs a RecyclerView list with one row per Beam. setBeams replaces the held list and redraws all
 * rows, and each bound row shows a label built from the beam's number and a state text coloured by
 * that state. The label and the colour use the same three-way rule on Beam.State, so any state
 * that is neither free nor weak, null included, gets the interrupted text and the failure colour.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.data.model.scan.device.beam.Beam;

import java.util.ArrayList;
import java.util.List;

/**
 * The beams of a light grid with their states, the first beam first.
 */
public class BeamStatusAdapter extends RecyclerView.Adapter<BeamStatusAdapter.ViewHolder> {

    /**
     * The adapter's own list, filled only by setBeams, so later changes to a caller's list are not
     * seen until setBeams runs again.
     */
    private final List<Beam> beams = new ArrayList<>();

    /**
     * Clears before adding, so the new beams replace the old ones rather than being appended; a
     * null argument makes addAll throw NullPointerException.
     */
    public void setBeams(List<Beam> beams) {
        this.beams.clear();
        this.beams.addAll(beams);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The beam number serves as the item id, which RecyclerView uses only once
        // setHasStableIds(true) has been called on the adapter.
        return beams.get(position).getNumber();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_beam_status, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Beam beam = beams.get(position);
        holder.txtBeam.setText(holder.itemView.getContext().getString(R.string.beam_status_beam_label, beam.getNumber()));
        holder.txtState.setText(stateLabel(beam.getState()));
        // stateColor returns a colour resource id, so it is resolved here against the row's
        // context before being applied.
        holder.txtState.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), stateColor(beam.getState())));
    }

    @Override
    public int getItemCount() {
        return beams.size();
    }

    private static int stateLabel(Beam.State state) {
        // Any state other than free or weak, including null, falls through to the interrupted
        // string.
        return state == Beam.State.free ? R.string.beam_status_state_free
                : state == Beam.State.weak ? R.string.beam_status_state_weak : R.string.beam_status_state_interrupted;
    }

    /**
     * The colour of a beam's state: green free, yellow weak, red interrupted.
     */
    public static int stateColor(Beam.State state) {
        // Returns a resource id, not a colour value, so callers must resolve it as
        // onBindViewHolder does with ContextCompat.getColor.
        return state == Beam.State.free ? R.color.colorSuccess
                : state == Beam.State.weak ? R.color.colorWarning : R.color.colorFailure;
    }

    /**
     * Looks up the two text views once for each inflated row, so binding does not search the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtBeam;
        final TextView txtState;

        ViewHolder(View itemView) {
            super(itemView);
            txtBeam = itemView.findViewById(R.id.listitem_beam_status_txtBeam);
            txtState = itemView.findViewById(R.id.listitem_beam_status_txtState);
        }
    }
}
