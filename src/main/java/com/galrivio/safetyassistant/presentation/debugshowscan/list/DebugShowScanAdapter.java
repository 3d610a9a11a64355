/*
 * Rebuilds the whole tree from the scan data's JSON whenever the data, search text or filter
 * changes. It then flattens the tree into rows by walking every expanded item depth first;
 * expanding or collapsing only flattens again. Rows are indented by depth and show key = value for
 * childless items under a device, and + or - with the key otherwise. An edit writes the new value
 * into ScanData under its device and variable, updates the row and notifies the actions. The
 * expanded state lives in the items, so each rebuild resets it.
 */
package com.galrivio.safetyassistant.presentation.debugshowscan.list;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.presentation.debugshowscan.ScanViewActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The SOPAS variables of a scan as an expandable tree: the cascade devices, their variables, and
 * the elements of structures and lists. A tap expands or collapses a row; a tap on a variable with
 * a plain value edits it. The filter keeps one device and the variables whose names contain the
 * search text.
 */
public class DebugShowScanAdapter extends RecyclerView.Adapter<DebugShowScanAdapter.ViewHolder> {

    private final ScanViewActions actions;
    /**
     * Top-level items, one per device that passed the filter; refilled by build.
     */
    private final List<ScanListItem> devices = new ArrayList<>();
    /**
     * The visible rows in display order; the positions the RecyclerView uses index this list.
     */
    private final List<ScanListItem> rows = new ArrayList<>();
    private ScanData scanData;
    /**
     * Kept in lower case because names are compared in lower case.
     */
    private String query = "";
    private Pair<CascadeType, SenderReceiverType> filter;

    public DebugShowScanAdapter(ScanData scanData, ScanViewActions actions) {
        this.actions = actions;
        setScanData(scanData);
    }

    public void setScanData(ScanData scanData) {
        this.scanData = scanData;
        build();
    }

    public void filter(String query, Pair<CascadeType, SenderReceiverType> filter) {
        // Lower-casing with ROOT makes the match independent of the device locale; a null query
        // throws here.
        this.query = query.toLowerCase(Locale.ROOT);
        this.filter = filter;
        build();
    }

    private void build() {
        devices.clear();
        try {
            // The tree comes from a fresh JSON rendering, so it reflects the data's current
            // values.
            JSONObject content = new JSONObject(scanData.toJson());
            for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
                String device = keys.next();
                // The filter pair is turned back into a device key, and only that device is kept.
                if (filter != null && !device.equals(ScanData.deviceKey(filter.second, filter.first))) {
                    continue;
                }
                ScanListItem item = new ScanListItem(null, device, null);
                JSONObject variables = content.getJSONObject(device);
                for (Iterator<String> names = variables.keys(); names.hasNext(); ) {
                    String name = names.next();
                    // Only variable names are matched; nested keys are not searched, but a
                    // matching variable brings along all its elements.
                    if (name.toLowerCase(Locale.ROOT).contains(query)) {
                        add(item, name, variables.get(name));
                    }
                }
                // With an empty query every device is kept, collapsed. With a query, only devices
                // with a matching variable are kept, and they are expanded so the matches show.
                // For example, the query "temp" drops a device whose variables are "speed" and
                // "mode".
                if (!item.getChildren().isEmpty() || query.isEmpty()) {
                    item.setExpanded(!query.isEmpty());
                    devices.add(item);
                }
            }
        } catch (JSONException e) {
            // Scan data that is not valid JSON is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        updateRows();
    }

    /**
     * Objects and arrays become inner items with their entries as children; array entries are
     * keyed [0], [1] and so on, and any other value becomes a leaf. The constructor links each
     * item into its parent, so nothing needs returning.
     */
    private static void add(ScanListItem parent, String key, Object value) throws JSONException {
        if (value instanceof JSONObject) {
            ScanListItem item = new ScanListItem(parent, key, null);
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String child = keys.next();
                add(item, child, ((JSONObject) value).get(child));
            }
        } else if (value instanceof JSONArray) {
            ScanListItem item = new ScanListItem(parent, key, null);
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                add(item, "[" + i + "]", ((JSONArray) value).get(i));
            }
        } else {
            new ScanListItem(parent, key, value);
        }
    }

    private void updateRows() {
        rows.clear();
        for (ScanListItem device : devices) {
            addRows(device);
        }
        // Refreshes the whole list, since expanding or collapsing shifts every row below.
        notifyDataSetChanged();
    }

    private void addRows(ScanListItem item) {
        rows.add(item);
        if (item.isExpanded()) {
            for (ScanListItem child : item.getChildren()) {
                addRows(child);
            }
        }
    }

    /**
     * Shows the children of the item.
     */
    public void expand(ScanListItem item) {
        item.setExpanded(true);
        updateRows();
    }

    public ScanListItem getItem(int position) {
        return rows.get(position);
    }

    public int getPosition(ScanListItem item) {
        // Items are matched by identity; the result is -1 for an item that is not visible, such as
        // one inside a collapsed parent.
        return rows.indexOf(item);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_generic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ScanListItem item = rows.get(position);
        String text = item.getChildren().isEmpty() && item.getParent() != null ? item.getKey() + " = " + item.getValue()
                : (item.isExpanded() ? "- " : "+ ") + item.getKey();
        holder.text.setText(text);
        // The padding is 48 pixels per level: a device sits at 0, its variables at 48, and their
        // elements at 96.
        holder.text.setPadding(item.getDepth() * 48, 0, 0, 0);
        holder.text.setOnClickListener(v -> onClick(v, item));
    }

    private void onClick(View row, ScanListItem item) {
        // Items with children toggle. Only childless items directly under a device are edited;
        // elements of structures and lists are not.
        if (!item.getChildren().isEmpty()) {
            item.setExpanded(!item.isExpanded());
            updateRows();
        } else if (item.getParent() != null && item.getParent().getParent() == null) {
            edit(row, item);
        }
    }

    /**
     * Edits a variable; the text is read as JSON (number, boolean, ...), else kept as a string.
     */
    private void edit(View row, ScanListItem item) {
        EditText input = new EditText(row.getContext());
        input.setText(String.valueOf(item.getValue()));
        new AlertDialog.Builder(row.getContext())
                .setTitle(item.getKey())
                .setView(input)
                .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
                    Object value;
                    try {
                        // Only the parse uses the trimmed text. "42" becomes an Integer, "true" a
                        // Boolean, and "\"x\"" the string x. "42 abc" leaves text after the value,
                        // so the raw input is kept as a string, like input that does not parse.
                        JSONTokener tokener = new JSONTokener(input.getText().toString().trim());
                        value = tokener.nextValue();
                        if (tokener.more()) {
                            value = input.getText().toString();
                        }
                    } catch (JSONException e) {
                        value = input.getText().toString();
                    }
                    // The data is updated first, under device and variable, and then the row's own
                    // value, so the redraw shows it without a rebuild.
                    scanData.put(item.getParent().getKey(), item.getKey(), value);
                    item.setValue(value);
                    notifyItemChanged(getPosition(item));
                    // Lets the screen react to the change, for example by saving the scan.
                    actions.onDataChanged();
                })
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .show();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView text;

        ViewHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
