package com.galrivio.safetyassistant.core.scan;

import android.content.Context;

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
import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;

import org.json.JSONException;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The scans, kept in the Couchbase Lite database com_galrivio_dete4nfc in the default database
 * directory, with the document properties that the migration plug-in reads as well.
 */
@Singleton
public class ScanRepository {

    public static final String DATABASE_NAME = "com_galrivio_dete4nfc";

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

    /**
     * The document layout this app writes: sopasData (and powerUpTime) as JSON text.
     */
    public static final int COUCHBASE_VERSION = 3;

    private Database database;

    @Inject
    public ScanRepository() {
    }

    /**
     * Opens the scan database, creating it when it is missing; a database opened before is closed.
     */
    public synchronized void open(Context context) throws CouchbaseLiteException {
        CouchbaseLite.init(context);
        if (database != null) {
            database.close();
        }
        database = new Database(DATABASE_NAME, new DatabaseConfiguration());
    }

    /**
     * One page of the completely read scans in the given order.
     */
    public synchronized List<ScanDocument> page(int page, int size, SortType sortType, SortOrder sortOrder) throws CouchbaseLiteException {
        Ordering.SortOrder ordering = Ordering.property(sortType == SortType.name ? PROPERTY_NAME : PROPERTY_CREATED_AT);
        List<ScanDocument> scans = new ArrayList<>();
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
        for (int i = 0; imageList != null && i < imageList.count(); i++) {
            photos.add(imageList.getString(i));
        }
        ScanDocument scan = new ScanDocument(document.getId(), document.getString(PROPERTY_NAME), document.getLong(PROPERTY_CREATED_AT),
                document.getString(PROPERTY_REQUEST_TODO_STATE), photos);
        scan.setSerialNumber(document.getString(PROPERTY_SERIAL_NUMBER));
        scan.setPoweredDevice((Boolean) document.getValue(PROPERTY_POWERED_DEVICE));
        scan.setComment(document.getString(PROPERTY_COMMENT));
        try {
            String sopasData = document.getString(PROPERTY_SOPAS_DATA);
            if (sopasData != null) {
                scan.setScanData(new ScanData(sopasData));
            }
            String powerUpTime = document.getString(PROPERTY_POWER_UP_TIME);
            if (powerUpTime != null) {
                scan.setPowerUpTime(new NdefPowerUpTime(new JSONObject(powerUpTime)));
            }
        } catch (JSONException e) {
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
        Document stored = scan.getId() == null ? null : database.getDocument(scan.getId());
        MutableDocument document = stored != null ? stored.toMutable()
                : scan.getId() != null ? new MutableDocument(scan.getId()) : new MutableDocument();
        document.setString(PROPERTY_ID, document.getId());
        document.setString(PROPERTY_NAME, scan.getName());
        document.setLong(PROPERTY_CREATED_AT, scan.getCreatedAt());
        document.setString(PROPERTY_REQUEST_TODO_STATE, scan.getRequestTodoState());
        document.setValue(PROPERTY_IMAGE_LIST, scan.getPhotos());
        document.setInt(PROPERTY_COUCHBASE_VERSION, COUCHBASE_VERSION);
        document.setString(PROPERTY_SERIAL_NUMBER, scan.getSerialNumber());
        document.setValue(PROPERTY_POWERED_DEVICE, scan.getPoweredDevice());
        document.setString(PROPERTY_COMMENT, scan.getComment());
        document.setString(PROPERTY_SOPAS_DATA, scan.getScanData().toJson());
        document.setString(PROPERTY_POWER_UP_TIME, scan.getPowerUpTime() == null ? null : scan.getPowerUpTime().toBundle().toString());
        database.save(document);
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
        return document == null ? null : new JSONObject(document.toMap());
    }
}
