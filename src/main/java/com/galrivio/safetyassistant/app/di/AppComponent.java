/*
 * Holds the Dagger object graph in a static instance that getInstance builds lazily. Provision
 * methods hand out graph objects directly, and each inject method fills the @Inject fields of the
 * object passed to it, so a caller must run its inject before it reads those fields.
 */
package com.galrivio.safetyassistant.app.di;

import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.core.cloning.CloningRepository;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.domain.passwordstore.PasswordStore;
import com.galrivio.safetyassistant.domain.presentation.navigationdrawer.NavigationDrawer;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcView;
import com.galrivio.safetyassistant.presentation.enternfc.fragments.error.EnterNfcErrorFragmentView;
import com.galrivio.safetyassistant.presentation.enternfc.fragments.finished.EnterNfcFinishedFragmentView;
import com.galrivio.safetyassistant.presentation.enternfc.fragments.help.EnterNfcHelpFragmentView;
import com.galrivio.safetyassistant.presentation.enternfc.fragments.progress.EnterNfcProgressFragmentView;
import com.galrivio.safetyassistant.presentation.pdfreport.PDFReportContentProvider;
import com.galrivio.safetyassistant.presentation.passwordstore.factoryreset.FactoryResetDialogFragment;
import com.galrivio.safetyassistant.presentation.passwordstore.loginfragment.LoginDialogFragment;
import com.galrivio.safetyassistant.presentation.passwordstore.passwordfragment.MasterPasswordDialogFragment;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's object graph: one instance per process, made on first use. Each class that gets its
 * fields injected has an inject method of its own.
 */
@Singleton
@Component
public abstract class AppComponent {

    private static AppComponent instance;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two graphs
     * with separate singleton instances.
     */
    public static synchronized AppComponent getInstance() {
        if (instance == null) {
            // DaggerAppComponent is the class Dagger generates from this component; its create
            // method takes no arguments because the component lists no modules.
            instance = DaggerAppComponent.create();
        }
        return instance;
    }

    /**
     * Provision methods like this one give the graph's objects to code that has no injected fields
     * of its own; scanRepository, passwordStore and cloningRepository work the same way.
     */
    public abstract ErrorIntentFactory errorIntentFactory();

    public abstract ScanRepository scanRepository();

    public abstract void inject(SafetyAssistantApplication application);

    public abstract void inject(NavigationDrawer navigationDrawer);

    public abstract void inject(EnterNfcView enterNfcView);

    public abstract void inject(EnterNfcErrorFragmentView enterNfcErrorFragmentView);

    public abstract void inject(EnterNfcFinishedFragmentView enterNfcFinishedFragmentView);

    public abstract void inject(EnterNfcProgressFragmentView enterNfcProgressFragmentView);

    public abstract void inject(EnterNfcHelpFragmentView enterNfcHelpFragmentView);
    public abstract void inject(PDFReportContentProvider pdfReportContentProvider);
    public abstract PasswordStore passwordStore();

    public abstract void inject(LoginDialogFragment loginDialogFragment);

    public abstract void inject(FactoryResetDialogFragment factoryResetDialogFragment);

    public abstract void inject(MasterPasswordDialogFragment masterPasswordDialogFragment);

    public abstract CloningRepository cloningRepository();
}
