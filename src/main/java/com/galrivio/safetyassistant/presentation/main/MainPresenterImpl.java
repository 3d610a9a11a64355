/*
 * Drives the main screen's scan list. Page 0 replaces the list on every resume, on every sort
 * change and after every deletion. Later pages are appended on request until a page shorter than
 * the page size marks the end. Deletions and exports work through a set of ids and then report
 * counts to the view. The sort choice, the saved scroll position and the end-of-list flag are
 * state that all of these calls share.
 */
package com.galrivio.safetyassistant.presentation.main;

import com.couchbase.lite.CouchbaseLiteException;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.common.ui.model.SortOrder;
import com.galrivio.safetyassistant.common.ui.model.SortType;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Lists the completely read scans page by page in the chosen order (newest first at start),
 * reloads the first page each time the screen comes to the front and deletes or exports the
 * selected scans.
 */
public class MainPresenterImpl implements MainPresenter {

    private static final Logger LOG = LoggerFactory.getLogger(MainPresenterImpl.class.getSimpleName());

    /**
     * Rows per page. A shorter page marks the end of the list: for example, 20 scans give pages of
     * 8, 8 and 4, and the page of 4 sets lastPageLoaded.
     */
    static final int PAGE_SIZE = 8;

    private final MainViewContract view;
    private final ScanRepository scanRepository;

    private SortType sortType = SortType.date;
    private SortOrder sortOrder = SortOrder.descending;
    /**
     * Set by the view through saveFirstVisiblePosition and applied again on each resume when it is
     * above 0.
     */
    private int firstVisiblePosition = 0;
    /**
     * Set from the size of each loaded page. Once it is true, loadPage answers with an empty
     * append instead of querying, until loadFirstPage sets it again.
     */
    private boolean lastPageLoaded = false;

    public MainPresenterImpl(MainViewContract view) {
        this.view = view;
        this.scanRepository = AppComponent.getInstance().scanRepository();
    }

    @Override
    public void onResume() {
        // Page 0 replaces the list on every resume, and only then is the saved position scrolled
        // to, with a delay handled by the view.
        loadFirstPage();
        if (firstVisiblePosition > 0) {
            view.scrollToPositionDelayed(firstVisiblePosition);
        }
    }

    private void loadFirstPage() {
        try {
            List<ScanDocument> scans = scanRepository.page(0, PAGE_SIZE, sortType, sortOrder);
            lastPageLoaded = scans.size() < PAGE_SIZE;
            view.showLatestScans(scans);
        } catch (CouchbaseLiteException e) {
            LOG.warn("Could not load the latest scans", e);
            view.showLoadFailedDialog();
        }
    }

    @Override
    public void loadPage(int page) {
        if (lastPageLoaded) {
            // Each request still gets an appendScans call, here an empty one, instead of a query.
            view.appendScans(Collections.emptyList());
            return;
        }
        try {
            List<ScanDocument> scans = scanRepository.page(page, PAGE_SIZE, sortType, sortOrder);
            // Exactly 8 rows leave the flag false, so one more request runs and returns 0 rows
            // before the end is known.
            lastPageLoaded = scans.size() < PAGE_SIZE;
            view.appendScans(scans);
        } catch (CouchbaseLiteException e) {
            LOG.warn("Could not load page " + page, e);
            view.onLoadFailed();
        }
    }

    @Override
    public void onStartScanClicked() {
        view.startScan();
    }

    @Override
    public void onScanClicked(String docId) {
        view.openScanDetail(docId);
    }

    @Override
    public void onSortMenuClicked() {
        view.showSortDialog(sortType, sortOrder);
    }

    @Override
    public void changeSort(SortType sortType, SortOrder sortOrder) {
        this.sortType = sortType;
        this.sortOrder = sortOrder;
        // Reloading from page 0 applies the new order and sets the end-of-list flag afresh.
        loadFirstPage();
    }

    @Override
    public void saveFirstVisiblePosition(int position) {
        firstVisiblePosition = position;
    }

    @Override
    public void deleteDocuments(Set<String> docIds) {
        int deleted = 0;
        int failed = 0;
        for (String docId : docIds) {
            try {
                // A false result counts as a failure, just as an exception does.
                if (scanRepository.delete(docId)) {
                    deleted++;
                } else {
                    failed++;
                }
            } catch (CouchbaseLiteException e) {
                LOG.warn("Could not delete scan " + docId, e);
                failed++;
            }
        }
        // The list is reloaded before the outcome is reported. For example, 3 ids with one failure
        // give onPartialDeleteSuccess(2, 1), and an empty set gives onDeleteSuccess(0).
        loadFirstPage();
        if (failed == 0) {
            view.onDeleteSuccess(deleted);
        } else if (deleted == 0) {
            view.onDeleteFailed();
        } else {
            view.onPartialDeleteSuccess(deleted, failed);
        }
    }

    /**
     * Writes each scan as JSON into the app's external "export" directory, one file per scan.
     */
    @Override
    public void exportDocuments(Set<String> docIds) {
        view.showExportProgress();
        // This may be null; then every id is skipped and the result is onExportFailed.
        File directory = SafetyAssistantApplication.getAppContext().getExternalFilesDir("export");
        int exported = 0;
        for (String docId : docIds) {
            JSONObject json = scanRepository.toJson(docId);
            // Ids without JSON are skipped and are not counted as exported.
            if (json == null || directory == null) {
                continue;
            }
            // FileWriter replaces any existing file of the same name, and try-with-resources
            // closes it even when the write throws.
            try (FileWriter writer = new FileWriter(new File(directory, docId + ".json"))) {
                writer.write(json.toString());
                exported++;
            } catch (IOException e) {
                LOG.warn("Could not export scan " + docId, e);
            }
        }
        view.hideProgress();
        // One written file is enough for success: for example, 3 ids with one missing JSON give
        // onExportSuccess(2).
        if (exported > 0) {
            view.onExportSuccess(exported);
        } else {
            view.onExportFailed();
        }
    }
}
