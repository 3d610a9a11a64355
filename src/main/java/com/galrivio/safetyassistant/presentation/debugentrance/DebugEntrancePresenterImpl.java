/*
 * Turns the developer menu's import request into a directory pick and then a background import.
 * The chosen tree goes to the scan repository on the io scheduler. The result comes back through
 * the main looper, where the progress is hidden and either success or the error is shown. The
 * single subscription is kept so onDestroy can dispose it.
 */
package com.galrivio.safetyassistant.presentation.debugentrance;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import com.galrivio.safetyassistant.app.di.AppComponent;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Imports scans off the main thread and reports the outcome to the developer menu.
 */
public class DebugEntrancePresenterImpl implements DebugEntrancePresenter {

    private final DebugEntranceContractView view;
    /**
     * Results are posted through this handler so the view is only touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by importScan; disposing it in onDestroy stops callbacks to a view that is gone.
     */
    private Disposable importing;

    public DebugEntrancePresenterImpl(DebugEntranceContractView view) {
        this.view = view;
    }

    @Override
    public void selectImportDirectory() {
        view.openDocumentTree();
    }

    @Override
    public void importScan(ContentResolver contentResolver, DocumentFile directory) {
        view.showImportProgress();
        // The imported ids are not used here; only success or failure reaches the view.
        importing = Single.fromCallable(() -> AppComponent.getInstance().scanRepository().importScans(contentResolver, directory))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(mainHandler::post))
                .subscribe(ids -> {
                    view.hideProgress();
                    view.showImportSuccess();
                }, e -> {
                    view.hideProgress();
                    view.showImportError(e);
                });
    }

    @Override
    public void onDestroy() {
        if (importing != null) {
            importing.dispose();
        }
    }
}
