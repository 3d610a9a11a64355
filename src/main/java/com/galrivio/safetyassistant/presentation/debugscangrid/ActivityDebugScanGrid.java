/*
 * Builds a debug screen that loads three scan fields (warn, protection and status) into one
 * FieldView and wires a button and a set of checkboxes to its drawing options. onCreate must set
 * the layout and toolbar before initViews runs, because initViews looks up every widget by id in
 * that layout. Each listener reads its checkbox's checked state only at click time and pushes it
 * into the FieldView. initViews never sets the checkboxes, so the FieldView starts from the values
 * set there (grid NORMAL, touch on) whatever the checkboxes first show.
 */
package com.galrivio.safetyassistant.presentation.debugscangrid;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.common.view.color.BeamColor;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.FieldView;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldDefinition;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.geometry.GridPoint;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldFactory;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.drawing.GridFactory;

import java.util.ArrayList;

public class ActivityDebugScanGrid extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_scan_grid);
        Toolbar toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above installs the toolbar, so the action bar read here
        // comes from it.
        getSupportActionBar().setTitle("Scangrid Debug");

        initViews();
    }

    /**
     * Checked means all three elements get plain green for both of their colors. Unchecked
     * restores each element's own pair, primary and secondary: yellow for warn, red for protection
     * and green for status. These come from BeamColor resource ids turned into color ints by
     * ContextCompat.getColor.
     */
    private void updateFieldColors(CheckBox chkOverwriteFieldColors, FieldView fieldView, View view)
    {
        if (chkOverwriteFieldColors.isChecked())
        {
            fieldView.setElementColors(FieldDefinition.ElementId.WARN, Color.GREEN, Color.GREEN);
            fieldView.setElementColors(FieldDefinition.ElementId.PROTECTION, Color.GREEN, Color.GREEN);
            fieldView.setElementColors(FieldDefinition.ElementId.STATUS, Color.GREEN, Color.GREEN);
        } else
        {
            fieldView.setElementColors(FieldDefinition.ElementId.WARN, ContextCompat.getColor(this, BeamColor.yellow.getPrimaryColorRes()), ContextCompat.getColor(this, BeamColor.yellow.getSecondaryColorRes()));
            fieldView.setElementColors(FieldDefinition.ElementId.PROTECTION, ContextCompat.getColor(this, BeamColor.red.getPrimaryColorRes()), ContextCompat.getColor(this, BeamColor.red.getSecondaryColorRes()));
            fieldView.setElementColors(FieldDefinition.ElementId.STATUS, ContextCompat.getColor(this, BeamColor.green.getPrimaryColorRes()), ContextCompat.getColor(this, BeamColor.green.getSecondaryColorRes()));
        }
    }

    private void initViews()
    {
        FieldView fieldView = findViewById(R.id.fieldview);
        // Hands the debug text view to the FieldView as its info view.
        fieldView.setInfoView(findViewById(R.id.txtDebug));
        fieldView.setGridMode(GridFactory.GridMode.NORMAL);
        fieldView.setTouchEnabled(true);

        // The warn field starts from a 650 box, then gets a hand-made outline through setPoints
        // before the FieldView receives it.
        FieldDefinition fieldWarn = new FieldDefinition(this, FieldFactory.createBox(650, true), FieldDefinition.ElementId.WARN);
        ArrayList<GridPoint> points = new ArrayList<>();
        points.add(new GridPoint(100, 100));
        points.add(new GridPoint(200, 400));
        points.add(new GridPoint(-100, 300));
        points.add(new GridPoint(100, 100));//closed polygon
        fieldWarn.setPoints(points);

        fieldView.setField(fieldWarn);

        // Protection and status keep the shapes made by FieldFactory: a 200 box (flag false) and a
        // round field of 300.
        FieldDefinition fieldProtection = new FieldDefinition(this, FieldFactory.createBox(200, false), FieldDefinition.ElementId.PROTECTION);
        fieldView.setField(fieldProtection);

        FieldDefinition fieldStatus = new FieldDefinition(this, FieldFactory.createRound(300), FieldDefinition.ElementId.STATUS);
        fieldView.setField(fieldStatus);

        // Runs only after all three fields are set, so the fit takes in every one of them.
        fieldView.fitWhenLaidOut();

        Button btnZoomToFit = findViewById(R.id.btnZoomToFit);
        // The button calls the same fit again, for example after the user has zoomed or panned by
        // touch.
        btnZoomToFit.setOnClickListener(v -> fieldView.fitWhenLaidOut());

        final CheckBox chkGrid = findViewById(R.id.chkGrid);
        chkGrid.setOnClickListener(v ->
        {
            // Checked turns the grid back to NORMAL, and unchecked sets it to OFF.
            GridFactory.GridMode toSet = chkGrid.isChecked() ? GridFactory.GridMode.NORMAL : GridFactory.GridMode.OFF;
            fieldView.setGridMode(toSet);
        });

        final CheckBox chkZoomTouch = findViewById(R.id.chkZoomTouch);
        chkZoomTouch.setOnClickListener(v -> fieldView.setTouchEnabled(chkZoomTouch.isChecked()));

        final CheckBox chkBackgroundColorOverwrite = findViewById(R.id.chkBackgroundColorOverwrite);
        // The checked state is the on/off switch, and yellow is the color used while the override
        // is on.
        chkBackgroundColorOverwrite.setOnClickListener(v -> fieldView.setGridBackground(chkBackgroundColorOverwrite.isChecked(), Color.YELLOW));

        final CheckBox chkDefinedAreas = findViewById(R.id.chkDefinedAreas);
        // This and the next three flag checkboxes (beam-end dots, per-field debug view, ranges)
        // each set one flag to the same value on all three elements, so the fields never differ in
        // that option.
        chkDefinedAreas.setOnClickListener(v ->
        {
            fieldView.setElementFlag(FieldDefinition.ElementId.WARN, FieldDefinition.ElementFlag.DRAW_DEFINED_AREA, chkDefinedAreas.isChecked());
            fieldView.setElementFlag(FieldDefinition.ElementId.PROTECTION, FieldDefinition.ElementFlag.DRAW_DEFINED_AREA, chkDefinedAreas.isChecked());
            fieldView.setElementFlag(FieldDefinition.ElementId.STATUS, FieldDefinition.ElementFlag.DRAW_DEFINED_AREA, chkDefinedAreas.isChecked());
        });

        final CheckBox chkStatusBeamPoints = findViewById(R.id.chkStatusBeamPoints);
        chkStatusBeamPoints.setOnClickListener(v ->
        {
            fieldView.setElementFlag(FieldDefinition.ElementId.WARN, FieldDefinition.ElementFlag.DOTS_AT_BEAM_ENDS, chkStatusBeamPoints.isChecked());
            fieldView.setElementFlag(FieldDefinition.ElementId.PROTECTION, FieldDefinition.ElementFlag.DOTS_AT_BEAM_ENDS, chkStatusBeamPoints.isChecked());
            fieldView.setElementFlag(FieldDefinition.ElementId.STATUS, FieldDefinition.ElementFlag.DOTS_AT_BEAM_ENDS, chkStatusBeamPoints.isChecked());
        });

        final CheckBox chkDebugViewFields = findViewById(R.id.chkDebugViewFields);
        chkDebugViewFields.setOnClickListener(v ->
        {
            fieldView.setElementFlag(FieldDefinition.ElementId.WARN, FieldDefinition.ElementFlag.DEBUG_VIEW, chkDebugViewFields.isChecked());
            fieldView.setElementFlag(FieldDefinition.ElementId.PROTECTION, FieldDefinition.ElementFlag.DEBUG_VIEW, chkDebugViewFields.isChecked());
            fieldView.setElementFlag(FieldDefinition.ElementId.STATUS, FieldDefinition.ElementFlag.DEBUG_VIEW, chkDebugViewFields.isChecked());
        });

        // The debug frame is a single view-wide setting, unlike the per-element DEBUG_VIEW flag
        // above.
        final CheckBox chkDebugView = findViewById(R.id.chkDebugView);
        chkDebugView.setOnClickListener(v ->
        {
            fieldView.setShowDebugFrame(chkDebugView.isChecked());
        });


        final CheckBox chkRanges = findViewById(R.id.chkRanges);
        chkRanges.setOnClickListener(v ->
        {
            fieldView.setElementFlag(FieldDefinition.ElementId.WARN, FieldDefinition.ElementFlag.DRAW_RANGE, chkRanges.isChecked());
            fieldView.setElementFlag(FieldDefinition.ElementId.PROTECTION, FieldDefinition.ElementFlag.DRAW_RANGE, chkRanges.isChecked());
            fieldView.setElementFlag(FieldDefinition.ElementId.STATUS, FieldDefinition.ElementFlag.DRAW_RANGE, chkRanges.isChecked());
        });

        final CheckBox chkOverwriteFieldColors = findViewById(R.id.chkOverwriteFieldColors);
        // Color choice lives in updateFieldColors, so the checkbox state alone picks the override
        // or each element's own colors.
        chkOverwriteFieldColors.setOnClickListener(v ->
        {
            updateFieldColors(chkOverwriteFieldColors, fieldView, v);
        });


        // Each of the last three checkboxes drives the VISIBLE flag of exactly one element, so
        // fields can be hidden one at a time.
        final CheckBox chkFieldWarn = findViewById(R.id.chkFieldWarn);
        chkFieldWarn.setOnClickListener(v -> fieldView.setElementFlag(FieldDefinition.ElementId.WARN, FieldDefinition.ElementFlag.VISIBLE, chkFieldWarn.isChecked()));

        final CheckBox chkFieldProtection = findViewById(R.id.chkFieldProtection);
        chkFieldProtection.setOnClickListener(v -> fieldView.setElementFlag(FieldDefinition.ElementId.PROTECTION, FieldDefinition.ElementFlag.VISIBLE, chkFieldProtection.isChecked()));

        final CheckBox chkFieldStatus = findViewById(R.id.chkFieldStatus);
        chkFieldStatus.setOnClickListener(v -> fieldView.setElementFlag(FieldDefinition.ElementId.STATUS, FieldDefinition.ElementFlag.VISIBLE, chkFieldStatus.isChecked()));
    }
}
