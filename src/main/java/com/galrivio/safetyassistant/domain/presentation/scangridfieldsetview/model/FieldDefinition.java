package com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.galrivio.safetyassistant.common.view.color.BeamColor;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.geometry.GridPath;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.geometry.GridPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One field a FieldView draws, with its drawing flags. lineColor and areaColor hold the field's line
 * and area colours, by default the BeamColor pair of its id: warning yellow, protection red,
 * status green.
 */
public class FieldDefinition {

    public enum ElementId {
        WARN, PROTECTION, STATUS
    }

    public enum ElementFlag {
        VISIBLE, DEBUG_VIEW, DRAW_DEFINED_AREA, DOTS_AT_BEAM_ENDS, DRAW_RANGE
    }

    /**
     * One beam of the field, from the fan's center to its end.
     */
    public static class Element {
        /**
         * Angles of the beam's left and right edge, degrees counter-clockwise from the x axis.
         */
        public float startAngle;
        public float endAngle;
        public float ringRadius;
        public float arcRadius;
        public GridPoint center;
        public GridPoint tip;
        public GridPoint leftTip;
        public GridPoint rightTip;
    }

    public ElementId id;
    public boolean visible = true;
    public boolean debugView;
    public boolean drawDefinedArea;
    public boolean dotsAtBeamEnds;
    public boolean drawRange = true;

    public float minX;
    public float maxX;
    public float minY;
    public float maxY;

    public FieldShape shape;
    public int lineColor;
    public int areaColor;

    public GridPath path = new GridPath(Collections.<GridPoint>emptyList());

    /**
     * Reach of the scanner in this field (0: none drawn) and the gap of its range arc.
     */
    public float radius;
    public float radiusOffset = 10f;
    public GridPoint center = GridShapes.center();
    /**
     * The beams from the left to the right.
     */
    public List<Element> elements = new ArrayList<>();

    public FieldDefinition(Context context, FieldShape shape, ElementId id) {
        this.shape = shape;
        this.id = id;
        BeamColor color = id == ElementId.WARN ? BeamColor.yellow : id == ElementId.PROTECTION ? BeamColor.red : BeamColor.green;
        lineColor = ContextCompat.getColor(context, color.getPrimaryColorRes());
        areaColor = ContextCompat.getColor(context, color.getSecondaryColorRes());

        minX = maxX = center.x;
        minY = maxY = center.y;
        for (GridPoint point : shape.contour()) {
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            minY = Math.min(minY, point.y);
            maxY = Math.max(maxY, point.y);
        }

        for (int beam = shape.getBeamCount() - 1; beam >= 0; beam--) {
            Element element = new Element();
            float length = shape.getBeamLength(beam);
            element.startAngle = shape.getLeftAngle(beam);
            element.endAngle = shape.getRightAngle(beam);
            element.ringRadius = length;
            element.arcRadius = length;
            element.center = center;
            element.tip = FieldShape.pointAt((element.startAngle + element.endAngle) / 2, length);
            element.leftTip = FieldShape.pointAt(element.startAngle, length);
            element.rightTip = FieldShape.pointAt(element.endAngle, length);
            elements.add(element);
            radius = Math.max(radius, length);
        }
        // the range arc spans the whole fan, which a field of fewer beams does not describe
        if (elements.size() < FieldShape.BEAM_COUNT) {
            radius = 0;
        }
    }

    /**
     * Sets the defined area, a polygon drawn dashed with DRAW_DEFINED_AREA.
     */
    public void setPoints(ArrayList<GridPoint> points) {
        path = new GridPath(points);
    }
}
