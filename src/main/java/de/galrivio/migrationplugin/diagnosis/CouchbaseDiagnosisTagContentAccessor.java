/*
 * Reads and deletes diagnosis scan documents in the diagnosis Couchbase Lite database. Each public
 * method opens an instance through getCouchbaseLite and closes it before returning. Listing maps
 * each done scan from CouchbaseDiagnosisQueries through CouchbaseDiagnosisTransformator. Single
 * reads return the document as JSON, and the transformer embeds its image files as data URIs.
 * Deletes first remove the image files named in the document's imageList, then delete the document
 * through the base class.
 */
package de.galrivio.migrationplugin.diagnosis;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouchbaseDiagnosisTagContentAccessor extends BaseCouchbaseTagContentAccessor {

    private static final String TAG = "CbDiagTCAcc";

    private final CouchbaseLiteFactory couchbaseLiteFactory;
    private final CouchbaseDiagnosisQueries couchbaseDiagnosisQueries;
    private final CouchbaseDiagnosisTransformator couchbaseDiagnosisTransformator;

    public CouchbaseDiagnosisTagContentAccessor(CouchbaseLiteFactory couchbaseLiteFactory,
                                                CouchbaseDiagnosisQueries couchbaseDiagnosisQueries,
                                                CouchbaseDiagnosisTransformator couchbaseDiagnosisTransformator){
        this.couchbaseLiteFactory = couchbaseLiteFactory;
        this.couchbaseDiagnosisQueries = couchbaseDiagnosisQueries;
        this.couchbaseDiagnosisTransformator = couchbaseDiagnosisTransformator;
    }

    /**
     * Same as the cloning accessor, but asks the factory for the diagnosis instance; factory
     * errors become CouchbaseCreateFailedException.
     */
    @Override
    protected CouchbaseLiteDatabase getCouchbaseLite() throws CouchbaseCreateFailedException {
        // open the database
        CouchbaseLiteDatabase couchbaseLite = null;
        try {
            couchbaseLite = couchbaseLiteFactory.createDiagnosisInstance(context);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            throw new CouchbaseCreateFailedException("Error on opening the Couchbase database", e);
        }
        return couchbaseLite;
    }

    /**
     * Initializes a new query and transforms the result into a list of completed scans.
     * @return List of completed scans
     * @throws CouchbaseReadFailedException if the query failed
     */
    public List<TagContentDiagnosis> queryAllScans() throws CouchbaseReadFailedException {
        Log.d(TAG, "Query latest scans");

        // open the database
        CouchbaseLiteDatabase couchbaseLite;
        try {
            couchbaseLite = getCouchbaseLite();
        } catch (CouchbaseCreateFailedException e) {
            throw new CouchbaseReadFailedException("Error on opening the Couchbase database", e);
        }

        List<TagContentDiagnosis> latestScans = new ArrayList<>();
        // With no underlying database, an empty list is returned without querying.
        if(couchbaseLite.getDatabase() == null) return latestScans;

        // create the query
        Query query = couchbaseDiagnosisQueries.createQuery(couchbaseLite);
        // execute the query
        try {
            ResultSet rs = query.execute();
            // Only documents with requestTodoState done reach this loop. A row without an id
            // throws in the transformer and fails the whole listing as
            // CouchbaseReadFailedException.
            for(Result r : rs){
                latestScans.add(couchbaseDiagnosisTransformator.transformCouchbaseResultToTagContentMetaData(r));
            }
        } catch (CouchbaseLiteException e) {
            throw new CouchbaseReadFailedException("Error on reading the latest scans results", e);
        } finally {
            couchbaseLite.close();
        }
        return latestScans;
    }

    /**
     * Reads any document by id, whatever its requestTodoState, and throws
     * CouchbaseReadFailedException when it is missing. Existing image files with an extension come
     * back as base64 data URIs; for example, scan.jpg becomes data:image/jpeg;base64,... Files
     * without an extension are left out.
     */
    public JSONObject querySingleScan(final String documentId) throws CouchbaseReadFailedException, JSONException {
        Document doc;
        JSONObject result;

        try (CouchbaseLiteDatabase couchbaseLite = getCouchbaseLite()) {
            doc = couchbaseLite.getById(documentId);
            if (doc == null) {
                Log.d(TAG, "Document with id " + documentId + " not found");
                throw new CouchbaseReadFailedException("Document is null");
            }
            result = couchbaseDiagnosisTransformator.transformCouchbaseDocumentToJson(doc);
        } catch (CouchbaseCreateFailedException ex) {
            throw new CouchbaseReadFailedException("Error on opening the Couchbase database", ex);
        }
        return result;
    }

    /**
     * Deletes the document with the passed id from the database.
     * Also deletes all pictures which are linked in the imageList.
     * @param docId of document to delete
     * @throws CouchbaseDeleteFailedException if the document could not be deleted
     * @return true if deletion finished successful
     */
    @Override()
    public boolean deleteByDocId(String docId) throws CouchbaseDeleteFailedException {

        try (CouchbaseLiteDatabase couchbaseLite = getCouchbaseLite()) {

            Log.d(TAG, "Start deletion of document with id: " + docId + "including the image list");
            Document doc = couchbaseLite.getById(docId);
            // A missing document is treated as already deleted and returns true, so no image files
            // are touched.
            if (doc == null) {
                Log.d(TAG, "Document with id " + docId + " not found - no delete necessary");
                return true;
            }

            // The paths are read before the document is deleted, since the document is where they
            // are recorded.
            List<String> imageList = getImageList(doc);
            // Null when the document has no imageList key or the key holds null; then only the
            // document is deleted.
            if (imageList != null) {
                for (String imagePath : imageList){
                    File file = new File(imagePath);
                    // check if file exists and delete it
                    if(file.exists()){
                        // In testMode the file is kept and the log reports true. Otherwise the
                        // result of file.delete() is logged, and a false result stops neither the
                        // loop nor the document delete.
                        Log.d(TAG,"Deletion of file " + imagePath + " successful: " + ((testMode) ? true : file.delete()));
                    } else {
                        Log.d(TAG,"File " + imagePath + " does not exist - no deletion necessary");
                    }
                }
            }

            // Runs on the same open instance, which try-with-resources closes afterwards.
            return super.deleteByDocId(couchbaseLite, docId);
        } catch (CouchbaseCreateFailedException e) {
            throw new CouchbaseDeleteFailedException("Error on opening the Couchbase database", e);
        }
    }

    /**
     * Extracts the list of file paths from the document
     *
     * @param doc the couchbase document
     * @return imageList
     */
    private List<String> getImageList(Document doc) {
        // Precondition: the stored imageList must come out of toMap as an ArrayList of path
        // strings; any other type fails the cast below with ClassCastException.
        Map<String, Object> map = doc.toMap();
        if (map.containsKey("imageList") == false) {
            return null;
        }
        return (ArrayList<String>)map.get("imageList");
    }
}
