/*
 * Shows one scan grid field set of a stored cloning configuration. It draws a preview of the
 * warning and protective fields and fills a table with the length of each beam. The document and
 * field set IDs come from the intent. The presenter calls showFieldSetData, which sets the title,
 * hides the field checkboxes when only one field exists, fills the beam table once and then draws
 * the preview. The checkboxes switch each field's visibility in the preview, the zoom button
 * refits it, and showError offers only leaving the screen.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.cloningshowfieldset;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.data.value.DeviceValue;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.data.device.scangrid.config.fieldset.FieldSet;
import com.galrivio.safetyassistant.devices.scangrid.model.status.fieldset.BeamStatus;
import com.galrivio.safetyassistant.data.device.scangrid.model.scancase.ScanCase;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.FieldView;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.drawing.GridFactory.GridMode;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldFactory;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldDefinition;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloningShowFieldSetView extends BaseCloningView<CloningShowFieldSetPresenter> implements CloningShowFieldSetContract {

    private static final Logger LOG = LoggerFactory.getLogger(CloningShowFieldSetView.class.getSimpleName());

    @BindView(R.id.scangrid_field_set_txtHeadline)
    TextView textHeadline;

    @BindView(R.id.viewBeamPreview)
    FieldView viewBeamPreview;

    @BindView(R.id.btnZoomToFit)
    Button btnZoomToFit;

    @BindView(R.id.scangrid_field_set_checkProtectiveField)
    CheckBox checkProtectiveField;

    @BindView(R.id.scangrid_field_set_checkWarningField)
    CheckBox checkWarningField;

    @BindView(R.id.scangrid_field_set_tlBeamList)
    TableLayout tlBeamList;

    @BindView(R.id.scangrid_field_set_tlBeamList_header_protective)
    TextView tlBeamListHeaderProtective;

    @BindView(R.id.scangrid_field_set_tlBeamList_header_warning)
    TextView tlBeamListHeaderWarning;

    @BindView(R.id.scangrid_field_set_tlBeamList_subheader_protective)
    TextView tlBeamListSubHeaderProtective;

    @BindView(R.id.scangrid_field_set_tlBeamList_subheader_warning)
    TextView tlBeamListSubHeaderWarning;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scangrid_field_set;
    }

    @Override
    public CloningShowFieldSetPresenter createPresenter() {
        String docId = getIntent().getStringExtra(IntentExtras.DOC_ID);

        if (docId == null) {
            throw new RuntimeException("Cannot create CloningShowFieldSetPresenter for null docId");
        }

        // -1 when the extra is missing. The presenter receives it as it is.
        int fieldSetId = getIntent().getIntExtra(IntentExtras.EXTRA_FIELD_SET_ID, -1);
        return new CloningShowFieldSetPresenterImpl(this, docId, fieldSetId);
    }

    @Override
    public void setupViews() {
        applyToolbarConfig(new ToolbarTitle(R.string.scangrid_field_set_toolbar_label_scangrid));

        // The headline is not used here. showFieldSetData puts the title in the toolbar instead.
        textHeadline.setVisibility(View.GONE);



        // the preview listeners set below replace these two
        checkWarningField.setOnClickListener(view -> onWarnFieldToggled(view));
        checkProtectiveField.setOnClickListener(view -> onProtectiveFieldToggled(view));
        checkWarningField.setOnClickListener(view -> showWarnFieldPreview(view));
        checkProtectiveField.setOnClickListener(view -> showProtectiveFieldPreview(view));
        // Refits the preview, for example after the user has panned or zoomed it by touch.
        btnZoomToFit.setOnClickListener(view -> zoomPreviewToFit(view));
    }

    private void zoomPreviewToFit(final View view) {
        viewBeamPreview.fitWhenLaidOut();
    }

    private void showWarnFieldPreview(final View view) {
        // Reads the checkbox after the click has changed it, so the preview follows the checked
        // state.
        viewBeamPreview.setElementFlag(FieldDefinition.ElementId.WARN, FieldDefinition.ElementFlag.VISIBLE, checkWarningField.isChecked());
    }

    private void showProtectiveFieldPreview(final View view) {
        viewBeamPreview.setElementFlag(FieldDefinition.ElementId.PROTECTION, FieldDefinition.ElementFlag.VISIBLE, checkProtectiveField.isChecked());
    }

    private void onProtectiveFieldToggled(final View view) {
        presenter.onFieldToggled();
    }

    private void onWarnFieldToggled(final View view) {
        presenter.onFieldToggled();
    }

    @Override
    public void showFieldSetPreview(final FieldSet fieldSet) {
        // The grid mode, touch handling and margins are set again on every call before the fields
        // are added.
        viewBeamPreview.setGridMode(GridMode.NORMAL);
        viewBeamPreview.setTouchEnabled(true);
        viewBeamPreview.setLayoutMargins(10, 0, 10, 0);

        // Each field is added only when the field set has it, so a missing field leaves nothing
        // drawn under its element ID.
        if (fieldSet.getWarningField() != null) {
            FieldDefinition warnField = new FieldDefinition(this,
                    FieldFactory.create(fieldSet.getWarningField()),
                    FieldDefinition.ElementId.WARN);
            viewBeamPreview.setField(warnField);
        }
        if (fieldSet.getProtectiveField() != null) {
            FieldDefinition protectiveField = new FieldDefinition(this,
                    FieldFactory.create(fieldSet.getProtectiveField()),
                    FieldDefinition.ElementId.PROTECTION);
            viewBeamPreview.setField(protectiveField);
        }
        // Visibility is taken again from the checkboxes, so redrawing keeps the user's choice.
        viewBeamPreview.setElementFlag(FieldDefinition.ElementId.WARN, FieldDefinition.ElementFlag.VISIBLE, checkWarningField.isChecked());
        viewBeamPreview.setElementFlag(FieldDefinition.ElementId.PROTECTION, FieldDefinition.ElementFlag.VISIBLE, checkProtectiveField.isChecked());
        viewBeamPreview.fitWhenLaidOut();
    }

    @Override
    public void showFieldSetData(final FieldSet fieldSet, final int fieldSetNo) {
        // The title is the headline string filled with the scan case number.
        setTitleText(new DeviceValue(R.string.sopas_scangrid_field_set_headline_scangrid,
                fieldSet.getScanCase().getNumber()).toString());
        // The checkboxes are hidden unless both fields exist. Nothing here makes them visible
        // again.
        final boolean showFieldCheckBoxes = fieldSet.getScanCase().hasProtectiveField() && fieldSet.getScanCase().hasWarningField();
        if (!showFieldCheckBoxes) {
            checkProtectiveField.setVisibility(View.GONE);
            checkWarningField.setVisibility(View.GONE);
        }

        fillBeamList(fieldSet.getScanCase());
        showFieldSetPreview(fieldSet);
    }

    private void fillBeamList(final ScanCase scanCase) {
        // if table has been already filled, no need to do it again
        Boolean listFilled = (Boolean) tlBeamList.getTag(R.id.tag_status_beam_list_filled);
        if (listFilled != null && listFilled) {
            return;
        }

        BeamStatus protectiveBeamStatus = scanCase.getProtectiveBeams();
        BeamStatus warnBeamStatus = scanCase.getWarningBeams();

        // The tag is not set in this case, so a later call tries again.
        if (protectiveBeamStatus == null && warnBeamStatus == null) {
            LOG.warn("No field sets defined");
            return;
        }

        // Examples: protective 8 and warning 8 give 8 rows. Protective 8 and warning 6 log a
        // mismatch and add no rows. No protective field and warning 6 give 6 rows. A protective
        // count of 0 lets the warning count decide.
        int beamCount = 0;
        if (protectiveBeamStatus != null) {
            beamCount = protectiveBeamStatus.getBeamCount();
        }
        if (warnBeamStatus != null) {
            final int warnBeamCount = warnBeamStatus.getBeamCount();
            // both fields must have the same number of beams
            if (beamCount != 0
                    && warnBeamCount != beamCount) {
                LOG.warn("Number of beams in protective field and in warning field mismatch");
                return;
            }

            beamCount = warnBeamCount;
        }

        // The protective header and subheader are hidden when that field is absent, to match the
        // cells hidden in each row.
        if (protectiveBeamStatus == null) {
            // if there is no valid protective field the related items should not be visible
            tlBeamListHeaderProtective.setVisibility(View.GONE);
            tlBeamListSubHeaderProtective.setVisibility(View.GONE);
        }

        if (warnBeamStatus == null) {
            // if there is no valid warning field the related items should not be visible
            tlBeamListHeaderWarning.setVisibility(View.GONE);
            tlBeamListSubHeaderWarning.setVisibility(View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(
                tlBeamList.getContext());
        for (int idx = 0; idx < beamCount; idx++) {
            // -1 stands for "no such field". createBeamRow hides a cell holding -1.
            int rawProtectiveLength = -1;
            int rawWarnLength = -1;
            if (protectiveBeamStatus != null) {
                rawProtectiveLength = protectiveBeamStatus.getBeamLength(idx);
            }
            if (warnBeamStatus != null) {
                rawWarnLength = warnBeamStatus.getBeamLength(idx);
            }
            // Beam numbers shown to the user start at 1, while the index starts at 0.
            TableRow row = createBeamRow(inflater, idx + 1, rawProtectiveLength, rawWarnLength);
            tlBeamList.addView(row);
        }

        // Set only after all rows were added, so the early returns above leave the table free to
        // be filled later.
        tlBeamList.setTag(R.id.tag_status_beam_list_filled, Boolean.TRUE);
    }

    private TableRow createBeamRow(final LayoutInflater inflater, final int beamNo, final int rawProtectiveLength, final int rawWarnLength) {
        // Inflated with no parent and then added to the table by the caller.
        TableRow row = (TableRow) inflater.inflate(R.layout.table_row_beam_config_list, null);
        TextView textView = row.findViewById(R.id.table_row_beam_config_list_number);
        textView.setText(String.valueOf(beamNo));

        TextView txtLengthProtective = row.findViewById(R.id.table_row_beam_config_list_length_protective);
        txtLengthProtective.setText(String.valueOf(rawProtectiveLength));
        if (rawProtectiveLength == -1) {
            // if there is no protective field, hide those columns, too
            txtLengthProtective.setVisibility(View.GONE);
        }

        TextView txtLengthWarning = row.findViewById(R.id.table_row_beam_config_list_length_warning);
        txtLengthWarning.setText(String.valueOf(rawWarnLength));
        if (rawWarnLength == -1) {
            // if there is no warning field, hide those columns, too
            txtLengthWarning.setVisibility(View.GONE);
        }
        return row;
    }

    @Override
    public void showError(final Throwable error) {
        // The error itself is not shown. The user always sees the general error text.
        showDialog(new AlertDialog.Builder(this)
                .setMessage(R.string.general_error)
                .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> onErrorOk(dialog, which))
                .setOnCancelListener(dialogInterface -> onErrorCancel(dialogInterface))
                .show());
    }

    /**
     * OK leaves the screen, because the field set could not be shown.
     */
    private void onErrorOk(final DialogInterface dialog, final int which) {
        onBackPressed();
    }

    /**
     * Cancelling the dialog, for example with the back button, also leaves the screen, so the user
     * never stays on a screen without data.
     */
    private void onErrorCancel(final DialogInterface dialogInterface) {
        onBackPressed();
    }

}
