/*
 * Keeps its own copy of the scan list and a set of selected ids. After each selection change it
 * rebinds every row, so that check marks and backgrounds follow the set. The selection listener
 * hears the count after every toggle. It gets a toolbar switch only when the set goes from empty
 * to non-empty or back. Taps reach the scan listener only while nothing is selected.
 */
package com.galrivio.safetyassistant.presentation.main.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.presentation.main.DocumentSelectionListener;
import com.galrivio.safetyassistant.presentation.main.LatestScansListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of the scan list: name and date of each scan. A long press selects a scan and starts
 * the selection mode, in which a tap selects or deselects; otherwise a tap opens the scan.
 */
public class LatestScansAdapter extends RecyclerView.Adapter<LatestScansAdapter.ViewHolder> {

    private final List<ScanDocument> scans;
    /**
     * Selection is keyed by scan id, so it survives setScans and rebinding as long as the ids stay
     * the same. An empty set means selection mode is off.
     */
    private final HashSet<String> selectedDocumentIds = new HashSet<>();
    private DocumentSelectionListener selectionListener;
    private LatestScansListener scanListener;

    public LatestScansAdapter(List<ScanDocument> scans) {
        // The given list is copied, so the rows change only through setScans, appendScans and
        // removeDocument.
        this.scans = new ArrayList<>(scans);
    }

    public void setSelectionListener(DocumentSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setScanListener(LatestScansListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setScans(List<ScanDocument> scans) {
        this.scans.clear();
        this.scans.addAll(scans);
        // The selection is kept, even when the new list no longer holds a selected id.
        notifyDataSetChanged();
    }

    public void appendScans(List<ScanDocument> scans) {
        int start = this.scans.size();
        this.scans.addAll(scans);
        // Only the new rows are announced: for example, 8 shown plus 8 appended inserts positions
        // 8 to 15. An empty page inserts nothing.
        notifyItemRangeInserted(start, scans.size());
    }

    /**
     * A copy of the selected ids, as a HashSet.
     */
    public Set<String> getSelectedDocumentIds() {
        return new HashSet<>(selectedDocumentIds);
    }

    public void setSelectedDocumentIds(Set<String> selectedDocumentIds) {
        // Neither the rows nor the selection listener are told of the new set.
        this.selectedDocumentIds.clear();
        this.selectedDocumentIds.addAll(selectedDocumentIds);
    }

    public void removeDocument(String docId) {
        // The id leaves the selection first, but the listener is not told the new count. Only the
        // first row with that id is removed.
        selectedDocumentIds.remove(docId);
        for (int i = 0; i < scans.size(); i++) {
            if (scans.get(i).getId().equals(docId)) {
                scans.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public void clearSelection() {
        selectedDocumentIds.clear();
        notifyDataSetChanged();
    }

    /**
     * wasSelecting is read before the change so that the toolbar switches only on transitions. The
     * first long press (0 to 1) shows the selection toolbar, further toggles only update the
     * count, and removing the last id (1 to 0) brings back the default toolbar.
     */
    private void toggleSelection(String docId) {
        boolean wasSelecting = !selectedDocumentIds.isEmpty();
        if (!selectedDocumentIds.remove(docId)) {
            selectedDocumentIds.add(docId);
        }
        // Rebinds every row so that check marks and backgrounds match the set.
        notifyDataSetChanged();
        if (selectionListener == null) {
            return;
        }
        selectionListener.setSelectedCount(selectedDocumentIds.size());
        if (selectedDocumentIds.isEmpty()) {
            selectionListener.showDefaultToolbar();
        } else if (!wasSelecting) {
            selectionListener.showSelectionToolbar();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_latest_scan, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ScanDocument scan = scans.get(position);
        String name = scan.getName();
        // A null or empty name shows the placeholder string instead.
        holder.txtName.setText(name == null || name.isEmpty() ? holder.itemView.getContext().getString(R.string.main_unnamed_scan) : name);
        // The creation time is read as epoch milliseconds and formatted in the device locale, with
        // a medium date and a short time.
        holder.txtDate.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(scan.getCreatedAt())));

        boolean selected = selectedDocumentIds.contains(scan.getId());
        holder.imgCheck.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // Colour 0 is fully transparent, which clears the highlight left on a recycled row.
        holder.itemView.setBackgroundColor(selected
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.colorGreyBtnBackgroundDisabled) : 0);

        // The listeners are set again on each bind so that they capture this row's scan. Whether a
        // tap opens or toggles is decided at tap time, not at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (!selectedDocumentIds.isEmpty()) {
                toggleSelection(scan.getId());
            } else if (scanListener != null) {
                scanListener.onScanClicked(scan.getId());
            }
        });
        // A long press toggles in either mode and returns true to consume the event, so no click
        // follows it.
        holder.itemView.setOnLongClickListener(v -> {
            toggleSelection(scan.getId());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return scans.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final TextView txtDate;
        final ImageView imgCheck;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.listitem_latest_scan_txtName);
            txtDate = itemView.findViewById(R.id.listitem_latest_scan_txtDate);
            imgCheck = itemView.findViewById(R.id.listitem_latest_scan_imgCheck);
        }
    }
}
