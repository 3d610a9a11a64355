/*
 * Opens the scan database first and then the cloning database, turning a CouchbaseLiteException
 * from either into an IllegalStateException that names the failing database. If the scan database
 * fails, the cloning database is never opened, because the exception leaves before the second try.
 */
package com.galrivio.safetyassistant.core.init;

import android.app.Application;

import com.couchbase.lite.CouchbaseLiteException;
import com.galrivio.safetyassistant.core.cloning.CloningRepository;
import com.galrivio.safetyassistant.core.scan.ScanRepository;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Prepares what the screens need before the first one opens: the scan and cloning databases.
 */
@Singleton
public class AppInitializer {

    private final ScanRepository scanRepository;
    private final CloningRepository cloningRepository;

    @Inject
    public AppInitializer(ScanRepository scanRepository, CloningRepository cloningRepository) {
        this.scanRepository = scanRepository;
        this.cloningRepository = cloningRepository;
    }

    public void initialize(Application application) {
        try {
            scanRepository.open(application);
        } catch (CouchbaseLiteException e) {
            throw new IllegalStateException("Could not open the scan database", e);
        }
        try {
            cloningRepository.open(application);
        } catch (CouchbaseLiteException e) {
            throw new IllegalStateException("Could not open the cloning database", e);
        }
    }
}
