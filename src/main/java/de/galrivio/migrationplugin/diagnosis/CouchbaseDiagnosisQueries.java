/*
 * Builds the Couchbase Lite query listing finished diagnosis scans. It returns the document id,
 * name and serial number of every document whose requestTodoState equals the string done. No
 * ordering is requested.
 */
package de.galrivio.migrationplugin.diagnosis;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.Expression;
import com.couchbase.lite.Meta;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.SelectResult;

import de.galrivio.migrationplugin.CouchbaseLiteDatabase;

public class CouchbaseDiagnosisQueries {

    Query createQuery(CouchbaseLiteDatabase database){
        return QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"),SelectResult.property("serialNumber"))
                .from(DataSource.database(database.getDatabase()))
                .where(Expression.property("requestTodoState").equalTo(Expression.string("done")));
    }

}
