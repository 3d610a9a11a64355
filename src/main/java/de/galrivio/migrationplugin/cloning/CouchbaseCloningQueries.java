/*
 * Builds the Couchbase Lite query that lists saved cloning configurations. It returns the document
 * id, name, safety checksum and serial number of every document, newest createdAt first.
 */
package de.galrivio.migrationplugin.cloning;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.Meta;
import com.couchbase.lite.Ordering;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.SelectResult;

import de.galrivio.migrationplugin.CouchbaseLiteDatabase;

public class CouchbaseCloningQueries {

    /**
     * Precondition: database.getDatabase() must be non-null, because it becomes the query's data
     * source.
     */
    Query createQuery(CouchbaseLiteDatabase database){
        return QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"), SelectResult.property("safetyChecksum"),SelectResult.property("serialNumber"))
                .from(DataSource.database(database.getDatabase()))
                .orderBy(Ordering.property("createdAt").descending());
    }
}
