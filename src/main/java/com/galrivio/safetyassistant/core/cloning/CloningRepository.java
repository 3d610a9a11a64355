package com.galrivio.safetyassistant.core.cloning;

import android.content.ContentResolver;
import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.couchbase.lite.CouchbaseLite;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.couchbase.lite.Document;
import com.couchbase.lite.Meta;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Ordering;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.SelectResult;
import com.galrivio.safetyassistant.common.infoblock.configuration.model.CloningConfiguration;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.ScanRepository;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The cloning configurations, kept in the Couchbase Lite database com_galrivio_dete4nfc_cloning in
 * the default database directory, with the document properties that the migration plug-in reads
 * as well (id, name, createdAt, serialNumber, safetyChecksum, sopasData, couchbaseVersion).
 */
@Singleton
public class CloningRepository {

    public static final String DATABASE_NAME = "com_galrivio_dete4nfc_cloning";

    public static final String PROPERTY_SAFETY_CHECKSUM = "safetyChecksum";
    public static final String PROPERTY_VERIFIED = "verified";

    private Database database;

    @Inject
    public CloningRepository() {
    }

    /**
     * Opens the cloning database, creating it when it is missing; a database opened before is
     * closed.
     */
    public synchronized void open(Context context) throws CouchbaseLiteException {
        CouchbaseLite.init(context);
        if (database != null) {
            database.close();
        }
        database = new Database(DATABASE_NAME, new DatabaseConfiguration());
    }

    /**
     * All configurations, the newest first.
     */
    public synchronized List<CloningConfiguration> list() throws CouchbaseLiteException {
        List<CloningConfiguration> configurations = new ArrayList<>();
        for (Result result : QueryBuilder.select(SelectResult.expression(Meta.id))
                .from(DataSource.database(database))
                .orderBy(Ordering.property(ScanRepository.PROPERTY_CREATED_AT).descending())
                .execute()) {
            configurations.add(get(result.getString(ScanRepository.PROPERTY_ID)));
        }
        return configurations;
    }

    /**
     * The configuration with the given id, or null.
     */
    public synchronized CloningConfiguration get(String id) {
        Document document = database.getDocument(id);
        if (document == null) {
            return null;
        }
        try {
            String sopasData = document.getString(ScanRepository.PROPERTY_SOPAS_DATA);
            CloningConfiguration configuration = new CloningConfiguration(document.getId(), document.getString(ScanRepository.PROPERTY_NAME),
                    document.getLong(ScanRepository.PROPERTY_CREATED_AT), document.getString(ScanRepository.PROPERTY_SERIAL_NUMBER),
                    document.getString(PROPERTY_SAFETY_CHECKSUM), sopasData == null ? new ScanData() : new ScanData(sopasData));
            configuration.setVersion(document.getInt(ScanRepository.PROPERTY_COUCHBASE_VERSION));
            return configuration;
        } catch (JSONException e) {
            throw new IllegalStateException("Configuration " + id + " holds no valid JSON", e);
        }
    }

    /**
     * Stores the configuration; the other properties of a stored document stay. A configuration
     * without an id gets a new one.
     *
     * @return the id of the stored document
     */
    public synchronized String save(CloningConfiguration configuration) throws CouchbaseLiteException {
        Document stored = configuration.getId() == null ? null : database.getDocument(configuration.getId());
        MutableDocument document = stored != null ? stored.toMutable()
                : configuration.getId() != null ? new MutableDocument(configuration.getId()) : new MutableDocument();
        document.setString(ScanRepository.PROPERTY_ID, document.getId());
        document.setString(ScanRepository.PROPERTY_NAME, configuration.getName());
        document.setLong(ScanRepository.PROPERTY_CREATED_AT, configuration.getCreatedAt());
        document.setString(ScanRepository.PROPERTY_SERIAL_NUMBER, configuration.getSerialNumber());
        document.setString(PROPERTY_SAFETY_CHECKSUM, configuration.getSafetyChecksum());
        document.setString(ScanRepository.PROPERTY_SOPAS_DATA, configuration.getScanData().toJson());
        document.setInt(ScanRepository.PROPERTY_COUCHBASE_VERSION, ScanRepository.COUCHBASE_VERSION);
        database.save(document);
        return document.getId();
    }

    /**
     * Marks the configuration as verified on a device, or not, for developers.
     *
     * @return false when there is no such configuration
     */
    public synchronized boolean setVerified(String id, boolean verified) throws CouchbaseLiteException {
        Document document = database.getDocument(id);
        if (document == null) {
            return false;
        }
        database.save(document.toMutable().setValue(PROPERTY_VERIFIED, verified));
        return true;
    }

    /**
     * All properties of the configuration as JSON, or null when there is no such configuration.
     */
    public synchronized JSONObject toJson(String id) {
        Document document = database.getDocument(id);
        return document == null ? null : new JSONObject(document.toMap());
    }

    /**
     * Stores the configurations of the directory's JSON files (each the properties of one
     * document, as toJson gives them; sopasData as JSON text or object) under their ids.
     */
    public void importConfigurations(ContentResolver resolver, DocumentFile directory) throws IOException, JSONException, CouchbaseLiteException {
        if (!directory.isDirectory()) {
            throw new FileNotFoundException("No directory: " + directory.getUri());
        }
        for (DocumentFile file : directory.listFiles()) {
            if (!file.isFile() || file.getName() == null || !file.getName().endsWith(".json")) {
                continue;
            }
            JSONObject json;
            try (InputStream in = resolver.openInputStream(file.getUri())) {
                json = new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
            }
            Object sopasData = json.opt(ScanRepository.PROPERTY_SOPAS_DATA);
            save(new CloningConfiguration(json.has(ScanRepository.PROPERTY_ID) ? json.getString(ScanRepository.PROPERTY_ID) : null,
                    json.has(ScanRepository.PROPERTY_NAME) ? json.getString(ScanRepository.PROPERTY_NAME) : null,
                    json.optLong(ScanRepository.PROPERTY_CREATED_AT, System.currentTimeMillis()),
                    json.has(ScanRepository.PROPERTY_SERIAL_NUMBER) ? json.getString(ScanRepository.PROPERTY_SERIAL_NUMBER) : null,
                    json.has(PROPERTY_SAFETY_CHECKSUM) ? json.getString(PROPERTY_SAFETY_CHECKSUM) : null,
                    sopasData == null ? new ScanData() : new ScanData(sopasData.toString())));
        }
    }

    /**
     * @return false when there is no such configuration
     */
    public synchronized boolean delete(String id) throws CouchbaseLiteException {
        Document document = database.getDocument(id);
        if (document == null) {
            return false;
        }
        database.delete(document);
        return true;
    }
}
