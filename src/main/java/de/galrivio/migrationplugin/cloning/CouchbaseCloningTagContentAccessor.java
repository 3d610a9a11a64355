/*
 * Reads and deletes cloning configurations stored in the cloning Couchbase Lite database. Each
 * public method opens an instance through getCouchbaseLite and closes it before returning, so no
 * instance is shared between calls. Listing runs the query from CouchbaseCloningQueries and maps
 * each row with CouchbaseCloningTransformator. Single reads turn a whole document into JSON, and
 * deletes check for the document before handing off to the base class. Open failures are rewrapped
 * as read or delete exceptions matching the operation.
 */
package de.galrivio.migrationplugin.cloning;

import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.Result;
import com.couchbase.lite.ResultSet;

import de.galrivio.migrationplugin.BaseCouchbaseTagContentAccessor;
import de.galrivio.migrationplugin.CouchbaseLiteDatabase;
import de.galrivio.migrationplugin.CouchbaseLiteFactory;
import de.galrivio.migrationplugin.exceptions.CouchbaseCreateFailedException;
import de.galrivio.migrationplugin.exceptions.CouchbaseDeleteFailedException;
import de.galrivio.migrationplugin.exceptions.CouchbaseReadFailedException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouchbaseCloningTagContentAccessor extends BaseCouchbaseTagContentAccessor {

    private static final String TAG = "CbCloningTCAcc";

    private final CouchbaseLiteFactory couchbaseLiteFactory;
    private final CouchbaseCloningQueries couchbaseCloningQueries;
    private final CouchbaseCloningTransformator couchbaseCloningTransformator;

    public CouchbaseCloningTagContentAccessor(CouchbaseLiteFactory couchbaseLiteFactory,
                                              CouchbaseCloningQueries couchbaseCloningQueries,
                                              CouchbaseCloningTransformator couchbaseCloningTransformator){
        this.couchbaseLiteFactory = couchbaseLiteFactory;
        this.couchbaseCloningQueries = couchbaseCloningQueries;
        this.couchbaseCloningTransformator = couchbaseCloningTransformator;
    }

    /**
     * Opens the cloning database with the inherited context. A CouchbaseLiteException from the
     * factory is printed and rethrown as CouchbaseCreateFailedException, so callers handle only
     * the plugin's own exception type.
     */
    @Override
    protected CouchbaseLiteDatabase getCouchbaseLite() throws CouchbaseCreateFailedException {
        // open the database
        CouchbaseLiteDatabase couchbaseLite = null;
        try {
            couchbaseLite = couchbaseLiteFactory.createCloningInstance(context);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            throw new CouchbaseCreateFailedException("Error on opening the Couchbase database", e);
        }
        return couchbaseLite;
    }


    /**
     * Initializes a new query and transforms the result into a list of cloning configurations.
     * @return List of cloning configurations
     * @throws CouchbaseReadFailedException if the query failed
     */
    public List<TagContentCloning> queryAllConfigurations() throws CouchbaseReadFailedException {
        Log.d(TAG, "Query all configurations");

        // open the database
        CouchbaseLiteDatabase couchbaseLite;
        try {
            // Opened without try-with-resources; the finally block below closes it once the query
            // has run.
            couchbaseLite = getCouchbaseLite();
        } catch (CouchbaseCreateFailedException e) {
            throw new CouchbaseReadFailedException("Error on opening the Couchbase database", e);
        }

        List<TagContentCloning> allConfigurations = new ArrayList<>();
        // With no underlying database, an empty list is returned and no query runs, since the
        // query's data source needs a non-null database.
        if(couchbaseLite.getDatabase() == null) return allConfigurations;

        // create the query
        Query query = couchbaseCloningQueries.createQuery(couchbaseLite);
        // execute the query
        try {
            ResultSet rs = query.execute();
            // Rows keep the query's newest-first order. A row without an id makes the transformer
            // throw CouchbaseLiteException. That aborts the whole listing as
            // CouchbaseReadFailedException instead of skipping the row.
            for(Result r : rs){
                allConfigurations.add(couchbaseCloningTransformator.transformCouchbaseResultToTagContentCloning(r));
            }
        } catch (CouchbaseLiteException e) {
            throw new CouchbaseReadFailedException("Error on reading the configuration results", e);
        } finally {
            couchbaseLite.close();
        }
        return allConfigurations;
    }

    /**
     * Returns the full document as JSON, with sopasData and uiContent expanded when
     * couchbaseVersion is 2 or lower. A missing id is an error here, unlike in deleteByDocId. A
     * JSONException from the conversion passes through unwrapped, and the database is closed on
     * every exit.
     */
    public JSONObject querySingleConfiguration(final String documentId) throws CouchbaseReadFailedException, JSONException {
        Document doc;
        JSONObject result;

        try (CouchbaseLiteDatabase couchbaseLite = getCouchbaseLite()) {
            doc = couchbaseLite.getById(documentId);
            if (doc == null){
                Log.d(TAG, "Document with id " + documentId + " not found");
                throw new CouchbaseReadFailedException("Document is null");
            }
            result = couchbaseCloningTransformator.transformCouchbaseDocumentToJson(doc);
        } catch (CouchbaseCreateFailedException ex){
            throw new CouchbaseReadFailedException("Error on opening the Couchbase database", ex);
        }
        return result;
    }

    /**
     * Deletes the document with the passed id from the database.
     * @param docId of document to delete
     * @throws CouchbaseDeleteFailedException if the document could not be deleted
     * @return true if deletion finished successful
     */
    @Override()
    public boolean deleteByDocId(String docId) throws CouchbaseDeleteFailedException {
        Log.d(TAG, "Start deletion of cloning configuration with id: " + docId);

        // The try-with-resources block closes the database on every exit.
        try (CouchbaseLiteDatabase couchbaseLite = getCouchbaseLite()) {
            // A missing document counts as already deleted, so deleting the same id twice returns
            // true both times.
            Document doc = couchbaseLite.getById(docId);
            if(doc == null){
                Log.d(TAG, "Document with id " + docId + " not found - no delete necessary");
                return true;
            }

            // The base class works on this same open instance, which the try block closes
            // afterwards.
            return super.deleteByDocId(couchbaseLite, docId);
        } catch (CouchbaseCreateFailedException e) {
            throw new CouchbaseDeleteFailedException("Error on opening the Couchbase database", e);
        }
    }
}
