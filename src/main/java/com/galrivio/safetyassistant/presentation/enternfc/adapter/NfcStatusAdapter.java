/*
 * Fills a RecyclerView with one row per reading step up to the current state, followed by one row
 * per error message, all tinted in the one colour given at construction. update stores the state,
 * replaces the errors and asks for a full rebind. getItemCount and onBindViewHolder both work from
 * that stored state, so the step rows are the first ordinal+1 labels of a string array.
 */
package com.galrivio.safetyassistant.presentation.enternfc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.domain.nfc.state.NfcTagState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The status list of the NFC screen: the steps of reading a tag up to the given one, then the
 * errors that came up, in the colour of the fragment showing it.
 */
public class NfcStatusAdapter extends RecyclerView.Adapter<NfcStatusAdapter.ViewHolder> {

    /**
     * Each constant carries the colour resource that onBindViewHolder applies to the text of every
     * row, steps and errors alike.
     */
    public enum StatusColor {
        red(R.color.enter_nfc_status_red),
        green(R.color.enter_nfc_status_green),
        blue(R.color.enter_nfc_status_blue);

        private final int colorResId;

        StatusColor(@ColorRes int colorResId) {
            this.colorResId = colorResId;
        }
    }

    private final StatusColor statusColor;
    private NfcTagState state;
    private final List<String> errors = new ArrayList<>();

    public NfcStatusAdapter(StatusColor statusColor) {
        this.statusColor = statusColor;
    }

    /**
     * Replaces the errors rather than adding to them, so a null errorInfo leaves no error rows.
     * The full notifyDataSetChanged is used because both the step count and the error count may
     * change.
     */
    public void update(NfcTagState state, NfcErrorInfo errorInfo) {
        this.state = state;
        errors.clear();
        if (errorInfo != null) {
            errors.addAll(errorInfo.getErrors());
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_nfc_status, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        List<String> steps = steps(holder.itemView);
        // Positions below the step count show labels, and the rest index into errors. For example,
        // a state with ordinal 2 and two errors gives five rows: positions 0 to 2 are labels 0 to
        // 2, and positions 3 and 4 are errors 0 and 1.
        holder.txtStatus.setText(position < steps.size() ? steps.get(position) : errors.get(position - steps.size()));
        holder.txtStatus.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), statusColor.colorResId));
    }

    @Override
    public int getItemCount() {
        // A null state gives no step rows; otherwise there are ordinal+1 of them, so the first
        // state already shows one row.
        return (state == null ? 0 : state.ordinal() + 1) + errors.size();
    }

    private List<String> steps(View view) {
        String[] labels = view.getResources().getStringArray(R.array.enter_nfc_states);
        // The string array must hold at least ordinal+1 labels, or subList throws
        // IndexOutOfBoundsException. The array is read again on every bind.
        return state == null ? new ArrayList<>() : Arrays.asList(labels).subList(0, state.ordinal() + 1);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtStatus;

        ViewHolder(View itemView) {
            super(itemView);
            txtStatus = itemView.findViewById(R.id.listitem_nfc_status_txtLabel);
        }
    }
}
