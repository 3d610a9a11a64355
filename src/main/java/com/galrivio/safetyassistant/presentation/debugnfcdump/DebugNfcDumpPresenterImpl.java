/*
 * Keeps the last tag delivered by the screen's NFC intents and runs a pull or push against it
 * through run. run refuses to start without a tag, shows progress, does the tag I/O off the main
 * thread and posts the outcome back through the main looper. A TagLostException clears the kept
 * tag, so the next action needs the tag brought to the phone again. A push that loses its tag gets
 * its own message. The dump file's modification time is what the screen shows as its creation
 * time.
 */
package com.galrivio.safetyassistant.presentation.debugnfcdump;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.os.Looper;

import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.util.DateTimeFormatter;
import com.galrivio.safetyassistant.util.FileUtils;

import de.galrivio.nfcplugin.M24SRCommandCenter;
import de.galrivio.nfcplugin.M24SRConfiguration;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;

/**
 * Pulls the whole NDEF file of the tag last brought to the phone (8192 bytes: the NDEF message and
 * the datasets behind it) into a file of the app, and pushes that file back onto a tag. The tag
 * comes with the intents of the screen's foreground dispatch; tag I/O runs on the io scheduler.
 */
public class DebugNfcDumpPresenterImpl implements DebugNfcDumpPresenter {

    private final DebugNfcDumpContractView view;
    /**
     * A fixed file in the app's private files directory; every pull overwrites it and every push
     * reads it.
     */
    private final File dump = new File(SafetyAssistantApplication.getAppContext().getFilesDir(), "nfc_dump.bin");
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until an intent brings a tag, and null again after a TagLostException.
     */
    private Tag tag;
    private Disposable running;

    public DebugNfcDumpPresenterImpl(DebugNfcDumpContractView view) {
        this.view = view;
    }

    @Override
    public void onViewCreated() {
        view.showTagNotConnected();
        if (dump.exists()) {
            view.showDumpCreatedAt(DateTimeFormatter.formatTimestamp(dump.lastModified()));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // An intent without a tag extra leaves the kept tag as it is.
        Tag discovered = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (discovered != null) {
            tag = discovered;
            view.showTagConnected();
        }
    }

    @Override
    public void pullDump() {
        run(() -> {
            // Reads from offset 0 as many bytes as the default configuration gives for the NFC
            // size.
            byte[] content = new M24SRCommandCenter(IsoDep.get(tag)).readData(0, new M24SRConfiguration().getNfcSizeBytes(), null);
            Files.write(dump.toPath(), content);
        }, () -> {
            view.showDumpCreatedAt(DateTimeFormatter.formatTimestamp(dump.lastModified()));
            view.showPullSuccess();
        }, false);
    }

    @Override
    public void pushDump() {
        // The whole file is written starting at offset 0 of the tag.
        run(() -> new M24SRCommandCenter(IsoDep.get(tag)).writeDataBlock(FileUtils.readBytes(dump), 0, null),
                view::showPushSuccess, true);
    }

    /**
     * push only decides which message a lost tag gets in onFailed.
     */
    private void run(io.reactivex.functions.Action io, Runnable done, boolean push) {
        if (tag == null) {
            view.showTagNotConnected();
            return;
        }
        view.showProgress();
        running = Completable.fromAction(io)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(mainHandler::post))
                .subscribe(() -> {
                    view.hideProgress();
                    done.run();
                }, e -> onFailed(e, push));
    }

    /**
     * A lost tag during a pull still drops the tag but is shown as a generic error.
     */
    private void onFailed(Throwable e, boolean push) {
        if (e instanceof TagLostException) {
            tag = null;
            view.showTagNotConnected();
        }
        if (push && e instanceof TagLostException) {
            view.showPushTagLost();
        } else {
            view.showError(e);
        }
    }

    @Override
    public void onDestroy() {
        if (running != null) {
            running.dispose();
        }
    }
}
