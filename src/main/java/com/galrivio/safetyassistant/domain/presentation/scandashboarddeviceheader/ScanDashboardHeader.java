/*
 * Builds the scan dashboard device header from one header data object. The constructor inflates a
 * layout into this LinearLayout and binds its three containers. bind then fills them with an info
 * view, a safe-output view and a device-specific graphic. The graphic is picked by device type.
 * For scangrid, a FieldView is built but only attached once the header has been laid out, because
 * its size comes from the header width. bind must follow construction, since the containers are
 * only set by setupView.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.base.ScanDashboardHeaderGraphics;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.graphics.detec4.Detec4ScanDashboardHeaderGraphics;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.graphics.detem.DetemScanDashboardHeaderGraphics;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.info.ScanDashboardHeaderInfo;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.lightgrid.detec4.Detec4HeaderData;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.lightgrid.detem.DetemHeaderData;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.scangrid.ScanGridHeaderModel;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ossd.ScanDashboardHeaderOssd;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.FieldView;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.DrawStyles;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldDefinition;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldFactory;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.drawing.GridFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanDashboardHeader extends LinearLayout {

    private static final Logger logger = LoggerFactory.getLogger(ScanDashboardHeader.class.getSimpleName());

    /**
     * Container for the info view; set by ButterKnife.bind in setupView and null before then.
     */
    @BindView(R.id.scan_dashboard_header_info_layout)
    LinearLayout layoutInfo;

    /**
     * Holds the device graphic; for scangrid it is also resized to a square in attachFieldView.
     */
    @BindView(R.id.scan_dashboard_header_graphics_layout)
    FrameLayout layoutGraphics;

    /**
     * Holds the view built by ScanDashboardHeaderOssd in bind.
     */
    @BindView(R.id.scan_dashboard_header_ossd_layout)
    FrameLayout layoutSafeOutput;

    public ScanDashboardHeader(Context context) {

        super(context);
        // Inflating and binding here means the three containers exist before any call to bind.
        setupView(context);
    }

    /**
     * Defers adding field to layout until the next global layout pass, when getWidth returns the
     * header's measured width instead of 0 as it does before measurement.
     */
    private void attachFieldView(final FrameLayout layout, final FieldView field) {
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removing the listener first makes the sizing run once; without it every later
                // layout pass would resize and re-add the field.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = getWidth();
                // Makes the container a square of half the header width, e.g. a 720 px header
                // gives 360 x 360; the int cast truncates, so 721 px (360.5) also gives 360.
                layout.setLayoutParams(new LayoutParams((int) (width * 0.5f), (int) (width * 0.5f)));
                // A view can have only one parent and addView throws IllegalStateException for a
                // view that still has one, so when the container already holds a child the field
                // is removed before being added.
                if (layout.getChildCount() == 1) {
                    layout.removeView(field);
                }
                layout.addView(field);
                field.fitWhenLaidOut();
            }
        });
    }

    private void setupView(Context context) {

        // With attachToRoot true the layout's views become children of this header, and the
        // returned view is this header itself.
        View view = LayoutInflater.from(context).inflate(R.layout.view_scan_dashboard_header, this, true);
        ButterKnife.bind(this, view);
    }

    /**
     * Fills the three containers from scanDashboardHeadData and returns this for chaining. Each
     * call adds new child views and clears nothing, so a second call stacks another set. The
     * object must be the subtype that matches its device type, or the cast in the switch throws
     * ClassCastException.
     */
    public ScanDashboardHeader bind(final ScanDashboardHeaderData scanDashboardHeadData) {
        // Info
        ScanDashboardHeaderInfo contentInfo = new ScanDashboardHeaderInfo(getContext()).setHeaderContent(scanDashboardHeadData);
        layoutInfo.addView(contentInfo);

        // Safe Output
        ScanDashboardHeaderOssd contentOssd = new ScanDashboardHeaderOssd(getContext()).setOssdContent(scanDashboardHeadData);
        layoutSafeOutput.addView(contentOssd);

        // Graphics
        switch (scanDashboardHeadData.getDeviceType()) {
            case detec4:
                Detec4ScanDashboardHeaderGraphics detec4Graphics = new Detec4ScanDashboardHeaderGraphics(getContext())
                        .bindModel((Detec4HeaderData) scanDashboardHeadData);
                layoutGraphics.addView(detec4Graphics);
                break;
            case detem:
                ScanDashboardHeaderGraphics detemGraphics = new DetemScanDashboardHeaderGraphics(getContext())
                        .setContent((DetemHeaderData) scanDashboardHeadData);
                layoutGraphics.addView(detemGraphics);
                break;
            case scangrid:
                // Grid drawing and touch are turned off so the field view only draws the fields
                // and does not react to touch.
                final FieldView fieldView = new FieldView(getContext());
                fieldView.setGridMode(GridFactory.GridMode.OFF);
                fieldView.setTouchEnabled(false);
                ScanGridHeaderModel data = (ScanGridHeaderModel)scanDashboardHeadData;
                // Sets the static DrawStyles.current before any field definition is created; it is
                // shared state and stays set after bind returns.
                DrawStyles.current = data.getDrawStyle();
                // Each of the three fields is optional; a null one is simply not set on the view.
                if(data.getWarnField() != null ) {
                    fieldView.setField(
                            new FieldDefinition(getContext(),
                                    FieldFactory.create(data.getWarnField()),
                                    FieldDefinition.ElementId.WARN));
                }
                if(data.getProtectionField() != null ) {
                    fieldView.setField(
                            new FieldDefinition(getContext(),
                                    FieldFactory.create(data.getProtectionField()),
                                    FieldDefinition.ElementId.PROTECTION));
                }
                if(data.getStatusField() != null ) {
                    fieldView.setField(
                            new FieldDefinition(getContext(),
                                    FieldFactory.create(data.getStatusField()),
                                    FieldDefinition.ElementId.STATUS));
                }

                // Range drawing is turned off for the warn and protection elements whether or not
                // those fields were set above.
                fieldView.setElementFlag(FieldDefinition.ElementId.WARN,
                        FieldDefinition.ElementFlag.DRAW_RANGE, false);
                fieldView.setElementFlag(FieldDefinition.ElementId.PROTECTION,
                        FieldDefinition.ElementFlag.DRAW_RANGE, false);
                // Attachment waits for the first layout pass; see attachFieldView.
                attachFieldView(layoutGraphics, fieldView);
                break;
        }
        return this;
    }
}
