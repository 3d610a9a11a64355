/*
 * Activity screen for one Scangrid field set. It draws the warning and protective fields in a
 * preview, lists each beam's protective and warning length in a table, and shows extra stripe
 * descriptions. The presenter is built from intent extras, and data arrives through
 * showFieldSetDetails, which sets the title, hides the layer checkboxes in read-only mode, fills
 * the beam table once and redraws the preview. Each checkbox toggles the visibility of its layer
 * in the preview and then notifies the presenter, and the zoom button refits the preview.
 */
package com.galrivio.safetyassistant.presentation.scangridfieldset;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.data.value.DeviceValue;
import com.galrivio.safetyassistant.data.documents.model.types.DocumentType;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.devices.scangrid.model.details.fieldset.FieldSetDetails;
import com.galrivio.safetyassistant.devices.scangrid.model.status.fieldset.BeamStatus;
import com.galrivio.safetyassistant.devices.scangrid.model.status.fieldset.FieldSetStatus;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeContainer;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.FieldView;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldDefinition;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.drawing.GridFactory;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldFactory;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.BaseView;

public class ScangridFieldSetView extends BaseView<ScangridFieldSetPresenter> implements ScangridFieldSetContract {
    private static final Logger logger = LoggerFactory.getLogger(ScangridFieldSetView.class.getSimpleName());

    @BindView(R.id.scangrid_field_set_llExtraContainer) DeviceExtraStripeContainer deviceExtraStripeContainer;
    @BindView(R.id.scangrid_field_set_txtHeadline) TextView textHeadlineNumber;
    @BindView(R.id.viewBeamPreview) FieldView viewBeamPreview;
    @BindView(R.id.btnZoomToFit) Button btnZoomToFit;
    @BindView(R.id.scangrid_field_set_checkProtectiveField) CheckBox checkProtectiveField;
    @BindView(R.id.scangrid_field_set_checkWarningField) CheckBox checkWarningField;
    @BindView(R.id.scangrid_field_set_tlBeamList) TableLayout tlBeamList;
    @BindView(R.id.scangrid_field_set_tlBeamList_header_protective) TextView tlBeamListHeaderProtective;
    @BindView(R.id.scangrid_field_set_tlBeamList_header_warning) TextView tlBeamListHeaderWarning;
    @BindView(R.id.scangrid_field_set_tlBeamList_subheader_protective) TextView tlBeamListSubHeaderProtective;
    @BindView(R.id.scangrid_field_set_tlBeamList_subheader_warning) TextView tlBeamListSubHeaderWarning;

    @Override
    public void setupViews() {
        applyToolbarConfig(new ToolbarTitle(R.string.scangrid_field_set_toolbar_label_scangrid));

        // The headline view stays hidden, and the field set number is shown through the toolbar
        // title instead.
        textHeadlineNumber.setVisibility(View.GONE);
        checkWarningField.setOnClickListener(this::onWarningFieldClicked);
        checkProtectiveField.setOnClickListener(this::onProtectiveFieldClicked);
        // setOnClickListener keeps only the last listener set, so these lambdas are the handlers
        // in effect. Each one first updates the layer's visibility from the checkbox state and
        // then notifies the presenter.
        checkWarningField.setOnClickListener(v -> { updateWarningFieldPreview(v); onWarningFieldClicked(v); });
        checkProtectiveField.setOnClickListener(v -> { updateProtectiveFieldPreview(v); onProtectiveFieldClicked(v); });
        btnZoomToFit.setOnClickListener(this::zoomBeamPreviewToFit);
    }

    /**
     * Both handlers make the same presenter call, and which checkbox changed is not passed on.
     */
    private void onProtectiveFieldClicked(View view) {
        presenter.onFieldSelectionChanged();
    }

    private void onWarningFieldClicked(View view) {
        presenter.onFieldSelectionChanged();
    }

    private void updateProtectiveFieldPreview(View view) {
        // A CheckBox toggles before its click listener runs, so isChecked() already reflects the
        // new state here.
        viewBeamPreview.setElementFlag(FieldDefinition.ElementId.PROTECTION, FieldDefinition.ElementFlag.VISIBLE, checkProtectiveField.isChecked());
    }

    private void updateWarningFieldPreview(View view) {
        viewBeamPreview.setElementFlag(FieldDefinition.ElementId.WARN, FieldDefinition.ElementFlag.VISIBLE, checkWarningField.isChecked());
    }

    private void zoomBeamPreviewToFit(View view) {
        viewBeamPreview.fitWhenLaidOut();
    }

    /**
     * Fills the beam table at most once per table view. A tag on the table marks a successful
     * fill, so later calls return early instead of adding duplicate rows. When both beam statuses
     * are null or their beam counts differ, no rows are added and the tag stays unset.
     */
    private void populateBeamList(final FieldSetStatus fieldSet) {
        // check if beam list is already populated
        Boolean filled = (Boolean) tlBeamList.getTag(R.id.tag_status_beam_list_filled);
        if (filled != null && filled) {
            return;
        }

        BeamStatus beamStatusProtectiveField = fieldSet.getProtectiveBeamStatus();
        BeamStatus beamStatusWarningField = fieldSet.getWarningBeamStatus();

        if (beamStatusProtectiveField == null && beamStatusWarningField == null) {
            // exit when no field sets are defined
            logger.warn("No field sets defined");
            return;
        }

        // sanity check
        int numBeams = 0;
        // Examples: protective 8 and warning 8 give 8 beams; protective null and warning 6 give 6;
        // protective 0 and warning 6 also give 6. Protective 8 and warning 6 log a warning and add
        // no rows.
        numBeams = (beamStatusProtectiveField != null) ? beamStatusProtectiveField.getBeamCount() : 0;
        if (beamStatusWarningField != null) {
            int numBeamsWarningField = beamStatusWarningField.getBeamCount();
            if (numBeams == 0 || numBeamsWarningField == numBeams) {
                numBeams = numBeamsWarningField;
            } else {
                logger.warn("Number of beams in protective field and in warning field mismatch");
                return;
            }
        }

        // Hides the header columns of a missing field, matching the row cells that createBeamRow
        // hides for a length of -1.
        if (beamStatusProtectiveField == null) {
            tlBeamListHeaderProtective.setVisibility(View.GONE);
            tlBeamListSubHeaderProtective.setVisibility(View.GONE);
        }
        if (beamStatusWarningField == null) {
            tlBeamListHeaderWarning.setVisibility(View.GONE);
            tlBeamListSubHeaderWarning.setVisibility(View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(tlBeamList.getContext());

        // build beam list table row by row
        for (int beamIndex = 0; beamIndex < numBeams; beamIndex++) {
            // -1 marks a field that does not exist. Beams are looked up 0-based, while the row
            // number passed below is 1-based, so the first row shows "1".
            int beamProtectiveLength = (beamStatusProtectiveField != null) ? beamStatusProtectiveField.getBeamLength(beamIndex) : -1;
            int beamWarningLength = (beamStatusWarningField != null) ? beamStatusWarningField.getBeamLength(beamIndex) : -1;

            TableRow tr = createBeamRow(inflater, beamIndex + 1, beamProtectiveLength, beamWarningLength);
            tlBeamList.addView(tr);
        }

        // store that the beam list is populated successfully
        tlBeamList.setTag(R.id.tag_status_beam_list_filled, true);
    }

    /**
     * Inflates the row without a parent, and the caller adds it to the table. Only -1 hides a
     * length cell; 0 and any other value are shown as text.
     */
    private static TableRow createBeamRow(final LayoutInflater inflater, final int beamNo, final int beamProtectiveFieldLength, final int beamWarningFieldLength) {
        TableRow tr = (TableRow) inflater.inflate(R.layout.table_row_beam_config_list, null);
        TextView txt = tr.findViewById(R.id.table_row_beam_config_list_number);
        // set beam number
        txt.setText(String.valueOf(beamNo));

        txt = tr.findViewById(R.id.table_row_beam_config_list_length_protective);
        // The text is set even for -1, but the cell is hidden just below.
        txt.setText(String.valueOf(beamProtectiveFieldLength));
        // hide the textview for the protective field when a -1 was provided as no protective field exists
        if (beamProtectiveFieldLength == -1) {
            txt.setVisibility(View.GONE);
        }

        txt = tr.findViewById(R.id.table_row_beam_config_list_length_warning);
        txt.setText(String.valueOf(beamWarningFieldLength));
        // hide the textview for the warning field when a -1 was provided as no warning field exists
        if (beamWarningFieldLength == -1) {
            txt.setVisibility(View.GONE);
        }

        return tr;
    }

    // ScangridFieldSetContract overrides
    @Override
    public void showFieldSets(final FieldSetDetails fieldSets) {
        // Initialize canvas for drawing the field sets
        viewBeamPreview.setGridMode(GridFactory.GridMode.NORMAL);
        viewBeamPreview.setTouchEnabled(true);
        viewBeamPreview.setLayoutMargins(10, 10, 10, 0);

        FieldDefinition fieldWarningField = null;
        FieldDefinition fieldProtectiveField = null;

        // Each non-null field becomes a FieldDefinition tagged with its element id, which
        // setElementFlag later uses to toggle that layer. The warning field is set before the
        // protective one.
        if (fieldSets.getWarningField() != null) {
            fieldWarningField = new FieldDefinition(this, FieldFactory.create(fieldSets.getWarningField()), FieldDefinition.ElementId.WARN);
            viewBeamPreview.setField(fieldWarningField);
        }
        if (fieldSets.getProtectiveField() != null) {
            fieldProtectiveField = new FieldDefinition(this, FieldFactory.create(fieldSets.getProtectiveField()), FieldDefinition.ElementId.PROTECTION);
            viewBeamPreview.setField(fieldProtectiveField);
        }
        // Apply initial settings of layers' checkboxes
        viewBeamPreview.setElementFlag(FieldDefinition.ElementId.WARN, FieldDefinition.ElementFlag.VISIBLE, checkWarningField.isChecked());
        viewBeamPreview.setElementFlag(FieldDefinition.ElementId.PROTECTION, FieldDefinition.ElementFlag.VISIBLE, checkProtectiveField.isChecked());
        // Finally update canvas
        viewBeamPreview.fitWhenLaidOut();
    }

    @Override
    public void showFieldSetDetails(final int index, final boolean readOnly, final FieldSetDetails fieldSetDetails) {
        // The title is formatted from a string resource with the field set number as its only
        // argument.
        setTitleText(new DeviceValue(R.string.sopas_scangrid_field_set_headline_scangrid, new Object[]{fieldSetDetails.getFieldSetStatus().getNumber()}).toString());

        // The hidden checkboxes keep their checked state, and showFieldSets still reads that state
        // for layer visibility.
        if (readOnly) {
            checkProtectiveField.setVisibility(View.GONE);
            checkWarningField.setVisibility(View.GONE);
        }

        // Runs in this order: beam table, then preview, then extra stripes. Because of the filled
        // tag, a repeated call redraws the preview but does not duplicate beam rows.
        populateBeamList(fieldSetDetails.getFieldSetStatus());
        showFieldSets(fieldSetDetails);
        deviceExtraStripeContainer.setDeviceExtraStripeDescriptionList(fieldSetDetails.getExtraStripeDescriptions());
    }

    // BaseView overrides
    @Override
    public ScangridFieldSetPresenter createPresenter() {
        String docId = getIntent().getStringExtra(IntentExtras.DOC_ID);
        // Only the doc id is required. A missing position defaults to -1 and a missing read-only
        // flag to false.
        if (docId == null) {
            throw new RuntimeException("Cannot create ScangridFieldSetPresenter for null docId");
        }

        return new ScangridFieldSetPresenterImpl(this,
                docId,
                getIntent().getIntExtra(IntentExtras.EXTRA_POSITION, -1),
                DocumentType.fromString(getIntent().getStringExtra(IntentExtras.EXTRA_DEVICE_TYPE)),
                getIntent().getBooleanExtra(IntentExtras.EXTRA_READ_ONLY, false));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scangrid_field_set;
    }
}
