package com.galrivio.safetyassistant.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.core.usecase.communication.UseCaseParameters;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.data.documents.model.types.DocumentType;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcMode;
import com.galrivio.safetyassistant.presentation.main.MainView;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the intents that open the app's screens, with the extras each screen reads. Screens that
 * come with other parts of the app are named by their class name.
 */
@Singleton
public class ErrorIntentFactory {

    private static final String PRESENTATION = "com.galrivio.safetyassistant.presentation.";

    @Inject
    public ErrorIntentFactory() {
    }

    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, PRESENTATION + className);
    }

    /**
     * The main screen: the list of the latest scans.
     */
    public Intent createDashboardIntent(Context context) {
        return new Intent(context, MainView.class);
    }

    /**
     * The dashboard of one scan.
     */
    public Intent createDocumentIntent(Context context, String docId) {
        return screen(context, "scandashboard.ScanDashboardView").putExtra(IntentExtras.DOC_ID, docId);
    }

    /**
     * The photos and comment of a scan.
     */
    public Intent createDocumentDetailsIntent(Context context, String docId) {
        return screen(context, "scanannotation.ScanAnnotationView").putExtra(IntentExtras.DOC_ID, docId);
    }

    /**
     * The SOPAS data of a scan, for developers.
     */
    public Intent createDebugIntent(Context context, String docId) {
        return screen(context, "debugshowscan.DebugShowScanView").putExtra(IntentExtras.DOC_ID, docId);
    }

    /**
     * The details of an error or warning of a device.
     */
    public Intent createPowerUpIntent(Context context, PowerUpEventKey eventKey) {
        return screen(context, "devicenotificationdetails.DeviceNotificationDetailsView").putExtra(IntentExtras.EXTRA_POWER_UP_EVENT, eventKey);
    }

    /**
     * The wireless configuration of the cloning document, or the main screen without one.
     */
    public Intent createWirelessConfigDashboardIntent(Context context, String docId) {
        return docId == null ? createDashboardIntent(context)
                : screen(context, "wirelessconfig.dashboard.WirelessConfigDashboardView").putExtra(IntentExtras.DOC_ID, docId);
    }

    /**
     * The beam status of a scan's devices.
     */
    public Intent createBeamStatusIntent(Context context, String docId) {
        return screen(context, "scanbeamstatus.ScanBeamStatusView").putExtra(IntentExtras.DOC_ID, docId);
    }

    /**
     * The error history of a scan's devices.
     */
    public Intent createErrorHistoryIntent(Context context, String docId) {
        return screen(context, "scanerrorhistory.ScanErrorHistoryView").putExtra(IntentExtras.DOC_ID, docId);
    }

    /**
     * The switch-off (red switching) events of a scan's devices.
     */
    public Intent createRedSwitchingEventsIntent(Context context, String docId) {
        return screen(context, "scanredswitchingevents.ScanRedSwitchingEventsView").putExtra(IntentExtras.DOC_ID, docId);
    }

    /**
     * One switch-off event, its time computed from the scan's power-up time.
     */
    public Intent createEventDetailsIntent(Context context, PowerUpEventKey eventKey, NdefPowerUpTime powerUpTime) {
        return screen(context, "redswitchingdetails.RedSwitchingDetailsView")
                .putExtra(IntentExtras.EVENT_KEY, eventKey)
                .putExtra(IntentExtras.POWER_UP_TIME, powerUpTime);
    }

    /**
     * A configuration error: its title, what to do, and the device it concerns (may be null).
     */
    public Intent createMessageIntent(Context context, String title, String message, String deviceName) {
        return screen(context, "configerrordetails.ConfigErrorDetailsView")
                .putExtra(IntentExtras.EXTRA_ERROR_TITLE, title)
                .putExtra(IntentExtras.EXTRA_ERROR_DESCRIPTION, message)
                .putExtra(IntentExtras.EXTRA_DEVICE_NAME, deviceName);
    }

    /**
     * The screen that reads an NFC tag in the given mode.
     */
    public Intent createEnterNfcIntent(Context context, EnterNfcMode mode) {
        return screen(context, "enternfc.EnterNfcView").putExtra(IntentExtras.INTENT_EXTRA_ENTER_NFC_MODE, mode.name());
    }

    /**
     * The NFC screen that keeps the configuration of the read device as a new cloning
     * configuration and returns.
     */
    public Intent createConfigurationReadIntent(Context context) {
        return createEnterNfcIntent(context, EnterNfcMode.READ_CONFIGURATION);
    }

    /**
     * The check of a device against a cloned configuration.
     */
    public Intent createConfigurationCheckIntent(Context context, String deviceUuid, String clonedConfigurationUuid) {
        return screen(context, "wirelessconfig.configurationcheck.ConfigurationCheckDashboardView")
                .putExtra(IntentExtras.EXTRA_DEVICE_UUID, deviceUuid)
                .putExtra(IntentExtras.EXTRA_CLONED_CONFIGURATION_UUID, clonedConfigurationUuid);
    }

    /**
     * The details of an exception, for developers.
     */
    public Intent createErrorIntent(Context context, Throwable throwable) {
        return screen(context, "debugshowexception.DebugShowExceptionView").putExtra(IntentExtras.EXCEPTION, throwable);
    }

    public Intent createDipSwitchIntent(Context context, DipDeviceType deviceType) {
        return screen(context, "dipswitch.configurator.DipSwitchConfiguratorView").putExtra(IntentExtras.EXTRA_DIP_DEVICE_TYPE, deviceType);
    }

    /**
     * All DIP switches of a setting, full screen.
     */
    public Intent createDipSwitchIntent(Context context, DipSwitchSetting setting) {
        return screen(context, "dipswitch.preview.DipSwitchPreviewView").putExtra(IntentExtras.INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING, setting);
    }

    /**
     * The options of one DIP key of a setting.
     */
    public Intent createDipSwitchKeyIntent(Context context, DipSwitchSetting setting, DipSwitchKey key) {
        return screen(context, "dipswitch.selection.DipSwitchSelectionView")
                .putExtra(IntentExtras.INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING, setting)
                .putExtra(IntentExtras.EXTRA_DIP_SWITCH_KEY, key);
    }

    /**
     * The DIP switches of the receivers of a scanned device.
     */
    public Intent createSystemPlugIntent(Context context, String docId) {
        return screen(context, "dipswitch.systemplug.SystemplugView").putExtra(IntentExtras.INTENT_EXTRA_DEVICE_ID, docId);
    }

    /**
     * A scanGrid field set of a document: its fields, beam table and preview; read only without
     * the field switches.
     */
    public Intent createScanGridIntent(Context context, String docId, int position, DocumentType type, boolean readOnly) {
        return screen(context, "scangridfieldset.ScangridFieldSetView")
                .putExtra(IntentExtras.DOC_ID, docId)
                .putExtra(IntentExtras.EXTRA_POSITION, position)
                .putExtra(IntentExtras.EXTRA_DEVICE_TYPE, type == null ? null : type.name())
                .putExtra(IntentExtras.EXTRA_READ_ONLY, readOnly);
    }

    /**
     * A monitoring case of a scanGrid document, on its field set screen, read only.
     */
    public Intent createMonitoringCaseIntent(Context context, String docId, int monitoringCase, DocumentType type) {
        return createScanGridIntent(context, docId, monitoringCase, type, true);
    }

    /**
     * The info blocks of the given type of a document: all of them as tabs, or the one at the
     * index (-1: all).
     */
    public Intent createInfoBlockIntent(Context context, String docId, String infoBlockType, int index, DocumentType type) {
        return screen(context, "infoblock.InfoBlockView")
                .putExtra(IntentExtras.DOC_ID, docId)
                .putExtra(IntentExtras.INFO_BLOCK_TYPE, infoBlockType)
                .putExtra(IntentExtras.INDEX, index)
                .putExtra(IntentExtras.DOC_TYPE, type == null ? null : type.name());
    }

    public Intent createWirelessConfigurationIntent(Context context) {
        return screen(context, "wirelessconfig.entrance.WirelessConfigEntranceView");
    }

    public Intent createPasswordStoreIntent(Context context) {
        return screen(context, "passwordstore.PasswordStoreView");
    }

    /**
     * The passwords of one device of the password store.
     */
    public Intent createDeviceDetailIntent(Context context, DeviceEntry device) {
        return screen(context, "passwordstore.devicedetails.PasswordStoreDeviceDetailsView").putExtra(IntentExtras.INTENT_EXTRA_COMMUNICATION_USECASE_PARAMETERS, device);
    }

    public Intent createLegalInformationIntent(Context context) {
        return screen(context, "oslicenses.OsLicensesView");
    }

    public Intent createPrivacyPolicyIntent(Context context) {
        return screen(context, "privacypolicy.PrivacyPolicyView");
    }

    public Intent createDevelopToolsIntent(Context context) {
        return screen(context, "debugentrance.DebugEntranceView");
    }

    public Intent createBrowserIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * The screen that reads an NFC tag in the given mode, starting with a tag already discovered.
     */
    public Intent createEnterNfcIntentForTag(Context context, EnterNfcMode mode, Tag tag) {
        return createEnterNfcIntent(context, mode).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /**
     * The NFC screen that logs in to the device, writes to it and then checks the device against
     * the cloning configuration (null: none).
     */
    public Intent createConfigEditorIntent(Context context, UseCaseParameters parameters) {
        return createEnterNfcIntent(context, EnterNfcMode.READ_DEVICE)
                .putExtra(IntentExtras.INTENT_EXTRA_COMMUNICATION_USECASE_PARAMETERS, parameters);
    }

    /**
     * The stored cloning configurations that fit the device of the scan, to pick one.
     */
    public Intent createDocumentSelectionIntent(Context context, String deviceDocId) {
        return screen(context, "wirelessconfig.configurationselection.ConfigurationSelectionDashboardView").putExtra(IntentExtras.EXTRA_DEVICE_UUID, deviceDocId);
    }

    /**
     * One stored cloning configuration.
     */
    public Intent createConfigurationFileIntent(Context context, String docId) {
        return screen(context, "wirelessconfig.cloningshowconfiguration.CloningShowConfigurationView").putExtra(IntentExtras.DOC_ID, docId);
    }

    /**
     * The editor of one user level of the planned changes.
     */
    public Intent createUserLevelChangeIntent(Context context, UserLevelConfigurationMap map) {
        return screen(context, "wirelessconfig.configureuserlevel.WirelessConfigChangeUserLevelView").putExtra(IntentExtras.USERLEVEL_CHANGE_CONFIGURATION_MAP, map);
    }

    /**
     * A field set of a stored cloning configuration, read only.
     */
    public Intent createConfigurationIntent(Context context, String docId, int fieldSetId) {
        return screen(context, "wirelessconfig.cloningshowfieldset.CloningShowFieldSetView")
                .putExtra(IntentExtras.DOC_ID, docId).putExtra(IntentExtras.EXTRA_FIELD_SET_ID, fieldSetId);
    }

    /**
     * The SOPAS data of a stored cloning configuration, for developers.
     */
    public Intent createDebugCloningShowConfigurationIntent(Context context, String docId) {
        return screen(context, "wirelessconfig.debugcloningshowconfiguration.DebugCloningShowConfigurationView").putExtra(IntentExtras.DOC_ID, docId);
    }

    /**
     * Import and removal of cloning configurations, for developers.
     */
    public Intent createDebugCloningEntranceIntent(Context context) {
        return screen(context, "wirelessconfig.debugcloningentrance.DebugCloningEntranceView");
    }

    /**
     * The photos of a scan, to look at and delete.
     */
    public Intent createPhotosIntent(Context context, String docId) {
        return screen(context, "scanassets.ScanAssetsView").putExtra(IntentExtras.DOC_ID, docId);
    }

    /**
     * Takes a photo with the camera app and adds it to the scan.
     */
    public Intent createPhotoShootIntent(Context context, String docId) {
        return screen(context, "photoshoot.PhotoShootView").putExtra(IntentExtras.DOC_ID, docId);
    }

    /**
     * The camera app, writing its photo into the given file through the app's FileProvider.
     */
    public Intent createPhotoIntent(Context context, File photoFile) {
        Uri uri = FileProvider.getUriForFile(context, "com.galrivio.safetyassistant.fileprovider", photoFile);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * One image on the whole screen.
     */
    public Intent createFullScreenImageIntent(Context context, File image) {
        return screen(context, "fullscreenimage.FullScreenImageView").putExtra(IntentExtras.IMAGE_FILE, image);
    }

    /**
     * The app that shows the document at the given address.
     */
    public Intent createOpenDocumentIntent(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Copies the raw content of a tag to the phone and back, for developers.
     */
    public Intent createDebugNfcDumpIntent(Context context) {
        return screen(context, "debugnfcdump.DebugNfcDumpView");
    }
}
