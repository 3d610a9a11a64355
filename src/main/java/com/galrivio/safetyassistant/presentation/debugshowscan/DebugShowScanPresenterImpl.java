/*
 * Works off one loaded ScanDocument. load reads it by id, shows its details and data, and builds
 * the device filter options; the other actions read that scan or its stored NDEF message. Each
 * NDEF dialog parses the stored message again and picks a record by the index the tag reader or
 * handler defines. It passes null when the record is absent or the message is malformed. Search
 * text and filter are kept together, so changing either resubmits both. Export, import, save and
 * delete catch their failures and report them to the view.
 */
package com.galrivio.safetyassistant.presentation.debugshowscan;

import android.content.ContentResolver;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.os.Environment;
import android.util.Pair;

import androidx.documentfile.provider.DocumentFile;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.ndef.NdefTagReader;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefChallenge;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefCommand;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefFingerprint;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefOffsets;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefResponse;
import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;

import de.galrivio.nfcplugin.TagHandler;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads one stored scan for the inspector: its details, its SOPAS variables (searched and filtered
 * by cascade device), the tag's NDEF records it was read with and the trace of the reading; exports
 * the scan and its SOPAS data to the Downloads directory, imports exported scans, saves edited
 * values and deletes the scan.
 */
public class DebugShowScanPresenterImpl implements DebugShowScanPresenter {

    private final DebugShowScanMvpView view;
    private final String docId;
    /**
     * Fetched from the app component when the presenter is built.
     */
    private final ScanRepository repository = AppComponent.getInstance().scanRepository();
    /**
     * Parallel to the filter options: index 0 is null (all devices), then one pair per device key,
     * so an option index selects its pair directly.
     */
    private final List<Pair<CascadeType, SenderReceiverType>> filters = new ArrayList<>();

    /**
     * Null until a load succeeds; a failed reload keeps the scan loaded before.
     */
    private ScanDocument scan;
    private Pair<CascadeType, SenderReceiverType> filter;
    /**
     * Starts empty, so a filter chosen before any search is submitted with an empty query.
     */
    private CharSequence query = "";

    public DebugShowScanPresenterImpl(DebugShowScanMvpView view, String docId) {
        this.view = view;
        this.docId = docId;
    }

    @Override
    public void onViewCreated() {
        load();
    }

    /**
     * Tells a missing scan from an unreadable one. When reading throws, the raw JSON's stored
     * version is compared with the version this app writes, and a mismatch gets the version error.
     */
    private void load() {
        try {
            ScanDocument loaded = repository.get(docId);
            if (loaded == null) {
                // Turning null into this exception sends it down the same reload-error path.
                throw new FileNotFoundException("No scan " + docId);
            }
            scan = loaded;
        } catch (FileNotFoundException e) {
            view.showReloadError(e);
            return;
        } catch (RuntimeException e) {
            // a document another version of the app wrote
            JSONObject json = repository.toJson(docId);
            // optInt reads a missing or non-numeric version as 0.
            if (json != null && json.optInt(ScanRepository.PROPERTY_COUCHBASE_VERSION) != ScanRepository.COUCHBASE_VERSION) {
                view.showUnknownVersionError(json.optString(ScanRepository.PROPERTY_COUCHBASE_VERSION, null),
                        String.valueOf(ScanRepository.COUCHBASE_VERSION), e);
            } else {
                view.showReloadError(e);
            }
            return;
        }
        view.showScanDetails(docId, scan);
        view.showScanData(scan.getScanData());

        List<String> options = new ArrayList<>();
        options.add(SafetyAssistantApplication.getAppContext().getString(R.string.debug_show_scan_filter_all));
        // Cleared and refilled on every load so the indices stay in step with the options just
        // built.
        filters.clear();
        filters.add(null);
        for (String device : scan.getScanData().getDevices()) {
            // Each device key must read SenderReceiverType, underscore, CascadeType. For a key
            // "S_C", parts[0] is "S" and parts[1] is "C". A key without an underscore, or with
            // names the enums lack, throws out of load.
            String[] parts = device.split("_");
            options.add(device);
            filters.add(Pair.create(CascadeType.valueOf(parts[1]), SenderReceiverType.valueOf(parts[0])));
        }
        view.showFilterOptions(options.toArray(new String[0]));
    }

    /**
     * The payload of a record of the tag's message the scan was read with; null when the scan has
     * none.
     */
    private byte[] record(int index) {
        try {
            // The message is rebuilt from the stored bytes on every call; bytes that do not parse
            // give null, like a scan without a message.
            NdefMessage message = scan.getNdefMessage() == null ? null : new NdefMessage(scan.getNdefMessage());
            // An index past the last record also gives null.
            return message == null || message.getRecords().length <= index ? null : message.getRecords()[index].getPayload();
        } catch (FormatException e) {
            return null;
        }
    }

    private NdefCommand command() {
        byte[] payload = record(TagHandler.COMMAND_RECORD_INDEX);
        // The response dialog needs the command as well, so both dialogs parse it through here.
        return payload == null ? null : NdefCommand.parse(payload);
    }

    @Override
    public void onChevronUpClick() {
        view.scrollToPrevious();
    }

    @Override
    public void onChevronDownClick() {
        view.scrollToNext();
    }

    @Override
    public void onChevronDoubleUpClick() {
        view.scrollToPreviousExpanded();
    }

    @Override
    public void onChevronDoubleDownClick() {
        view.scrollToNextExpanded();
    }

    @Override
    public void onImportScanClick() {
        view.requestImportTree();
    }

    /**
     * Photos are taken on the screen of the scan's photos and comment.
     */
    @Override
    public void onAddPhotoClick() {
        view.openMeta(docId);
    }

    private static File exportFile(String name) {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates Downloads if it is absent; if creating fails, the write that follows throws and
        // the caller reports it.
        directory.mkdirs();
        return new File(directory, name);
    }

    @Override
    public void onExportScanClick() {
        File file = exportFile(docId + ".json");
        try {
            // Pretty-printed with an indent of 2. A null from toJson throws here and is reported
            // as an export error.
            FileUtils.writeStringToFile(file, repository.toJson(docId).toString(2), StandardCharsets.UTF_8);
            view.showExportSuccess(file);
        } catch (Exception e) {
            view.showExportError(e);
        }
    }

    @Override
    public void onExportConfigClick() {
        File file = exportFile(docId + "_sopas.json");
        try {
            // Writes the scan data held in memory since the last load, not a fresh read.
            FileUtils.writeStringToFile(file, scan.getScanData().toJson(), StandardCharsets.UTF_8);
            view.showExportSuccess(file);
        } catch (Exception e) {
            view.showWriteError(file.getName(), e);
        }
    }

    @Override
    public void onReloadClick() {
        load();
    }

    @Override
    public void onShowNdefResponseClick() {
        byte[] payload = record(TagHandler.RESPONSE_RECORD_INDEX);
        NdefCommand command = command();
        // A response is only decoded against the command it answers; if either is missing, the
        // view gets null.
        view.showResponse(payload == null || command == null ? null : new NdefResponse(payload, command));
    }

    @Override
    public void onShowNdefCommandClick() {
        view.showCommand(command());
    }

    @Override
    public void onShowNdefOffsetsClick() {
        byte[] payload = record(NdefTagReader.OFFSETS_RECORD_INDEX);
        view.showOffsets(payload == null ? null : new NdefOffsets(payload));
    }

    @Override
    public void onShowNdefChallengeClick() {
        byte[] payload = record(NdefTagReader.CHALLENGE_RECORD_INDEX);
        view.showChallenge(payload == null ? null : new NdefChallenge(payload));
    }

    @Override
    public void onShowFingerprintClick() {
        byte[] payload = record(NdefTagReader.FINGERPRINT_RECORD_INDEX);
        view.showFingerprint(payload == null ? null : new NdefFingerprint(payload));
    }

    @Override
    public void onShowScanMetaDataClick() {
        view.showStatusDialog(docId, scan);
    }

    /**
     * The commands the reading sent to the device.
     */
    @Override
    public void onShowScanTodoClick() {
        // A scan without error info gets an empty one, so the view never receives null.
        view.showNdefTrace(scan.getNfcErrorInfo() == null ? new NfcErrorInfo() : scan.getNfcErrorInfo());
    }

    @Override
    public void onFilterSelected(int index) {
        // A negative index clears the filter; any other index picks the pair that load stored at
        // the same position as its option.
        filter = index < 0 ? null : filters.get(index);
        view.onFilterSubmitted(query, filter);
    }

    @Override
    public void onSearchTextSubmitted(CharSequence query) {
        // Kept so a later filter change resubmits it together with the new filter.
        this.query = query;
        view.onFilterSubmitted(query, filter);
    }

    /**
     * Opens the first imported scan.
     */
    @Override
    public void onImportTreeSelected(ContentResolver contentResolver, DocumentFile directory) {
        try {
            // Runs synchronously on the calling thread; an empty result opens nothing.
            List<String> ids = repository.importScans(contentResolver, directory);
            if (!ids.isEmpty()) {
                view.openDocument(ids.get(0));
            }
        } catch (Exception e) {
            view.showImportError(e);
        }
    }

    @Override
    public void onChangeDetected() {
        try {
            // Saves the loaded scan as it stands in memory.
            repository.save(scan);
        } catch (Exception e) {
            view.showChangeError(e);
        }
    }

    @Override
    public void confirmDelete() {
        try {
            // A false result becomes FileNotFoundException so it reaches the view as a delete
            // error.
            if (!repository.delete(docId)) {
                throw new FileNotFoundException("No scan " + docId);
            }
            view.showDeleteSuccess();
        } catch (Exception e) {
            view.showDeleteError(e);
        }
    }
}
