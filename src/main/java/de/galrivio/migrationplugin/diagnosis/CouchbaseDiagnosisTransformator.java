package de.galrivio.migrationplugin.diagnosis;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Dictionary;
import com.couchbase.lite.DictionaryInterface;
import com.couchbase.lite.Document;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class transforms data from couchbase to other structures.
 */
public class CouchbaseDiagnosisTransformator {

    private static final String TAG = "CbDiagTransform";

    protected Context context;

    /**
     * These values are compared with the couchbaseVersion field of each document. Documents at or
     * below COUCHBASE_VERSION_JSON_HASHMAP get sopasData and uiContent converted explicitly.
     */
    int COUCHBASE_VERSION_DETEC4 = 1; // first released couchbase database for detec 4
    int COUCHBASE_VERSION_JSON_HASHMAP = 2; // added objects sopasData and uiContent as Dictionary
    int COUCHBASE_VERSION_CURRENT = 3; // actual version

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Transforms a result set containing a meta data object from a couchbase database into a transfer structure
     * @param Dic a result set containing a meta data object from a couchbase database
     * @return a corresponding TagContentDiagnosis
     */
    TagContentDiagnosis transformCouchbaseResultToTagContentMetaData(DictionaryInterface Dic) throws CouchbaseLiteException {
        // Only id is required. name stays null when absent, and serialNumber is logged but not
        // copied.
        Log.d(TAG, "----------------");
        Log.d(TAG, "document id: " + Dic.getString("id"));
        Log.d(TAG, "name: " + Dic.getString("name"));
        Log.d(TAG, "serial number : " + Dic.getString("serialNumber"));

        // set doc id and name to tag content meta data
        String docId = Dic.getString("id");
        // Throwing here makes the caller reject the whole result set, not just this row.
        if (docId == null) {
            throw new CouchbaseLiteException("Doc Id is null");
        }
        TagContentDiagnosis tagContentMetaData = new TagContentDiagnosis().setDocId(docId);
        if(Dic.contains("name")) {
            tagContentMetaData.setName(Dic.getString("name"));
        }

        return tagContentMetaData;
    }

    /**
     * Transforms a couchbase document into a JSON object
     * @param doc a couchbase document
     * @return a corresponding JSON-Object
     */
    public JSONObject transformCouchbaseDocumentToJson(Document doc) throws JSONException {
        // getInt yields 0 when the field is missing, so documents without a version are treated as
        // old ones.
        int couchbaseVersion = doc.getInt("couchbaseVersion");
        Log.d(TAG, "----------------");
        Log.d(TAG, "converting couchbaseVersion " + couchbaseVersion);
        JSONObject result = new JSONObject();

        for (String key : doc.getKeys()) {
            // Old-version dictionaries are converted, imageList paths are replaced by inlined
            // image data, and every other key is copied raw.
            if (couchbaseVersion <= COUCHBASE_VERSION_JSON_HASHMAP && (key.equals("sopasData") || key.equals("uiContent"))) {
                result.put(key, convertDictionaryToJson(doc.getDictionary(key)));
            } else if (key.equals("imageList")) {
                // If no image can be inlined, imageList is left out of the JSON entirely instead
                // of being copied as paths.
                convertImagesToBase64(doc, result);
            } else {
                result.put(key, doc.getValue(key));
            }
        }
        // toString(1) indents each nesting level by one space in the log.
        Log.d(TAG, "created JSON = " + result.toString(1));
        return result;
    }

    /**
     * A null dictionary yields an empty JSONObject. Only the top level is copied.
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

    /**
     * Builds a JSON array of data URIs from the stored paths. Files that do not exist are skipped
     * and logged.
     */
    private void convertImagesToBase64(Document doc, JSONObject json) throws JSONException {
        Map<String, Object> map = doc.toMap();
        ArrayList<String> imageList = (ArrayList<String>)map.get("imageList");
        if (imageList == null) {
            return;
        }
        JSONArray resultArray = new JSONArray();
        Iterator<String> i = imageList.iterator();
        while (i.hasNext()) {
            String imagePath = i.next();
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                Log.d(TAG, "Convert image " + imagePath);
                byte[] bytes = readFileToByteArray(imageFile);
                String base64Str = Base64.encodeToString(bytes, Base64.NO_WRAP);
                // Example: "/img/scan.JPG" gives extension "jpg", mapped to "jpeg", which produces
                // "data:image/jpeg;base64,...". A path with no dot, or whose last dot is its first
                // character, is skipped after its file has been read.
                int extIndex = imagePath.lastIndexOf('.');
                // only images with a file extension are added as data URI
                if (extIndex > 0) {
                    String extension = imagePath.substring(extIndex + 1).toLowerCase();
                    if (extension.equals("jpg")) {
                        extension = "jpeg";
                    }
                    base64Str = "data:image/" + extension + ";base64," + base64Str;
                    resultArray.put(base64Str);
                }
            } else {
                Log.d(TAG, "File " + imagePath + " does not exist");
            }
        }
        // An empty array is not written, so the key stays absent.
        if (resultArray.length() > 0) {
            json.put("imageList", resultArray);
        }
    }

    /**
     * The array length is the file size cast to int. An IOException is only printed, and the array
     * is returned as far as it was filled.
     */
    public static byte[] readFileToByteArray(File file) {
        FileInputStream fis = null;
        // Creating a byte array using the length of the file
        // file.length returns long which is cast to int
        byte[] bArray = new byte[(int) file.length()];
        try{
            fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            bis.read(bArray, 0, bArray.length );
            fis.close();
        }catch(IOException ioExp){
            ioExp.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException closeExp) {
                    closeExp.printStackTrace();
                }
            }
        }
        return bArray;
    }

}
