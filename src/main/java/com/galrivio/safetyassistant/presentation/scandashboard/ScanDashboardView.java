/*
 * Shows the dashboard for one scan document, identified by the DOC_ID intent extra that the
 * presenter is built from. The presenter sends back ScanDashboardData, which showScan turns into a
 * header fragment, error stripes, device extra stripes, a timestamp stripe, a link list and an
 * optional start/stop button. Taps on menu items, stripes, links and the button are passed on to
 * the presenter, which answers through the contract methods: sharing, PDF progress and errors, and
 * the open... navigation calls. The options menu and the progress dialog are kept in fields so
 * later calls can find the share item and dismiss the dialog.
 */
package com.galrivio.safetyassistant.presentation.scandashboard;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import butterknife.BindInt;
import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.domain.presentation.bluetriplestripe.DateTimeStripe;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripe;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripeModel;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripe;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeContainer;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeItem;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeType;
import com.galrivio.safetyassistant.domain.presentation.scandashboardlink.ScanDashboardLinkView;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.FieldView;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.scan.dashboard.DashboardLink;
import com.galrivio.safetyassistant.model.scan.dashboard.ScanDashboardData;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.presentation.scandashboard.fragments.ScanDashboardHeaderFragmentView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

public class ScanDashboardView extends BaseView<ScanDashboardPresenter> implements ScanDashboardContract, ErrorStripe.OnErrorStripeClickListener, ScanDashboardLinkView.OnLinkClickListener, DeviceExtraStripe.OnStripeClickListener
{
    /**
     * The logger is named by the class's simple name, not its fully qualified one.
     */
    private static final Logger logger = LoggerFactory.getLogger(ScanDashboardView.class.getSimpleName());
    
    @BindView (R.id.scan_dashboard_timeStripe)
    DateTimeStripe dateTimeStripe;
    @BindView (R.id.scan_dashboard_txtLinkListLabel)
    TextView       txtLinkListLabel;
    @BindView (R.id.scan_dashboard_llLinkListContainer)
    LinearLayout   llLinkListContainer;
    @BindView (R.id.scan_dashboard_llErrorContainer)
    LinearLayout   llErrorContainer;
    @BindView (R.id.scan_dashboard_llExtraContainer)
    DeviceExtraStripeContainer deviceExtraStripeContainer;

    @BindView (R.id.scan_dashboard_fabStartStop)
    FloatingActionButton fabStartStopApplication;
    @BindView (R.id.fieldViewPDFReport)
    FieldView            fieldViewPDFReport;
    
    @BindInt (R.integer.menu_item_alpha_disabled)
    int menuItemAlphaDisabled;
    
    private Menu           optionsMenu;
    private ProgressDialog progressDialog;
    
    @Override
    public int getLayoutId()
    {
        return R.layout.activity_scan_dashboard;
    }
    
    /**
     * Without a DOC_ID extra no presenter is built and null is returned, so each presenter is tied
     * to exactly one document id.
     */
    @Override
    public ScanDashboardPresenter createPresenter()
    {
        String docId = getIntent().getStringExtra(IntentExtras.DOC_ID);
        if (docId == null)
        {
            logger.warn("No docId passed as intent extra, abort creating presenter and return null");
            return null;
        }
        
        return new ScanDashboardPresenterImpl(this, docId);
    }
    
    @Override
    public void setupToolbar()
    {
        applyToolbarConfig(new ToolbarTitle(R.string.scan_dashboard_toolbar_label));
    }
    
    /**
     * Does nothing when the activity has no support action bar, for example under a theme without
     * one.
     */
    public void setToolbarSubtitle(String subtitle)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * Back does not pop the stack; returnToList relaunches the dashboard list and finishes this
     * activity.
     */
    @Override
    public void onBackPressed()
    {
        returnToList();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        
        // Debug items are added only while the debug override is on, and are inflated into the
        // same Menu before the regular items.
        if (SafetyAssistantApplication.isDebugOverride())
        {
            inflater.inflate(R.menu.menu_scan_dashboard_debug, menu);
        }
        inflater.inflate(R.menu.menu_scan_dashboard, menu);
        
        // setOptionalIconsVisible makes icons show in the overflow menu; it is a restricted
        // MenuBuilder API, hence the lint suppression, and the instanceof check skips other Menu
        // implementations.
        if (menu instanceof MenuBuilder)
        {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is cached here because disableShareIcon needs it later; until this callback has
        // run, optionsMenu is null and disableShareIcon returns without doing anything.
        optionsMenu = menu;
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.scan_dashboard_menu_share:
                // The PDF report field view is handed to the presenter, which does the sharing
                // work and later calls shareReport or showPdfError.
                presenter.share(fieldViewPDFReport);
                return true;
            case R.id.scan_dashboard_menu_delete:
                // Deleting needs confirmation: only the positive button reaches onDeleteConfirmed
                // and then presenter.confirmDelete, while the cancel button has no listener and
                // just closes the dialog.
                showDialog(new AlertDialog.Builder(this)
                        .setTitle(R.string.scan_dashboard_confirm_delete_title)
                        .setMessage(R.string.scan_dashboard_confirm_delete_message)
                        .setPositiveButton(R.string.dialog_button_delete, this::onDeleteConfirmed)
                        .setNegativeButton(R.string.dialog_button_cancel, null)
                        .show());
                break;
            case R.id.scan_dashboard_menu_attachment:
                presenter.openAttachment();
                return true;
            case R.id.scan_dashboard_menu_debug_show_scan:
                presenter.showDebugScan();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        hideProgressDialog();
    }
    
    /**
     * Greys out the share item by disabling it and lowering its icon alpha; nothing re-enables it
     * here.
     */
    public void disableShareIcon()
    {
        if (optionsMenu == null)
        {
            return;
        }

        // Find share icon:
        MenuItem shareItem = optionsMenu.findItem(R.id.scan_dashboard_menu_share);
        if (shareItem != null)
        {
            logger.debug("Disabled the sharing icon");
            shareItem.setEnabled(false);
            // The alpha comes from the menu_item_alpha_disabled integer resource; Drawable alpha
            // runs from 0 (invisible) to 255 (opaque).
            shareItem.getIcon().setAlpha(menuItemAlphaDisabled);
        }
        else
        {
            logger.warn("Could not disable the sharing icon - menuItem for sharing not found");
        }
    }
    
    public void showDeviceExtras(List<DeviceExtraStripeItem> deviceExtras)
    {
        // This activity is registered as the stripes' listener, so taps come back through
        // onStripeClick.
        deviceExtraStripeContainer.setStripes(deviceExtras, this);
    }
    
    @Override
    public void returnResult(String docId)
    {
        // The result carries the document id back under DOC_ID with result code 100.
        Intent intent = new Intent();
        intent.putExtra(IntentExtras.DOC_ID, docId);
        setActivityResult(100, intent);
    }
    
    public void returnToList()
    {
        Intent intent = getComponent().createDashboardIntent(this);
        // With CLEAR_TOP and SINGLE_TOP, if the dashboard list is already in the task, the
        // activities above it are removed and that instance receives the intent through
        // onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        
        finish();
    }

    @Override
    public void shareReport(CharSequence name, long timestamp, File pdfFile, Uri... photos)
    {
        // Three formats come from one timestamp: a short date-time for the subject, and a long
        // date and a long time for the body. DateFormat.format takes the boxed long as epoch
        // milliseconds.
        DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
        String dateTime = dateTimeInstance.format(timestamp);
        String date = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(timestamp);
        String time = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault()).format(timestamp);
        
        // FileProvider turns the file into a content URI under this authority; the authority has
        // to match a provider declared in the manifest, and the file has to lie in one of its
        // configured paths, or getUriForFile throws IllegalArgumentException.
        Uri pdfFileUri = FileProvider.getUriForFile(getBaseContext(), "com.galrivio.safetyassistant.fileprovider", pdfFile);
        
        Intent shareIntent = new Intent();
        Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.report_share_message));
        
        // Every package that resolves the chooser intent is explicitly granted read access to the
        // PDF URI, on top of the read-grant flag set on the share intent below.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList)
        {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, pdfFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfFileUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        // The subject is formatted with the name and the short date-time; the body gets the name,
        // the long date and the long time as separate arguments.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_share_title, name, dateTime));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.report_share_body, name, date, time));
        
        startActivity(chooserIntent);
    }

    @Override
    public void showScan(ScanDashboardData scanDashboardData, String docId)
    {
        setToolbarSubtitle(scanDashboardData.getSubtitle());

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The header fragment is replaced rather than added, so repeated showScan calls keep a
        // single header; commit schedules the transaction asynchronously.
        supportFragmentManager.beginTransaction().replace(R.id.scan_dashboard_flHeaderContainer, ScanDashboardHeaderFragmentView.createInstance(scanDashboardData.getHeaders(), docId)).commit();
        showErrors(scanDashboardData.getErrors());
        showDeviceExtras(scanDashboardData.getDeviceExtras());
        showTimestamp(scanDashboardData.getTimestamp());
        showLinks(scanDashboardData);
        setStartStopVisible(scanDashboardData.isStartStopVisible());

        // Share is only ever disabled here, so it stays disabled once any loaded scan has sharing
        // off.
        if (!scanDashboardData.isShareEnabled())
        {
            disableShareIcon();
        }
    }
    
    @Override
    public void showPdfProgress()
    {
        // The dialog is indeterminate and cannot be cancelled by the user, so it closes only
        // through hideProgressDialog, which onPause also calls.
        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.base_scan_creating_pdf_title), true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
    }
    
    @Override
    public void showPdfError()
    {
        Toast.makeText(this, R.string.scan_dashboard_error_pdf_creation, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void hideProgressDialog()
    {
        // The null check makes repeated calls harmless, and clearing the field stops a dismissed
        // dialog from being dismissed again.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    public void showErrors(List<ErrorStripeModel> errorList)
    {
        // Old stripes are removed first, so each call replaces the list instead of appending to
        // it. removeAllViewsInLayout does not request a new layout, which is why invalidate
        // follows it.
        if (llErrorContainer.getChildCount() > 0)
        {
            llErrorContainer.removeAllViewsInLayout();
            llErrorContainer.invalidate();
        }

        // An empty list hides the whole container; for example, two errors give two stripes and a
        // visible container.
        if (errorList.size() > 0)
        {
            llErrorContainer.setVisibility(View.VISIBLE);

            for (ErrorStripeModel errorStripeModel : errorList)
            {
                // Each stripe reports its taps to onStripeClicked on this activity.
                llErrorContainer.addView(new ErrorStripe(this).bind(errorStripeModel).setListener(this));
            }
        }
        else
        {
            llErrorContainer.setVisibility(View.GONE);
        }
    }
    
    public void showTimestamp(long timestamp)
    {
        dateTimeStripe.setVisibility(View.VISIBLE);
        dateTimeStripe.setTimestamp(timestamp);
    }

    @Override
    public void openLink(DashboardLink link, String docId)
    {
        // A link that produces no intent is ignored silently.
        Intent intent = link.createIntent(this, docId);
        if (intent != null)
        {
            startActivity(intent);
        }
    }

    @Override
    public void openDebugScan(String docId)
    {
        // The debug override is checked again here, so the debug scan screen opens only while the
        // override is on, whatever the presenter asks for.
        if (SafetyAssistantApplication.isDebugOverride())
        {
            startActivity(getComponent().createDebugIntent(this, docId));
        }
    }

    @Override
    public void onStripeClicked(ErrorStripeModel errorStripeModel)
    {
        // Stripes without a power-up event key are not clickable in effect; only keyed ones reach
        // the presenter.
        PowerUpEventKey eventKey = errorStripeModel.getPowerUpEventKey();
        if (eventKey != null)
        {
            presenter.onErrorStripeClick(eventKey);
        }
    }

    @Override
    public void onExtraStripeClicked(DeviceExtraStripeItem deviceExtraStripeItem)
    {
        // Only future_configuration items navigate anywhere, and only when they carry a document
        // id; every other type is ignored.
        if (deviceExtraStripeItem.getType() == DeviceExtraStripeType.future_configuration)
        {
            if (deviceExtraStripeItem.getDocId() != null)
            {
                startActivity(new ErrorIntentFactory().createWirelessConfigDashboardIntent(this, deviceExtraStripeItem.getDocId()));
            }
            else
            {
                logger.warn("Cannot navigate to device extra details, docId is null");
            }
        }
    }

    @Override
    public void openDocumentDetails(String docId)
    {
        startActivity(getComponent().createDocumentDetailsIntent(this, docId));
    }

    @Override
    public void openDocument(String docId)
    {
        startActivity(getComponent().createDocumentIntent(this, docId));
    }

    @Override
    public void openErrorDetails(PowerUpEventKey eventKey)
    {
        startActivity(getComponent().createPowerUpIntent(this, eventKey));
    }

    @Override
    public void showDeleteError()
    {
        showDialog(new AlertDialog.Builder(this)
                .setTitle(R.string.scan_dashboard_delete_error_title)
                .setMessage(R.string.scan_dashboard_delete_error_message)
                .setPositiveButton(R.string.dialog_button_ok, (di, which) -> di.dismiss())
                .show());
    }

    @Override
    public void onStripeClick(DeviceExtraStripeItem deviceExtraStripeItem)
    {
        presenter.onStripeClick(deviceExtraStripeItem);
    }

    private void showLinks(ScanDashboardData scanDashboardData)
    {
        // Links are built only once: if the container already has children, the method returns
        // early, so later showScan calls neither duplicate nor update the links.
        if (llLinkListContainer.getChildCount() > 0)
        {
            return;
        }

        DashboardLink[] links = scanDashboardData.getLinks();
        if (links != null && links.length > 0)
        {
            for (DashboardLink link : scanDashboardData.getLinks())
            {
                ScanDashboardLinkView scanDashboardLinkView = new ScanDashboardLinkView(this);
                scanDashboardLinkView.bindLink(link, this);
                llLinkListContainer.addView(scanDashboardLinkView);
            }
        }
        else
        {
            // When links are null or empty, only the label is hidden; the container simply stays
            // empty.
            txtLinkListLabel.setVisibility(View.GONE);
        }
    }

    private void setStartStopVisible(boolean visible)
    {
        // The click listener is attached only when the button is shown; hiding it keeps any
        // earlier listener, but a GONE view cannot be clicked.
        if (visible)
        {
            fabStartStopApplication.setVisibility(View.VISIBLE);
            fabStartStopApplication.setOnClickListener(this::onStartStopClicked);
        }
        else
        {
            fabStartStopApplication.setVisibility(View.GONE);
        }
    }

    private void onStartStopClicked(View view)
    {
        presenter.startStop();
    }

    /**
     * The dialog and the button index are ignored; reaching this method already means the delete
     * was confirmed.
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int which)
    {
        presenter.confirmDelete();
    }

    @Override
    public void onLinkClick(DashboardLink link)
    {
        presenter.onLinkClick(link);
    }
    
}
