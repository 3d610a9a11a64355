/*
 * Shows a beam status description: the current field set, protective and warning field state, OSSD
 * and warning output labels, three input pin rows, a FieldView preview of the warning, protective
 * and beam status contours, and a table of beam lengths colored against those contours.
 * newInstance stores the description in the arguments, and createPresenter passes it with this
 * view to ScangridBeamStatusPresenter. showDescription fills the texts, rebuilds the pin rows,
 * hands the contours to the preview and ends with fillBeamList. fillBeamList builds the table only
 * once, marking it with a view tag so that later calls leave it unchanged. setupViews wires the
 * zoom button to the preview.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.scangrid;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.FieldView;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.drawing.GridFactory;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldDefinition;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldDefinition.ElementFlag;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldDefinition.ElementId;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldFactory;
import com.galrivio.safetyassistant.presentation.BasePresenter;
import com.galrivio.safetyassistant.presentation.MvpFragment;
import com.galrivio.safetyassistant.devices.scangrid.model.status.fieldset.BeamStatus;
import com.galrivio.safetyassistant.device.scangrid.model.status.beam.ScangridBeamStatusDescription;
import com.galrivio.safetyassistant.device.scangrid.model.status.field.contour.PolarValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;

public class ScangridBeamStatusFragmentView extends MvpFragment<BasePresenter>
        implements ScangridBeamStatusView
{
    private static final Logger logger =
            LoggerFactory.getLogger(ScangridBeamStatusFragmentView.class.getSimpleName());

    @BindView(R.id.scangrid_beam_status_txtCurrentFieldSet)
    TextView txtCurrentFieldSet;

    @BindView(R.id.scangrid_beam_status_txtProtectiveField)
    TextView txtProtectiveField;

    @BindView(R.id.scangrid_beam_status_txtWarningField)
    TextView txtWarningField;

    /**
     * Besides the KeyValueListItem rows added by showDescription, this container may hold other
     * children; the removal loop leaves those in place.
     */
    @BindView(R.id.scangrid_beam_status_llInputPinListContainer)
    LinearLayout llInputPinList;

    /**
     * Shown instead of pin rows when no pin state is known.
     */
    @BindView(R.id.scangrid_beam_status_txtNoInputActive)
    TextView txtNoInputActive;

    @BindView(R.id.scangrid_beam_status_txtOSSD)
    TextView txtOSSD;

    @BindView(R.id.scangrid_beam_status_txtWarningOutput)
    TextView txtWarningOutput;

    /**
     * Filled only once by fillBeamList, which records that in the tag
     * R.id.tag_status_beam_list_filled.
     */
    @BindView(R.id.scangrid_beam_status_tlBeamList)
    TableLayout tlBeamList;

    @BindView(R.id.beampreviewview)
    FieldView viewBeamPreview;

    @BindView(R.id.btnZoomToFit)
    Button btnZoomToFit;

    /**
     * @param description Knowledge about what to show
     * @return FragmentView to handle the presentation
     */
    public static ScangridBeamStatusFragmentView newInstance(ScangridBeamStatusDescription description)
    {
        final ScangridBeamStatusFragmentView fragmentView = new ScangridBeamStatusFragmentView();

        Bundle arguments = new Bundle();
        // The key must match the one read in createPresenter.
        arguments.putSerializable("argument_description", description);

        fragmentView.setArguments(arguments);

        return fragmentView;
    }

    @Override
    public BasePresenter createPresenter()
    {
        ScangridBeamStatusDescription descriptionFromArgument =
                (ScangridBeamStatusDescription) getArguments().getSerializable("argument_description");
        return new ScangridBeamStatusPresenter(this, descriptionFromArgument);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_scangrid_beam_status;
    }

    @Override
    public void setupViews()
    {
        // The listener passes the clicked button to zoomToFit, which ignores it and makes the same
        // fitWhenLaidOut call that showDescription makes at its end.
        btnZoomToFit.setOnClickListener(view -> {

            zoomToFit(view);
        });
    }

    private void zoomToFit(View v)
    {
        viewBeamPreview.fitWhenLaidOut();
    }

    @Override
    public void showDescription(ScangridBeamStatusDescription description)
    {
        // The index is zero-based in the description but shown one-based, so index 0 shows "1" and
        // index 2 shows "3". Null and -1 both show the not-available text.
        if (description.getCurrentFieldSetIndex() == null || description.getCurrentFieldSetIndex() == -1)
        {
            logger.debug("The current field set index is not set -> set to 'not available'");
            txtCurrentFieldSet.setText(R.string.general_not_available);
        }
        else
        {
            txtCurrentFieldSet.setText(String.valueOf(description.getCurrentFieldSetIndex() + 1));
        }

        // Each of these four values is optional, and null shows the not-available text instead of
        // a label.
        if (description.getOssdState() == null)
        {
            logger.debug("The ossd state is not set -> set to 'not available'");
            txtOSSD.setText(R.string.general_not_available);
        }
        else
        {
            txtOSSD.setText(description.getOssdState().getLabel());
        }

        if (description.getWarningOutputState() == null)
        {
            logger.debug("The warning output state is not set -> set to 'not available'");
            txtWarningOutput.setText(R.string.general_not_available);
        }
        else
        {
            txtWarningOutput.setText(description.getWarningOutputState().getLabel());
        }

        if (description.getWarningFieldFree() == null)
        {
            logger.debug("The warning field state is not set -> set to 'not available'");
            txtWarningField.setText(R.string.general_not_available);
        }
        else
        {
            // The Boolean is unboxed only after the null check: true shows the free text and false
            // the interrupted text.
            txtWarningField.setText(description.getWarningFieldFree() ? R.string.sopas_beam_status_field_free_scangrid
                    : R.string.sopas_beam_status_field_interrupted_scangrid);
        }

        if (description.getProtectiveFieldFree() == null)
        {
            logger.debug("The protective field state is not set -> set to 'not available'");
            txtProtectiveField.setText(R.string.general_not_available);
        }
        else
        {
            txtProtectiveField.setText(description.getProtectiveFieldFree() ?
                    R.string.sopas_beam_status_field_free_scangrid :
                    R.string.sopas_beam_status_field_interrupted_scangrid);
        }

        // The branches below read positions 0 to 2, so a non-null array must have at least three
        // entries.
        Boolean[] inputPinStates = description.getInputPinStates();
        if (inputPinStates == null)
        {
            logger.debug("The input pin states are not set -> set to 'not available'");
            txtNoInputActive.setVisibility(View.VISIBLE);
            txtNoInputActive.setText(R.string.general_not_available);
        }
        else if (inputPinStates[0] == null && inputPinStates[1] == null
                && inputPinStates[2] == null)
        {
            // When all three pins are unknown, only the visibility changes. The hint keeps its
            // current text, and pin rows from an earlier call stay as they were.
            logger.debug("The input pin states are not set -> set to 'not available'");
            txtNoInputActive.setVisibility(View.VISIBLE);
        }
        else
        {
            txtNoInputActive.setVisibility(View.GONE);
            // The loop walks backwards, so removing a child does not shift indices it has yet to
            // visit. Because only KeyValueListItem children are removed, repeated calls replace
            // the three pin rows instead of adding more.
            for (int c = llInputPinList.getChildCount() - 1; c >= 0; c--)
            {
                if (llInputPinList.getChildAt(c) instanceof KeyValueListItem)
                {
                    llInputPinList.removeViewAt(c);
                }
            }
            // Always builds three rows, labeled 1 to 3 from the zero-based index. A null state
            // marks only that pin as not available.
            for (int i = 0; i <= 2; i++)
            {
                KeyValueListItem keyValueListItem = new KeyValueListItem(getContext());
                keyValueListItem.setKeyText(getString(R.string.sopas_input_pin_label_scangrid, i + 1));

                if (inputPinStates[i] == null)
                {
                    keyValueListItem.setValueText(R.string.general_not_available);
                }
                else
                {
                    keyValueListItem.setValueText(inputPinStates[i]
                            ? R.string.configuration_control_inputs_active
                            : R.string.configuration_control_inputs_inactive);
                }

                // Rows are added to the container after the previous pin rows were removed.
                llInputPinList.addView(keyValueListItem);
            }
        }

        //beam preview view
        viewBeamPreview.setGridMode(GridFactory.GridMode.NORMAL);
        viewBeamPreview.setTouchEnabled(true);
        viewBeamPreview.setLayoutMargins(10, 10, 10, 0);

        // getContext() returns null while the fragment is detached. In that case no contour is
        // passed to the preview on this call.
        Context context = getContext();
        if (null != context)
        {
            // Warning, protective and status contours are each converted by FieldFactory and set
            // only when the description provides them.
            if (description.getWarningFieldContour() != null)
            {
                ArrayList<PolarValue> warnList = description.getWarningFieldContour();
                FieldDefinition warnElement = new FieldDefinition(
                        context,
                        FieldFactory.fromPolarValues(warnList),
                        ElementId.WARN);
                viewBeamPreview.setField(warnElement);
            }
            if (description.getProtectiveFieldContour() != null)
            {
                ArrayList<PolarValue> protectionList = description.getProtectiveFieldContour();
                FieldDefinition protectionElement = new FieldDefinition(
                        context,
                        FieldFactory.fromPolarValues(protectionList),
                        ElementId.PROTECTION);
                viewBeamPreview.setField(protectionElement);
            }
            BeamStatus beamStatus = description.getBeamStatus();
            if (beamStatus != null)
            {
                FieldDefinition statusBoundary = new FieldDefinition(
                        context,
                        FieldFactory.fromBeamStatus(beamStatus),
                        ElementId.STATUS);
                viewBeamPreview.setField(statusBoundary);
            }
            else
            {
                // A missing beam status is logged at warn level, unlike the debug-level logs for
                // other missing values; fillBeamList also builds no rows in this case.
                logger.warn("Cannot set Field, beamStatus is null -> skip");
            }
        }
        // Show (dots at each) beam ends, to get the ending
        viewBeamPreview.setElementFlag(ElementId.STATUS, ElementFlag.DOTS_AT_BEAM_ENDS, true);

        viewBeamPreview.fitWhenLaidOut();

        // Runs last. After its first complete build it returns without touching the table.
        fillBeamList(description);
    }

    /**
     * Fill the beamlist view with the contained data from the beamstatus configuration.
     *
     * @param description description holding the beam status and the field contours
     */
    private void fillBeamList(ScangridBeamStatusDescription description)
    {
        // Without a beam status no rows are built and the tag stays unset, so a later description
        // that carries one still builds the table.
        if (description == null || description.getBeamStatus() == null)
        {
            logger.debug("The passed beam set is empty -> do not display any beam length");
        }
        else
        {
            ArrayList<PolarValue> warnList = description.getWarningFieldContour();
            ArrayList<PolarValue> protectionList = description.getProtectiveFieldContour();
            int[] beamLengths = description.getBeamStatus().getBeamLengths();

            // the list has already been created -> nothing has to be done
            Boolean listFilled = (Boolean) tlBeamList.getTag(R.id.tag_status_beam_list_filled);
            // The tag is set only after a complete build. Every later call returns here, and the
            // rows keep the lengths and colors of the first description.
            if (listFilled != null && listFilled)
            {
                return;
            }

            // create the beam list
            Context context = getContext();

            // Returning before the tag is set leaves the table to be built by a later call that
            // has a Context.
            if (context == null)
            {
                logger.warn("Cannot fill beam list, context is null");
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(context);

            // Row i pairs beamLengths[i] with point i of each contour list. When a contour is
            // shorter than the beam array, the later beams have nothing to compare against.
            for (int i = 0; i < beamLengths.length; i++)
            {
                double beamLength = beamLengths[i];
                // Black stays when the protective contour has no point for this beam. The warning
                // contour is then not consulted at all, because its check sits inside the
                // protective branch.
                int beamLengthColor = ContextCompat.getColor(context, R.color.colorBlack);

                // protection zone has a value for this beam -> check length
                if (protectionList != null && protectionList.size() > i)
                {
                    // check the length against the protectionZone -> color it red, if too short!
                    Double protectionDistance =
                            protectionList.get(i).getCoordinate().getDistance();
                    // Checked in order: a length at or below the protective distance is
                    // colorFailure; otherwise a length at or below the warning distance is
                    // colorWarning; otherwise colorSuccess. For example, length 1500 with
                    // protective 1200 and warning 1800 gives colorWarning, and with warning 1400
                    // it gives colorSuccess. Protective 1500 gives colorFailure because the
                    // comparison includes equality. A null protective distance skips colorFailure
                    // and goes on to the warning check.
                    if (protectionDistance != null && beamLength <= protectionDistance)
                    {
                        beamLengthColor = ContextCompat.getColor(context, R.color.colorFailure);
                    }
                    // warning zone has a value for this beam -> check length
                    else if (warnList != null && warnList.size() > i)
                    {
                        // check the length against the warnZone -> color it yellow, if too short!
                        Double warnDistance = warnList.get(i).getCoordinate().getDistance();
                        if (warnDistance != null && beamLength <= warnDistance)
                        {
                            beamLengthColor = ContextCompat.getColor(context, R.color.colorWarning);
                        }
                        // it is already over the warning zone -> display green text!
                        else
                        {
                            beamLengthColor = ContextCompat.getColor(context, R.color.colorSuccess);
                        }
                    }
                }
                // beamindex starts at 1 ;)
                int beamIndex = i + 1;
                // round to nearest integer -> does NOT use banker's rounding!
                int beamLengthRounded = (int) (beamLength + 0.5);

                //create table row
                TableRow tableRow = createBeamRow(inflater,
                        beamIndex,
                        beamLengthRounded,
                        beamLengthColor);
                // add it to the layout
                tlBeamList.addView(tableRow);
            }

            // remember, that the list has already been created
            tlBeamList.setTag(R.id.tag_status_beam_list_filled, true);
        }
    }

    /**
     * Inflates one row and sets its beam number and colored length text. With a null parent, the
     * root attributes of the row layout do not become LayoutParams, so the TableLayout supplies
     * its default row params when the row is added.
     */
    private TableRow createBeamRow(LayoutInflater inflater,
                                   int beamIdx,
                                   int length,
                                   int lengthColor)
    {
        TableRow row =
                (TableRow) inflater.inflate(R.layout.table_row_beam_status_list, null);

        TextView beamNumberTextView = row.findViewById(R.id.table_row_beam_status_list_number);
        beamNumberTextView.setText(String.valueOf(beamIdx));

        TextView beamLengthTextView = row.findViewById(R.id.table_row_beam_status_list_length);
        beamLengthTextView.setText(String.valueOf(length));
        beamLengthTextView.setTextColor(lengthColor);

        return row;
    }
}
