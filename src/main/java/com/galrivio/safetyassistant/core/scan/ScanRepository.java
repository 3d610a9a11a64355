/*
 * Reads and writes scans as Couchbase Lite documents. get maps a document's properties onto a
 * ScanDocument, decoding JSON text and Base64 fields, and save maps them back onto a new or
 * existing document. page finds the ids of finished scans and loads each through get. toJson and
 * importScans exchange raw property maps with JSON files. All methods use the one database field,
 * which is null until open has run, and every method except importScans synchronizes on the
 * repository.
 */
package com.galrivio.safetyassistant.core.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Base64;

import androidx.documentfile.provider.DocumentFile;

import com.couchbase.lite.Array;
import com.couchbase.lite.CouchbaseLite;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.couchbase.lite.Document;
import com.couchbase.lite.Expression;
import com.couchbase.lite.Meta;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Ordering;
import com.couchbase.lite.Result;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.SelectResult;
import com.galrivio.safetyassistant.common.ui.model.SortOrder;
import com.galrivio.safetyassistant.common.ui.model.SortType;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.core.scan.model.NdefTraceEntry;
import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefCommand;
import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The scans, kept in the Couchbase Lite database com_galrivio_dete4nfc in the default database
 * directory, with the document properties that the migration plug-in reads as well.
 */
@Singleton
public class ScanRepository {

    public static final String DATABASE_NAME = "com_galrivio_dete4nfc";

    /**
     * Keys of the stored properties; id repeats the document id inside the properties, so toJson
     * output carries it and importScans can restore it.
     */
    public static final String PROPERTY_ID = "id";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_CREATED_AT = "createdAt";
    public static final String PROPERTY_REQUEST_TODO_STATE = "requestTodoState";
    public static final String PROPERTY_IMAGE_LIST = "imageList";
    public static final String PROPERTY_COUCHBASE_VERSION = "couchbaseVersion";
    public static final String PROPERTY_SERIAL_NUMBER = "serialNumber";
    public static final String PROPERTY_POWERED_DEVICE = "poweredDevice";
    public static final String PROPERTY_SOPAS_DATA = "sopasData";
    public static final String PROPERTY_POWER_UP_TIME = "powerUpTime";
    public static final String PROPERTY_COMMENT = "comment";
    public static final String PROPERTY_NDEF_MESSAGE = "ndefMessage";
    public static final String PROPERTY_NDEF_TRACE = "ndefTrace";

    /**
     * The document layout this app writes: sopasData (and powerUpTime) as JSON text.
     */
    public static final int COUCHBASE_VERSION = 3;

    /**
     * Replaced by each call to open.
     */
    private Database database;

    @Inject
    public ScanRepository() {
    }

    /**
     * Opens the scan database, creating it when it is missing; a database opened before is closed.
     */
    public synchronized void open(Context context) throws CouchbaseLiteException {
        // The library is initialised before any Database is created, and again on every open.
        CouchbaseLite.init(context);
        // A repeated open closes the earlier handle before creating a new one with the same name.
        if (database != null) {
            database.close();
        }
        database = new Database(DATABASE_NAME, new DatabaseConfiguration());
    }

    /**
     * One page of the completely read scans in the given order.
     */
    public synchronized List<ScanDocument> page(int page, int size, SortType sortType, SortOrder sortOrder) throws CouchbaseLiteException {
        // Sorts by name for SortType.name and by createdAt for every other sort type.
        Ordering.SortOrder ordering = Ordering.property(sortType == SortType.name ? PROPERTY_NAME : PROPERTY_CREATED_AT);
        List<ScanDocument> scans = new ArrayList<>();
        // Only ids are selected and each is loaded again through get; the nested synchronized call
        // works because Java monitors are reentrant.
        for (Result result : QueryBuilder.select(SelectResult.expression(Meta.id))
                .from(DataSource.database(database))
                .where(Expression.property(PROPERTY_REQUEST_TODO_STATE).equalTo(Expression.string(ScanDocument.REQUEST_TODO_STATE_DONE)))
                .orderBy(sortOrder == SortOrder.ascending ? ordering.ascending() : ordering.descending())
                .limit(Expression.intValue(size), Expression.intValue(page * size))
                .execute()) {
            scans.add(get(result.getString(PROPERTY_ID)));
        }
        return scans;
    }

    /**
     * The scan with the given id, or null.
     */
    public synchronized ScanDocument get(String id) {
        Document document = database.getDocument(id);
        if (document == null) {
            return null;
        }
        List<String> photos = new ArrayList<>();
        Array imageList = document.getArray(PROPERTY_IMAGE_LIST);
        // A missing imageList gives an empty photo list.
        for (int i = 0; imageList != null && i < imageList.count(); i++) {
            photos.add(imageList.getString(i));
        }
        ScanDocument scan = new ScanDocument(document.getId(), document.getString(PROPERTY_NAME), document.getLong(PROPERTY_CREATED_AT),
                document.getString(PROPERTY_REQUEST_TODO_STATE), photos);
        scan.setSerialNumber(document.getString(PROPERTY_SERIAL_NUMBER));
        // getValue keeps null for an absent property, where getBoolean would give false.
        scan.setPoweredDevice((Boolean) document.getValue(PROPERTY_POWERED_DEVICE));
        scan.setComment(document.getString(PROPERTY_COMMENT));
        // getInt gives 0 for a missing property, so contains decides between the stored number and
        // null.
        scan.setVersion(document.contains(PROPERTY_COUCHBASE_VERSION) ? document.getInt(PROPERTY_COUCHBASE_VERSION) : null);
        try {
            // Each of these properties is optional; an absent one leaves the ScanDocument's
            // default, an empty ScanData or null.
            String sopasData = document.getString(PROPERTY_SOPAS_DATA);
            if (sopasData != null) {
                scan.setScanData(new ScanData(sopasData));
            }
            String powerUpTime = document.getString(PROPERTY_POWER_UP_TIME);
            if (powerUpTime != null) {
                scan.setPowerUpTime(new NdefPowerUpTime(new JSONObject(powerUpTime)));
            }
            String ndefMessage = document.getString(PROPERTY_NDEF_MESSAGE);
            if (ndefMessage != null) {
                scan.setNdefMessage(Base64.decode(ndefMessage, Base64.NO_WRAP));
            }
            String ndefTrace = document.getString(PROPERTY_NDEF_TRACE);
            if (ndefTrace != null) {
                NfcErrorInfo errorInfo = new NfcErrorInfo();
                // The trace is a JSON array of objects with index, command and retries, command
                // being the Base64 payload that traceToJson writes.
                JSONArray entries = new JSONArray(ndefTrace);
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    errorInfo.addTraceEntry(new NdefTraceEntry(entry.getInt("index"),
                            NdefCommand.parse(Base64.decode(entry.getString("command"), Base64.NO_WRAP)), entry.getInt("retries")));
                }
                scan.setNfcErrorInfo(errorInfo);
            }
        } catch (JSONException e) {
            // Malformed JSON in any of these text properties fails the whole read instead of
            // returning a partial scan.
            throw new IllegalStateException("Scan " + id + " holds no valid JSON", e);
        }
        return scan;
    }

    /**
     * Stores the scan; the other properties of a stored document stay. A scan without an id gets
     * a new one.
     *
     * @return the id of the stored document
     */
    public synchronized String save(ScanDocument scan) throws CouchbaseLiteException {
        // With a stored document, a mutable copy is updated, so properties this method doesn't
        // write stay. An id with no stored document creates one under that id. No id lets
        // Couchbase generate one.
        Document stored = scan.getId() == null ? null : database.getDocument(scan.getId());
        MutableDocument document = stored != null ? stored.toMutable()
                : scan.getId() != null ? new MutableDocument(scan.getId()) : new MutableDocument();
        // The id is also written as a property, which toJson output and importScans rely on.
        document.setString(PROPERTY_ID, document.getId());
        document.setString(PROPERTY_NAME, scan.getName());
        document.setLong(PROPERTY_CREATED_AT, scan.getCreatedAt());
        document.setString(PROPERTY_REQUEST_TODO_STATE, scan.getRequestTodoState());
        document.setValue(PROPERTY_IMAGE_LIST, scan.getPhotos());
        // couchbaseVersion becomes 3 on every save, whatever version the document was read with.
        document.setInt(PROPERTY_COUCHBASE_VERSION, COUCHBASE_VERSION);
        document.setString(PROPERTY_SERIAL_NUMBER, scan.getSerialNumber());
        document.setValue(PROPERTY_POWERED_DEVICE, scan.getPoweredDevice());
        document.setString(PROPERTY_COMMENT, scan.getComment());
        document.setString(PROPERTY_SOPAS_DATA, scan.getScanData().toJson());
        // Stored as the text of toBundle(), which get parses back with new JSONObject.
        document.setString(PROPERTY_POWER_UP_TIME, scan.getPowerUpTime() == null ? null : scan.getPowerUpTime().toBundle().toString());
        // NO_WRAP keeps the Base64 on one line and matches the flag get decodes with.
        document.setString(PROPERTY_NDEF_MESSAGE, scan.getNdefMessage() == null ? null : Base64.encodeToString(scan.getNdefMessage(), Base64.NO_WRAP));
        document.setString(PROPERTY_NDEF_TRACE, scan.getNfcErrorInfo() == null ? null : traceToJson(scan.getNfcErrorInfo()));
        database.save(document);
        // For a scan without an id this is the generated id; the ScanDocument's own id stays null.
        return document.getId();
    }

    /**
     * Deletes the scan and its photo files.
     *
     * @return false when there is no such scan
     */
    public synchronized boolean delete(String id) throws CouchbaseLiteException {
        Document document = database.getDocument(id);
        if (document == null) {
            return false;
        }
        // The result of File.delete is ignored, so a missing photo file does not stop the document
        // from being deleted.
        for (String photo : get(id).getPhotos()) {
            new File(photo).delete();
        }
        database.delete(document);
        return true;
    }

    /**
     * All properties of the scan as JSON, or null when there is no such scan.
     */
    public synchronized JSONObject toJson(String id) {
        Document document = database.getDocument(id);
        // toMap gives the raw properties, id and couchbaseVersion included, which is the form
        // importScans reads back.
        return document == null ? null : new JSONObject(document.toMap());
    }

    /**
     * Writes each entry as an object with index, retries and command, the Base64 of the command's
     * payload; get reverses this with NdefCommand.parse.
     */
    private static String traceToJson(NfcErrorInfo errorInfo) {
        JSONArray entries = new JSONArray();
        try {
            for (NdefTraceEntry entry : errorInfo.getTraceEntries()) {
                entries.put(new JSONObject().put("index", entry.getIndex()).put("retries", entry.getRetries())
                        .put("command", Base64.encodeToString(entry.getCommand().getPayload(), Base64.NO_WRAP)));
            }
        } catch (JSONException e) {
            // Wrapped unchecked so that save, which declares only CouchbaseLiteException, needs no
            // JSON handling.
            throw new IllegalStateException(e);
        }
        return entries.toString();
    }

    /**
     * Stores the scans of the directory's JSON files (each the properties of one document, as
     * toJson gives them) under their ids; stored scans with these ids are replaced.
     *
     * @return the ids of the imported scans
     */
    public List<String> importScans(ContentResolver resolver, DocumentFile directory) throws IOException, JSONException, CouchbaseLiteException {
        if (!directory.isDirectory()) {
            throw new FileNotFoundException("No directory: " + directory.getUri());
        }
        List<String> ids = new ArrayList<>();
        for (DocumentFile file : directory.listFiles()) {
            // Only regular files whose name ends in .json are read; subdirectories and other files
            // are skipped.
            if (!file.isFile() || file.getName() == null || !file.getName().endsWith(".json")) {
                continue;
            }
            JSONObject json;
            try (InputStream in = resolver.openInputStream(file.getUri())) {
                // Each file must hold one JSON object in UTF-8. A read or parse error aborts the
                // import, and scans saved from earlier files stay.
                json = new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
            }
            // A file with an id is saved under that id and replaces the stored document with only
            // the file's properties; without an id a new one is generated.
            MutableDocument document = json.has(PROPERTY_ID) ? new MutableDocument(json.getString(PROPERTY_ID)) : new MutableDocument();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                document.setValue(key, plain(json.get(key)));
            }
            // Also writes a generated id into the properties, keeping the id property equal to the
            // document id.
            document.setString(PROPERTY_ID, document.getId());
            // Only the save holds the monitor, so other calls can run between files while the
            // files are read.
            synchronized (this) {
                database.save(document);
            }
            ids.add(document.getId());
        }
        return ids;
    }

    /**
     * A JSON value as the database keeps it: lists and maps instead of JSON arrays and objects.
     */
    private static Object plain(Object value) throws JSONException {
        // Works recursively: {"a":[1,{"b":null}]} becomes a map whose a is a list of 1 and a map
        // with b set to null.
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        } else if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).get(key)));
            }
            return map;
        }
        // JSONObject.NULL becomes Java null; strings, numbers and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
