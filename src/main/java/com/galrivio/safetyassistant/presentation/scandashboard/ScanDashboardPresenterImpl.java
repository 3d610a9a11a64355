/*
 * Loads one scan document by id from the scan repository, turns it into dashboard data and error
 * stripes, writes a one-page PDF report from it, and forwards the dashboard's taps to the view as
 * navigation calls. onResume must run before share, because it stores the loaded document in the
 * scan field that share and writeReport read; if the lookup fails the view is sent back to the
 * list. createErrors feeds both the screen and the report, so both list the same entries in the
 * same order. Delete goes through the repository and ends either in a returned result and the
 * list, or in a delete error.
 */
package com.galrivio.safetyassistant.presentation.scandashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.view.View;

import com.couchbase.lite.CouchbaseLiteException;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.data.device.DeviceInfo;
import com.galrivio.safetyassistant.core.device.Device;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.model.DeviceCategory;
import com.galrivio.safetyassistant.core.model.ErrorCodeDescription;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripeModel;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeItem;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeType;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.scangrid.ScanGridHeaderModel;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.FieldView;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.drawing.GridFactory;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldDefinition;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldFactory;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.scan.dashboard.DashboardLink;
import com.galrivio.safetyassistant.model.scan.dashboard.ScanDashboardData;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeRole;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.model.status.level.StatusLevel;
import com.galrivio.safetyassistant.util.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads a scan for its dashboard and carries out the dashboard's actions: the PDF report, delete,
 * and the ways on to the scan's other screens.
 */
public class ScanDashboardPresenterImpl implements ScanDashboardPresenter {

    private static final Logger LOG = LoggerFactory.getLogger(ScanDashboardPresenterImpl.class.getSimpleName());

    /**
     * A4 in PostScript points, the page size of the report.
     */
    private static final int PAGE_WIDTH = 595;
    /**
     * Page height in points; together with PAGE_WIDTH it sets the size of the report's single
     * page.
     */
    private static final int PAGE_HEIGHT = 842;
    /**
     * Used as the left x of every text line, as the y the baselines step down from, and as the
     * inset of the field drawing on both sides.
     */
    private static final int MARGIN = 40;
    /**
     * Step between text baselines; it also separates the last text line from the field drawing.
     */
    private static final int LINE_HEIGHT = 16;

    private final ScanDashboardContract view;
    private final String docId;
    /**
     * Fetched from the app component while the presenter is constructed, so the component must
     * already be set up by then.
     */
    private final ScanRepository repository = AppComponent.getInstance().scanRepository();

    /**
     * Written by onResume, and null there when the lookup fails; share, writeReport and the
     * report's file name rely on it having been loaded.
     */
    private ScanDocument scan;

    public ScanDashboardPresenterImpl(ScanDashboardContract view, String docId) {
        this.view = view;
        this.docId = docId;
    }

    /**
     * Loads the scan each time the dashboard shows, so that changes made on its other screens are
     * shown.
     */
    @Override
    public void onResume() {
        scan = repository.get(docId);
        // A missing document sends the user back to the list without showing anything.
        if (scan == null) {
            LOG.warn("No scan " + docId + ", back to the list");
            view.returnToList();
            return;
        }
        ScanData data = scan.getScanData();
        Device.DeviceType deviceType = data.getDeviceType();
        // getPoweredDevice is a Boolean that may be null: only TRUE counts as powered and only
        // FALSE adds the unpowered stripe, so null gives neither.
        boolean powered = Boolean.TRUE.equals(scan.getPoweredDevice());

        List<DeviceExtraStripeItem> extras = new ArrayList<>();
        if (Boolean.FALSE.equals(scan.getPoweredDevice())) {
            Context context = SafetyAssistantApplication.getAppContext();
            extras.add(new DeviceExtraStripeItem(DeviceExtraStripeType.device_unpowered, null,
                    context.getText(R.string.scan_dashboard_extra_unpowered_headline), context.getText(R.string.scan_dashboard_extra_unpowered_teaser)));
        }

        // The device is built from the device type alone, and the final flag is true only when the
        // scan data carries a device type.
        view.showScan(new ScanDashboardData(scan.getName(), new DeviceInfo(new Device(new DeviceCategory(deviceType))), createErrors(data), extras,
                scan.getCreatedAt(), DashboardLink.LIST, powered, deviceType != null), docId);
    }

    /**
     * One stripe for each current error and warning of each device, errors first.
     */
    private List<ErrorStripeModel> createErrors(ScanData data) {
        // Every stripe of this scan gets the same role: cascade for a cascade scan, host
        // otherwise.
        CascadeRole cascadeRole = data.isCascade() ? CascadeRole.cascade : CascadeRole.host;
        List<ErrorStripeModel> errors = new ArrayList<>();
        for (String device : data.getDevices()) {
            JSONArray entries = data.getArray(device, ScanData.ERRORS);
            // A device without an Errors array adds nothing, because the null check sits in the
            // loop condition.
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                PowerUpEventKey key = PowerUpEventKey.fromJson(docId, device, entry);
                ErrorCodeDescription description = key.getErrorCodeDescription();
                // Only a Level of exactly "error" counts as an error; any other or absent Level
                // becomes a warning, since optString yields an empty string when the key is
                // missing.
                StatusLevel level = "error".equals(entry.optString("Level")) ? StatusLevel.error : StatusLevel.warning;
                // The device key is split on underscores: the first part must name a
                // SenderReceiverType constant and the second a CascadeType constant, or valueOf
                // throws IllegalArgumentException, and a key without an underscore throws
                // ArrayIndexOutOfBoundsException at parts[1]; a key such as "receiver_host" gives
                // receiver and host, and any further parts are ignored.
                String[] parts = device.split("_");
                // Without a known description, the headline falls back to the formatted error code
                // and there is no troubleshooting text.
                errors.add(new ErrorStripeModel(
                        description != null ? description.getErrorCodeText() : ErrorCodeDescription.formatErrorCode(key.getErrorCode()),
                        description != null ? description.getTroubleshooting() : null, level)
                        .setPowerUpEventKey(key)
                        .setDevice(SenderReceiverType.valueOf(parts[0]), cascadeRole, CascadeType.valueOf(parts[1]))
                        .setShowDetails(true));
            }
        }
        // Sorts by descending StatusLevel declaration order; Collections.sort is stable, so
        // entries of equal level keep their device and array order.
        Collections.sort(errors, (a, b) -> b.getStatusLevel().compareTo(a.getStatusLevel()));
        return errors;
    }

    @Override
    public void share(FieldView fieldView) {
        // Progress is shown before the report is written on the calling thread, and both outcomes
        // below hide it again.
        view.showPdfProgress();
        File pdf;
        try {
            pdf = writeReport(fieldView);
        } catch (IOException e) {
            LOG.error("Could not create the PDF report of " + docId, e);
            view.hideProgressDialog();
            view.showPdfError();
            return;
        }
        view.hideProgressDialog();
        // scan is read again here, so it must still hold the document loaded by onResume.
        view.shareReport(scan.getName(), scan.getCreatedAt(), pdf);
    }

    /**
     * Writes the report: the scan's name and time, its device and each device's errors and
     * warnings, for a scanGrid with its fields.
     */
    private File writeReport(FieldView fieldView) throws IOException {
        Context context = SafetyAssistantApplication.getAppContext();
        ScanData data = scan.getScanData();
        PdfDocument document = new PdfDocument();
        // Everything, the field drawing included, goes onto this one page, which is numbered 1;
        // writeReport starts no second page.
        PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create());
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size 11 stays below LINE_HEIGHT 16, so consecutive lines do not overlap.
        paint.setTextSize(11);

        List<String> lines = new ArrayList<>();
        lines.add(context.getString(R.string.pdfreport_title, scan.getName()));
        lines.add(context.getString(R.string.pdfreport_read_at, DateTimeFormatter.formatDate(scan.getCreatedAt()), DateTimeFormatter.formatTime(scan.getCreatedAt())));
        lines.add(context.getString(R.string.pdfreport_device, String.valueOf(data.getDeviceType()), valueOrDash(scan.getSerialNumber())));
        // Reuses createErrors, so the report lists the same notifications, in the same order, as
        // the dashboard's stripes.
        for (ErrorStripeModel error : createErrors(data)) {
            PowerUpEventKey key = error.getPowerUpEventKey();
            lines.add(context.getString(R.string.pdfreport_notification, key.getDevice(), error.getStatusLevel().name(),
                    ErrorCodeDescription.formatErrorCode(key.getErrorCode()), error.getHeadline()));
        }
        // The baseline moves down before each line is drawn: the first line sits at 40 + 16 = 56,
        // the second at 72, the third at 88.
        int y = MARGIN;
        for (String line : lines) {
            y += LINE_HEIGHT;
            canvas.drawText(line, MARGIN, y, paint);
        }

        // Only scanGrid scans get the field drawing, a square as wide as the page inside both
        // margins: 595 - 2 × 40 = 515 points.
        if (data.getDeviceType() == Device.DeviceType.scangrid) {
            int size = PAGE_WIDTH - 2 * MARGIN;
            // The fields always come from the host receiver's key, even for a cascade scan.
            ScanGridHeaderModel fields = new ScanGridHeaderModel(scan, ScanData.deviceKey(SenderReceiverType.receiver, CascadeType.host), null);
            // The passed view is reused as a drawing surface, so its old elements are cleared
            // first; a field whose array is null is left out by setField.
            fieldView.clearElements();
            setField(fieldView, fields.getWarnField(), FieldDefinition.ElementId.WARN);
            setField(fieldView, fields.getProtectionField(), FieldDefinition.ElementId.PROTECTION);
            setField(fieldView, fields.getStatusField(), FieldDefinition.ElementId.STATUS);
            // Measuring and laying out by hand at 515 × 515 gives the view a size without
            // attaching it to a window, which draw needs.
            fieldView.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
            fieldView.layout(0, 0, size, size);
            fieldView.setGridMode(GridFactory.GridMode.PDF_REPORT);
            // save and restore keep the translation from affecting the canvas afterwards; the
            // field's top sits one LINE_HEIGHT below the last baseline, e.g. 88 + 16 = 104 with
            // three text lines and no notifications.
            canvas.save();
            canvas.translate(MARGIN, y + LINE_HEIGHT);
            fieldView.draw(canvas);
            canvas.restore();
        }
        // The page must be finished before writeTo is called below.
        document.finishPage(page);

        // Reports go into a reports folder of the app cache; an existing folder is reused, and
        // failing to create one becomes an IOException, which share turns into the PDF error.
        File directory = new File(context.getCacheDir(), "reports");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Could not create " + directory);
        }
        // The file is named after the document id, so sharing the same scan again overwrites the
        // earlier report.
        File file = new File(directory, docId + ".pdf");
        // try-with-resources closes the stream first, and the finally block then closes the
        // document even when writing failed.
        try (OutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
        } finally {
            document.close();
        }
        return file;
    }

    private static void setField(FieldView fieldView, int[] beamLengths, FieldDefinition.ElementId id) {
        // A null array means the field is not drawn at all.
        if (beamLengths != null) {
            fieldView.setField(new FieldDefinition(fieldView.getContext(), FieldFactory.create(beamLengths), id));
        }
    }

    private static String valueOrDash(String value) {
        // A null serial number is printed as a dash.
        return value != null ? value : "-";
    }

    @Override
    public void confirmDelete() {
        try {
            // A false return from delete and a CouchbaseLiteException both end in showDeleteError;
            // only success returns the id as result and goes back to the list.
            if (repository.delete(docId)) {
                view.returnResult(docId);
                view.returnToList();
                return;
            }
        } catch (CouchbaseLiteException e) {
            LOG.error("Could not delete scan " + docId, e);
        }
        view.showDeleteError();
    }

    @Override
    public void onErrorStripeClick(PowerUpEventKey eventKey) {
        view.openErrorDetails(eventKey);
    }

    @Override
    public void onLinkClick(DashboardLink link) {
        view.openLink(link, docId);
    }

    @Override
    public void onStripeClick(DeviceExtraStripeItem item) {
        view.onExtraStripeClicked(item);
    }

    @Override
    public void openAttachment() {
        // Opens the document details screen; openDocument of the view is not called from this
        // presenter.
        view.openDocumentDetails(docId);
    }

    @Override
    public void showDebugScan() {
        view.openDebugScan(docId);
    }

    @Override
    public void startStop() {
        // Uses the same openLink path as onLinkClick, with the start/stop link fixed.
        view.openLink(DashboardLink.start_stop_application, docId);
    }
}
