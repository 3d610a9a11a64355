package de.galrivio.migrationplugin.cloning;

import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Dictionary;
import com.couchbase.lite.DictionaryInterface;
import com.couchbase.lite.Document;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class transforms data from couchbase to other structures.
 */
public class CouchbaseCloningTransformator {
    private static final String TAG = "CbCloningTransform";

    /**
     * These values are compared with the couchbaseVersion field of each document. Documents at or
     * below COUCHBASE_VERSION_JSON_HASHMAP get sopasData and uiContent converted into JSON
     * explicitly.
     */
    int COUCHBASE_VERSION_DETEC4 = 1; // first released couchbase database for detec 4
    int COUCHBASE_VERSION_JSON_HASHMAP = 2; // added objects sopasData and uiContent as Dictionary
    int COUCHBASE_VERSION_CURRENT = 3; // actual version

    /**
     * Transforms a result set containing a cloning from a couchbase database into a transfer structure
     * @param Dic a result set containing a cloning from a couchbase database
     * @return a corresponding TagContentCloning
     */
    TagContentCloning transformCouchbaseResultToTagContentCloning(DictionaryInterface Dic) throws CouchbaseLiteException {
        // Only id is required. name and safetyChecksum stay null when absent, and serialNumber is
        // logged but not copied.
        Log.d(TAG, "----------------");
        Log.d(TAG, "document id: " + Dic.getString("id"));
        Log.d(TAG, "name: " + Dic.getString("name"));
        Log.d(TAG, "safety checksum: " + Dic.getString("safetyChecksum"));
        Log.d(TAG, "serial number : " + Dic.getString("serialNumber"));

        // set doc id and name to tag content cloning
        String docId = Dic.getString("id");
        // Throwing here makes the caller reject the whole result set, not just this row.
        if (docId == null) {
            throw new CouchbaseLiteException("Doc Id is null");
        }
        TagContentCloning tagContentCloning = new TagContentCloning().setDocId(docId);
        if(Dic.contains("name")) {
            tagContentCloning.setName(Dic.getString("name"));
        }
        if(Dic.contains("safetyChecksum")) {
            tagContentCloning.setSafetyChecksum(Dic.getString("safetyChecksum"));
        }

        return tagContentCloning;
    }

    /**
     * Transforms a couchbase document into a JSON object
     * @param doc a couchbase document
     * @return a corresponding JSON-Object
     */
    public JSONObject transformCouchbaseDocumentToJson(Document doc) throws JSONException {
        // getInt yields 0 when the field is missing, so documents without a version take the
        // old-version dictionary branch below.
        int couchbaseVersion = doc.getInt("couchbaseVersion");
        Log.d(TAG, "----------------");
        Log.d(TAG, "converting couchbaseVersion " + couchbaseVersion);
        JSONObject result = new JSONObject();

        for (String key : doc.getKeys()) {
            // For version 2 and lower, sopasData and uiContent are copied key by key into a
            // JSONObject. All other keys, and newer versions, pass the raw value through.
            if (couchbaseVersion <= COUCHBASE_VERSION_JSON_HASHMAP && (key.equals("sopasData") || key.equals("uiContent"))) {
                result.put(key, convertDictionaryToJson(doc.getDictionary(key)));
            } else {
                result.put(key, doc.getValue(key));
            }
        }
        // toString(1) indents each nesting level by one space in the log.
        Log.d(TAG, "created JSON = " + result.toString(1));
        return result;
    }

    /**
     * A null dictionary yields an empty JSONObject. Only the top level is copied; nested values
     * are put as they are.
     */
    private JSONObject convertDictionaryToJson(Dictionary dictionary) throws JSONException {
        JSONObject result = new JSONObject();
        if (dictionary != null) {
            for (String key: dictionary.getKeys()) {
                result.put(key, dictionary.getValue(key));
            }
        }
        return result;
    }

}
