/*
 * Loads a stored scan, picks one entry from the receiver host's field set array and turns its
 * protective and warning beam lengths into the details the view shows. onViewCreated does all the
 * work in one pass: repository lookup, JSON extraction, an optional stripe for an unpowered
 * device, then a single showFieldSetDetails call. Any missing link in that chain closes the view
 * instead. The position given at construction indexes the array from zero, while the status built
 * from it numbers sets from one.
 */
package com.galrivio.safetyassistant.presentation.scangridfieldset;

import android.content.Context;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.data.documents.model.types.DocumentType;
import com.galrivio.safetyassistant.devices.scangrid.model.details.fieldset.FieldSetDetails;
import com.galrivio.safetyassistant.devices.scangrid.model.status.fieldset.BeamStatus;
import com.galrivio.safetyassistant.devices.scangrid.model.status.fieldset.FieldSetStatus;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeItem;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * One field set of a scanned scanGrid, read from the scan's FieldSets variable (cloned
 * configurations have their own field set screen).
 */
public class ScangridFieldSetPresenterImpl implements ScangridFieldSetPresenter {

    private static final Logger LOG = LoggerFactory.getLogger(ScangridFieldSetPresenterImpl.class.getSimpleName());

    private final ScangridFieldSetContract view;
    private final String docId;
    /**
     * Zero-based index into the FieldSets array; the view also receives it unchanged as the set's
     * index.
     */
    private final int position;
    private final DocumentType documentType;
    private final boolean readOnly;

    public ScangridFieldSetPresenterImpl(ScangridFieldSetContract view, String docId, int position, DocumentType documentType, boolean readOnly) {
        this.view = view;
        this.docId = docId;
        this.position = position;
        this.documentType = documentType;
        this.readOnly = readOnly;
    }

    @Override
    public void onViewCreated() {
        // A missing scan, a missing FieldSets array and a position past the array's end all end in
        // the same finish below.
        ScanDocument scan = AppComponent.getInstance().scanRepository().get(docId);
        JSONArray fieldSets = scan == null ? null
                : scan.getScanData().getArray(ScanData.deviceKey(SenderReceiverType.receiver, CascadeType.host), ScanData.FIELD_SETS);
        // optJSONObject gives null both for an index out of range and for an entry that is not an
        // object.
        JSONObject fieldSet = fieldSets == null ? null : fieldSets.optJSONObject(position);
        if (fieldSet == null) {
            LOG.warn("No field set " + position + " in " + documentType + " " + docId);
            view.finish();
            return;
        }
        // Either field may come back null; the details then carry null for it, and the status gets
        // no BeamStatus for it.
        int[] protective = beamLengths(fieldSet.optJSONArray("ProtectiveField"));
        int[] warning = beamLengths(fieldSet.optJSONArray("WarningField"));
        List<DeviceExtraStripeItem> extras = new ArrayList<>();
        // Boolean.FALSE.equals treats an unknown (null) power state like a powered one, so the
        // stripe is added only when the scan records the device as off. scan is non-null here
        // because a field set was found.
        if (Boolean.FALSE.equals(scan.getPoweredDevice())) {
            Context context = SafetyAssistantApplication.getAppContext();
            extras.add(new DeviceExtraStripeItem(DeviceExtraStripeType.device_unpowered, null,
                    context.getText(R.string.scan_dashboard_extra_unpowered_headline), context.getText(R.string.scan_dashboard_extra_unpowered_teaser)));
        }
        // Sets are numbered from one in the status, so position 0 becomes set 1.
        FieldSetStatus status = new FieldSetStatus(position + 1,
                protective == null ? null : new BeamStatus(protective), warning == null ? null : new BeamStatus(warning));
        view.showFieldSetDetails(position, readOnly, new FieldSetDetails(warning, protective, status, extras));
    }

    /**
     * Copies a JSON array of beam lengths into an int array. optInt turns an entry that is not a
     * number into 0, so [120, "x", 80] gives {120, 0, 80}.
     */
    private static int[] beamLengths(JSONArray array) {
        // a field the set lacks is missing, or empty as the tag carries it
        if (array == null || array.length() == 0) {
            // Null rather than an empty array, so callers have one case to test.
            return null;
        }
        int[] lengths = new int[array.length()];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = array.optInt(i);
        }
        return lengths;
    }

    /**
     * The view shows and hides the fields itself.
     */
    @Override
    public void onFieldSelectionChanged() {
    }
}
