/*
 * Reaches the main screen the way a user does (launcher splash, tap, main), then clicks the
 * navigation drawer's entries one by one, checks which screen or intent each starts, and that the
 * started screen's own drawer highlights its entry. A static debug override in the application
 * class, set through reflection, together with NFC and the key store decides which entries are
 * shown; tearDown clears it so the next test starts without it.
 */
package com.galrivio.safetyassistant.domain.presentation.navigationdrawer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.StartScreenshotTest;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.debugentrance.DebugEntranceView;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;
import com.galrivio.safetyassistant.presentation.dipswitch.configurator.DipSwitchConfiguratorView;
import com.galrivio.safetyassistant.presentation.main.MainView;
import com.galrivio.safetyassistant.presentation.oslicenses.OsLicensesView;
import com.galrivio.safetyassistant.presentation.passwordstore.PasswordStoreView;
import com.galrivio.safetyassistant.presentation.privacypolicy.PrivacyPolicyView;
import com.galrivio.safetyassistant.presentation.wirelessconfig.entrance.WirelessConfigEntranceView;

import de.galrivio.AndroidKeyStoreProvider;
import de.galrivio.nfcplugin.M24SRTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * debugOverride is static, so without resetting it the value set by one test could carry over
     * into the tests that run after it in the same process.
     */
    @After
    public void tearDown() throws Exception {
        debugOverride(null);
    }

    /**
     * Reflection is needed because the field is private; set(null, ...) works because the field is
     * static, and a Boolean lets tearDown write null.
     */
    private static void debugOverride(Boolean value) throws Exception {
        Field debugOverride = SafetyAssistantApplication.class.getDeclaredField("debugOverride");
        debugOverride.setAccessible(true);
        debugOverride.set(null, value);
    }

    /**
     * The splash screen does not open the main screen by itself here: the tap starts it, and
     * Robolectric only records the intent, so MainView is built from that recorded intent.
     */
    private static MainView startMainScreen() throws Exception {
        Activity splash = StartScreenshotTest.launch();
        splash.findViewById(R.id.splashscreen_content).performClick();
        return Robolectric.buildActivity(MainView.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks the drawer entry and returns the intent it started.
     */
    private static Intent open(Activity activity, int entry) {
        // getNextStartedActivity removes the intent it returns, so each call sees the intent
        // started by this click, or null if the click started nothing.
        activity.findViewById(entry).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks the target class before building, then that the screen did not finish itself during
     * setup, which would mean it rejected the intent it was given.
     */
    private static <T extends Activity> T land(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertFalse(activity.isFinishing());
        return activity;
    }

    /**
     * Each screen has its own drawer, so the colour is read from the entry inside the given
     * activity, not from the main screen's drawer.
     */
    private static int textColor(Activity activity, int entry) {
        return ((TextView) activity.findViewById(entry)).getCurrentTextColor();
    }

    /**
     * NFC, the key store and the debug override are all enabled before the main screen is built,
     * because its drawer decides which entries to show while it is created.
     */
    @Test
    public void eachEntryOpensItsScreenWhichMarksItsEntry() throws Exception {
        M24SRTag.enableNfc(RuntimeEnvironment.getApplication());
        AndroidKeyStoreProvider.install();
        debugOverride(true);
        MainView main = startMainScreen();
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_drawer_txtConfiguration).getVisibility());
        int active = main.getColor(R.color.colorTextMenuActive);

        // Both DIP entries open the same configurator screen; only the device type extra, deTec or
        // deTem, tells them apart.
        Intent dip = open(main, R.id.navigation_drawer_txtDipSwitch);
        assertEquals(DipDeviceType.deTec, dip.getSerializableExtra(IntentExtras.EXTRA_DIP_DEVICE_TYPE));
        land(DipSwitchConfiguratorView.class, dip);
        Intent dipDetem = open(main, R.id.navigation_drawer_txtDipSwitchDetem);
        assertEquals(DipDeviceType.deTem, dipDetem.getSerializableExtra(IntentExtras.EXTRA_DIP_DEVICE_TYPE));
        land(DipSwitchConfiguratorView.class, dipDetem);
        // All clicks happen in the main screen's drawer; each landed screen is only built to check
        // it accepts the intent and marks its entry.
        land(WirelessConfigEntranceView.class, open(main, R.id.navigation_drawer_txtConfiguration));

        PasswordStoreView passwordStore = land(PasswordStoreView.class, open(main, R.id.navigation_drawer_txtPasswordStore));
        assertEquals(active, textColor(passwordStore, R.id.navigation_drawer_txtPasswordStore));
        // Besides marking its own entry active, the password store screen must show other entries,
        // here configuration, in the inactive colour.
        assertEquals(main.getColor(R.color.colorTextMenuInactive), textColor(passwordStore, R.id.navigation_drawer_txtConfiguration));

        OsLicensesView licences = land(OsLicensesView.class, open(main, R.id.navigation_drawer_txtLegalInformation));
        // The licence and privacy screens show bundled HTML from the app's assets, checked through
        // the URL the WebView last loaded.
        assertEquals("file:///android_asset/os_licenses.html", shadowOf((WebView) licences.findViewById(R.id.os_licenses_webview)).getLastLoadedUrl());
        assertEquals(active, textColor(licences, R.id.navigation_drawer_txtLegalInformation));

        PrivacyPolicyView privacy = land(PrivacyPolicyView.class, open(main, R.id.navigation_drawer_txtPrivacyPolicy));
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf((WebView) privacy.findViewById(R.id.privacy_policy_webview)).getLastLoadedUrl());

        DebugEntranceView developTools = land(DebugEntranceView.class, open(main, R.id.navigation_drawer_txtDevelopTools));
        assertEquals(active, textColor(developTools, R.id.navigation_drawer_txtDevelopTools));

        // The homepage entry opens no screen of the app; it starts an ACTION_VIEW intent for the
        // URL from resources, so there is nothing to land on.
        Intent homepage = open(main, R.id.navigation_drawer_txtHomepage);
        assertEquals(Intent.ACTION_VIEW, homepage.getAction());
        assertEquals(main.getString(R.string.navigation_drawer_link_homepage_url), homepage.getDataString());
    }

    /**
     * The entries that eachEntryOpensItsScreen... clicks are shown with NFC and the debug override only.
     */
    @Test
    public void withoutNfcAndDebugOverrideConfigurationAndDevelopToolsAreHidden() throws Exception {
        // Built with NFC not enabled and debugOverride left at null by tearDown.
        MainView main = startMainScreen();
        assertEquals(View.GONE, main.findViewById(R.id.navigation_drawer_txtConfiguration).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.navigation_drawer_txtPasswordStore).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.navigation_drawer_txtDevelopTools).getVisibility());
        // The legal entry is the counter-example: it stays visible without NFC or the override.
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_drawer_txtLegalInformation).getVisibility());
    }

    @Test
    public void drawerShowsTheAppVersion() throws Exception {
        // The expected text is the version name of the app as built for the tests.
        MainView main = startMainScreen();
        assertEquals("1.0", ((TextView) main.findViewById(R.id.navigation_drawer_txtVersionName)).getText().toString());
    }
}
