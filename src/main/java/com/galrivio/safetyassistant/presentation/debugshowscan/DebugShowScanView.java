/*
 * Activity that shows one stored scan document for inspection: a header table of general fields,
 * an expandable list of the scan's content, and an options menu of actions. The presenter is built
 * from the DOC_ID intent extra with this view. The overridden show*, open* and scroll* methods are
 * the view side of that contract. User input goes the other way: menu items, chevron taps, search
 * submits and filter picks each call a presenter callback. The list adapter and layout manager
 * only exist after the first showScanData call, and the chevron scroll methods and
 * onFilterSubmitted use them, so they need scan data to have been shown first. Export is gated on
 * storage permission, and import goes through the system folder picker, whose result returns in
 * onActivityResult.
 */
package com.galrivio.safetyassistant.presentation.debugshowscan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.common.presentation.DialogFactory;
import com.galrivio.safetyassistant.common.presentation.KeyboardUtils;
import com.galrivio.safetyassistant.util.DateTimeFormatter;
import com.galrivio.safetyassistant.util.HexFormatter;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefChallenge;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefCommand;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefFingerprint;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefOffsets;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefReadDatasetCommand;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefResponse;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefSopasVariableCommand;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefVariableCommand;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.core.scan.model.NdefTraceEntry;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.presentation.debugshowscan.list.DebugShowScanAdapter;
import com.galrivio.safetyassistant.presentation.debugshowscan.list.ScanListItem;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides the view interface, the activity is the click listener for the four chevrons, and it is
 * the ScanViewActions that the list adapter receives in showScanData.
 */
public class DebugShowScanView extends BaseView<DebugShowScanPresenter>
        implements DebugShowScanMvpView, ScanViewActions, View.OnClickListener {

    private final static Logger LOG = LoggerFactory.getLogger( DebugShowScanView.class );

    /**
     * Bound from the layout by DebugShowScanView_ViewBinding; these must not be
     * package-private-hidden or renamed without updating that binding.
     */
    @BindView(R.id.debug_show_scan_tblGeneralInformation) TableLayout tblGeneralInformation;
    @BindView(R.id.debug_show_scan_txtProtocolVersion) TextView txtVersion;
    @BindView(R.id.debug_show_scan_txtPoweredDevice) TextView txtPoweredDevice;
    @BindView(R.id.debug_show_scan_txtName) TextView txtName;
    @BindView(R.id.debug_show_scan_txtCreatedAt) TextView txtCreatedAt;
    @BindView(R.id.debug_show_scan_rclrSopasContent) RecyclerView rclrSopasContent;
    @BindView(R.id.debug_show_scan_imgPhotos) ImageView imgPhotos;

    @BindView(R.id.debug_show_scan_imgChevronDoubleUp) ImageView imgChevronDoubleUp;
    @BindView(R.id.debug_show_scan_imgChevronUp) ImageView imgChevronUp;
    @BindView(R.id.debug_show_scan_imgChevronDoubleDown) ImageView imgChevronDoubleDown;
    @BindView(R.id.debug_show_scan_imgChevronDown) ImageView imgChevronDown;
    @BindView(R.id.debug_show_scan_search) TextView txtSearch;
    @BindView(R.id.debug_show_scan_search_button) ImageButton btnSearch;
    @BindView(R.id.debug_show_scan_search_filter) Spinner lstFilter;

    /**
     * Created once on the first showScanData and afterwards only fed new data; null until then.
     */
    private DebugShowScanAdapter adapter;
    /**
     * Replaced with a new instance on every showScanData call, so scroll methods always query the
     * manager currently attached to the list.
     */
    private LinearLayoutManager layoutManager;

    
    @Override
    public int getLayoutId() {
        return R.layout.activity_debug_show_scan;
    }

    @Override
    public void onClick(final View view) {
        // Only the chevron images register this activity as listener in setupViews; any other id
        // falls through and does nothing.
        switch ( view.getId() ) {
            case R.id.debug_show_scan_imgChevronUp:
                presenter.onChevronUpClick();
                break;
            case R.id.debug_show_scan_imgChevronDown:
                presenter.onChevronDownClick();
                break;
            case R.id.debug_show_scan_imgChevronDoubleUp:
                presenter.onChevronDoubleUpClick();
                break;
            case R.id.debug_show_scan_imgChevronDoubleDown:
                presenter.onChevronDoubleDownClick();
                break;
        }
    }

    /**
     * MenuBuilder is a restricted support-library class, hence the lint suppression; making
     * optional icons visible shows item icons inside the overflow menu, and it is skipped when the
     * menu is some other implementation.
     */
    @SuppressLint( "RestrictedApi" )
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {

        getMenuInflater().inflate( R.menu.debug_show_scan_menu, menu );
        if ( menu instanceof MenuBuilder ) {
            LOG.info( "Setting overflow menu icons to visible" );
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            menuBuilder.setOptionalIconsVisible( true );
        }
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        // Cases that return true consume the selection; the cases that break still pass the item
        // on to the superclass handler afterwards.
        switch ( item.getItemId() ) {
            case R.id.debug_show_scan_menu_import_scan:
                presenter.onImportScanClick();
                break;
            case R.id.debug_show_scan_menu_add_photo:
                LOG.info( "Clicked options menu 'add photo'" );
                presenter.onAddPhotoClick();
                return true;
            case R.id.debug_show_scan_menu_export_scan:
                // Without permission the export is deferred: request code 10 is matched in
                // onRequestPermissionsResult, which starts the export if the user grants it.
                if ( hasWritePermission() ) {
                    presenter.onExportScanClick();
                } else {
                    LOG.warn( "Missing write external permission" );
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            10 );
                }
                break;
            case R.id.debug_show_scan_menu_export_config:
                presenter.onExportConfigClick();
                break;
            case R.id.debug_show_scan_menu_reload:
                presenter.onReloadClick();
                return true;
            case R.id.debug_show_scan_menu_show_ndef_response:
                presenter.onShowNdefResponseClick();
                break;
            case R.id.debug_show_scan_menu_show_ndef_command:
                presenter.onShowNdefCommandClick();
                break;
            case R.id.debug_show_scan_menu_show_ndef_offsets:
                presenter.onShowNdefOffsetsClick();
                break;
            case R.id.debug_show_scan_menu_show_ndef_challenge:
                presenter.onShowNdefChallengeClick();
                break;
            case R.id.debug_show_scan_menu_show_fingerprint:
                presenter.onShowFingerprintClick();
                break;
            case R.id.debug_show_scan_menu_show_scan_meta_data:
                presenter.onShowScanMetaDataClick();
                break;
            case R.id.debug_show_scan_menu_show_scan_todo:
                presenter.onShowScanTodoClick();
                break;
            case R.id.debug_show_scan_menu_delete:
                showDeleteWarning();
                return true;
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {

        // Code 11 is the one used by requestImportTree; only a successful pick is handled here,
        // and every other request or result goes to the superclass.
        if ( requestCode == 11 && resultCode == RESULT_OK ) {
            final Uri treeUri = data.getData();
            if ( treeUri != null ) {
                // Wrapping the picked tree URI as a DocumentFile lets the presenter walk the
                // chosen folder through the content resolver.
                DocumentFile dir = DocumentFile.fromTreeUri( this, treeUri );
                presenter.onImportTreeSelected( getContentResolver(), dir );
            } else {
                LOG.warn( "treeUri is null" + data.toString() );
            }
            return;
        }

        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onRequestPermissionsResult( final int requestCode, final String[] permissions, final int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        // Must stay equal to the request code passed in the export branch of
        // onOptionsItemSelected, otherwise the granted export never resumes.
        if ( requestCode == 10 ) {
            // If request is cancelled, the result arrays are empty.
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                // permission was granted, continue with task that required the permission
                presenter.onExportScanClick();
            } else {
                LOG.warn( "WRITE_EXTERNAL_STORAGE has not been granted -> no export possible" );
                Toast.makeText( this, R.string.debug_show_scan_feedback_missing_permissions, Toast.LENGTH_SHORT ).show();
            }
        }
    }

    @Override
    public void setupViews() {

        applyToolbarConfig( new ToolbarTitle( R.string.debug_show_scan_toolbar_label ) );

        // Both sections stay hidden until showScanDetails and showScanData make them visible, so
        // an empty screen is shown while data loads.
        tblGeneralInformation.setVisibility( View.GONE );
        rclrSopasContent.setVisibility( View.GONE );

        imgChevronDoubleDown.setOnClickListener( this );
        imgChevronDown.setOnClickListener( this );
        imgChevronDoubleUp.setOnClickListener( this );
        imgChevronUp.setOnClickListener( this );
        // The keyboard search action and the search button both end in
        // presenter.onSearchTextSubmitted with the current text.
        txtSearch.setOnEditorActionListener( this::onSearchEditorAction );

        btnSearch.setOnClickListener( this::onSearchButtonClick );
    }

    @Override
    public void scrollToPrevious() {
        // Steps back exactly one item from the first fully visible one: with item 5 at the top,
        // the list scrolls to 4. At 0, or when no item is fully visible and the manager reports
        // -1, it only logs.
        final int currentFirstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if ( currentFirstVisiblePosition > 0 ) {
            layoutManager.scrollToPosition( currentFirstVisiblePosition - 1 );
        } else {
            LOG.info( "scrollToPrevious() already at the first visible element" );
        }
    }

    @Override
    public void scrollToNext() {
        // Expands the last fully visible item, then scrolls to the item right after it. Its
        // position is looked up again with getPosition after expanding, so the scroll follows the
        // item even if expanding changed positions.
        final int currentPositionToExpand = layoutManager.findLastCompletelyVisibleItemPosition();
        final ScanListItem scanListItem = adapter.getItem( currentPositionToExpand );
        adapter.expand( scanListItem );

        // Compares with the position taken before expanding: with 10 items and position 9, 10 > 10
        // is false, so nothing scrolls.
        if ( adapter.getItemCount() > currentPositionToExpand + 1 ) {
            layoutManager.scrollToPosition( adapter.getPosition( scanListItem ) + 1 );
        } else {
            LOG.info( "scrollToNext() already at the last visible element after expanding the current item" );
        }
    }

    @Override
    public void scrollToPreviousExpanded() {
        // Walks backwards from just above the first fully visible item to the nearest top-level
        // item (no parent), expands it and scrolls to it. Example: first visible 6, items 5 and 4
        // are children, 3 is top-level, so 3 is expanded and shown. If none is found nothing
        // happens.
        final int currentFirstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();

        // Position 0 has nothing above it, so the walk is skipped.
        if ( currentFirstVisiblePosition == 0 ) {return;}

        for ( int index = currentFirstVisiblePosition-1; index >= 0; index-- ) {
            ScanListItem scanListItem = adapter.getItem( index );
            if ( scanListItem.getParent() == null ) {
                adapter.expand( scanListItem );
                layoutManager.scrollToPosition( adapter.getPosition( scanListItem ) );
                break;
            }
        }
    }

    @Override
    public void scrollToNextExpanded() {
        // Forward counterpart of scrollToPreviousExpanded: searches from just after the last fully
        // visible item for the next parentless item, expands it and scrolls to it; stops at the
        // first match and does nothing past the end.
        final int currentPositionToExpand = layoutManager.findLastCompletelyVisibleItemPosition();

        for ( int index = currentPositionToExpand+1; index < adapter.getItemCount(); index++ ) {
            ScanListItem scanListItem = adapter.getItem( index );
            if ( scanListItem.getParent() == null ) {
                adapter.expand( scanListItem );
                layoutManager.scrollToPosition( adapter.getPosition( scanListItem ) );
                break;
            }
        }
    }

    @Override
    public void onDataChanged() {

        // Entry from the list adapter's actions; the view does no work itself and leaves the
        // reaction to presenter.onChangeDetected.
        LOG.info( "OnChange" );
        presenter.onChangeDetected();
    }

    // region UiFeedbacks

    @Override
    public void showScanDetails( final String docId, final ScanDocument scanDocument ) {

        // The powered-device value is nullable, so it is tested first; unboxing null in
        // Boolean.toString would throw, and the header shows the text null instead.
        String poweredDevice = scanDocument.getPoweredDevice() == null ? "null" : Boolean.toString( scanDocument.getPoweredDevice() );

        this.tblGeneralInformation.setVisibility( View.VISIBLE );
        this.txtVersion.setText( scanDocument.getVersion().toString() );
        this.txtPoweredDevice.setText( poweredDevice );
        this.txtCreatedAt.setText( DateTimeFormatter.formatTimestamp( scanDocument.getCreatedAt() ) );
        // Both a null and an empty name show the no-name placeholder string.
        this.txtName.setText( scanDocument.getName() != null && !scanDocument.getName().isEmpty() ? scanDocument.getName() : getString( R.string.debug_show_scan_no_name ) );

        // The photo icon is hidden when the document has no photos; the click listener is only set
        // when there are photos and captures docId for openPhotos.
        if ( scanDocument.getPhotos().size() == 0 ) {
            imgPhotos.setVisibility( View.GONE );
        } else {
            imgPhotos.setVisibility( View.VISIBLE );
            imgPhotos.setOnClickListener( (View view) -> onPhotosClick( docId, view ) );
        }
    }

    @Override
    public void showResponse( NdefResponse response ) {
        // A null response shows no dialog at all.
        if ( response == null ) {return;}

        final NdefCommand command = response.getCommand();
        // Arguments fill the format string in order: result text, command type, variable name,
        // counter, formatted timestamp; the two describe helpers substitute a not-available text
        // for missing parts.
        final String message = getString( R.string.debug_show_scan_dialog_response,
                describeResponse( response ),
                command.getType(),
                describeCommandName( command ),
                command.getCounter(),
                DateTimeFormatter.formatTimestamp( command.getTimestamp() ) );

        showDialog( new AlertDialog.Builder( this )
                .setMessage( message )
                .setPositiveButton( R.string.dialog_button_ok,
                        ( DialogInterface dialog, final int which ) -> dialog.dismiss() )
                .show()
        );
    }

    @Override
    public void showOffsets( NdefOffsets offsets ) {
        if ( offsets == null ) {return;}

        // Besides the three offsets, the dialog shows the two section lengths: start 0, middle 40,
        // end 100 give 40 and 60.
        final String message = getString( R.string.debug_show_scan_dialog_offsets, offsets.getStart(),
                offsets.getMiddle(),
                offsets.getEnd(),
                offsets.getMiddle()-offsets.getStart(),
                offsets.getEnd()-offsets.getMiddle() );

        showDialog( new AlertDialog.Builder( this )
                .setMessage( message )
                .setPositiveButton( R.string.dialog_button_ok,
                        ( DialogInterface dialog, final int which ) -> dialog.dismiss() )
                .show()
        );
    }

    @Override
    public void showChallenge( NdefChallenge challenge ) {
        if ( challenge == null ) {return;}

        // Shows the device challenge followed by the user challenges for MAINTENANCE,
        // AUTHORIZED_CLIENT and SERVICE, in that order, each passed through HexFormatter.toHex
        // with 8 as second argument.
        final String message = getString( R.string.debug_show_scan_dialog_challenge,
                HexFormatter.toHex( challenge.getDeviceChallenge().getValue(), 8 ),
                HexFormatter.toHex( challenge.getUserChallenge( SopasUserLevel.MAINTENANCE ).getValue(), 8 ),
                HexFormatter.toHex( challenge.getUserChallenge( SopasUserLevel.AUTHORIZED_CLIENT ).getValue(), 8 ),
                HexFormatter.toHex( challenge.getUserChallenge( SopasUserLevel.SERVICE ).getValue(), 8 ) );

        showDialog( new AlertDialog.Builder( this )
                .setMessage( message )
                .setPositiveButton( R.string.dialog_button_ok,
                        ( DialogInterface dialog, final int which ) -> dialog.dismiss() )
                .show()
        );
    }


    @Override
    public void showFingerprint( NdefFingerprint fp ) {
        // A null fingerprint is only logged; no dialog opens.
        if ( fp == null ) {
            LOG.warn( "Passed fingerprint is null -> this must not happen, skipping fingerprint dialog" );
        } else {
            showDialog( DialogFactory.createFingerprintDialog( this, fp ) );
        }
    }

    /**
     * Shared by showResponse: returns the not-available text when either the response or its
     * result is null, otherwise the result's toString.
     */
    private String describeResponse( NdefResponse response ) {
        if ( response == null || response.getResult() == null ) {
            return getString( R.string.debug_show_scan_dialog_not_available );
        }
        return response.getResult().toString();
    }

    /**
     * Used by showResponse and showCommand; falls back to the not-available text when the command
     * or its variable is null, otherwise the variable's enum name.
     */
    private String describeCommandName( NdefCommand command ) {
        if ( command == null || command.getSopasVariable() == null ) {
            return getString( R.string.debug_show_scan_dialog_not_available );
        }

        return command.getSopasVariable().name();
    }

    @Override
    public void showCommand( NdefCommand command ) {

        if ( command == null ) { return;}

        // Only NdefSopasVariableCommand carries a variable id; for every other command the ternary
        // yields null and String.valueOf turns it into the text null.
        String sopasVariableId = String.valueOf( ( command instanceof NdefSopasVariableCommand ) ? ( (NdefSopasVariableCommand) command ).getVariableId() : null);

        final String message = getString( R.string.debug_show_scan_dialog_command,
                command.getType(),
                describeCommandName( command ),
                command.getCounter(),
                DateTimeFormatter.formatTimestamp( command.getTimestamp() ),
                sopasVariableId );

        showDialog( new AlertDialog.Builder( this )
                .setMessage( message )
                .setPositiveButton( R.string.dialog_button_ok,
                        ( DialogInterface dialog, final int which ) -> dialog.dismiss() )
                .show()
        );
    }

    @Override
    public void showWriteError( final String filename, final Throwable t ) {

        // The throwable is passed as a format argument, so its toString text appears in the
        // message; the neutral button has no listener and simply closes the dialog.
        final String message = getString( R.string.debug_show_scan_error_writing_document, filename, t );
        showDialog( new AlertDialog.Builder( this )
                .setMessage( message )
                .setNeutralButton( R.string.dialog_button_ok, null )
                .show() );
    }

    @Override
    public void showExportError( final Throwable throwable ) {

        final String message = getString( R.string.debug_show_scan_error_export, throwable );

        showDialog( new AlertDialog.Builder( this )
                .setMessage( message )
                .setNeutralButton( R.string.dialog_button_ok, null )
                .show() );
    }

    @Override
    public void showExportSuccess( final File file ) {

        // Success is a short toast with the absolute path of the written file rather than a
        // dialog.
        String message = getString( R.string.debug_show_scan_export_successful, file.getAbsolutePath() );
        Toast.makeText( this, message, Toast.LENGTH_SHORT ).show();
    }

    @Override
    public void openDocument( final String docId ) {

        // Intent creation is delegated to the component; the target screen receives only the
        // document id.
        Intent intent = getComponent().createDocumentIntent( DebugShowScanView.this, docId );
        startActivity( intent );
    }

    @Override
    public void openMeta( final String docId ) {

        Intent intent = getComponent().createDocumentDetailsIntent( DebugShowScanView.this, docId );
        startActivity( intent );
    }

    @Override
    public void showScanData( final ScanData scanData ) {

        rclrSopasContent.setVisibility( View.VISIBLE );

        // Remembers the first visible position before the layout manager is replaced, so a reload
        // keeps the user's place: at item 12 before, the new list scrolls back to 12.
        int visibleElement = 0;
        if ( layoutManager != null ) {
            visibleElement = layoutManager.findFirstVisibleItemPosition();
        }

        if (adapter == null){
            // The activity is handed to the adapter as its ScanViewActions, which is how
            // onDataChanged is reached.
            this.adapter = new DebugShowScanAdapter( scanData, this );
        } else {
            adapter.setScanData( scanData );
        }

        // The application context is used here rather than the activity.
        layoutManager = new LinearLayoutManager( SafetyAssistantApplication.getAppContext() );

        rclrSopasContent.setLayoutManager( layoutManager );
        rclrSopasContent.setAdapter( adapter );

        // Position 0 is already the top of a fresh list, so no scroll is needed.
        if ( visibleElement != 0 ) {
            layoutManager.scrollToPosition( visibleElement );
        }
    }

    @Override
    public void showImportError( final Throwable t ) {
        final String message = getString( R.string.debug_show_scan_error_import, t );
        showDialog( new AlertDialog.Builder( this )
                .setMessage( message )
                .setNeutralButton( R.string.dialog_button_ok, null )
                .show() );
    }

    @Override
    public void showStatusDialog( final String docId, final ScanDocument scanDocument ) {

        final Dialog statusDialog = DialogFactory.createStatusDialog( this, docId, scanDocument );
        showDialog( statusDialog );
    }

    @Override
    public void showReloadError( final Throwable t ) {

        final String message = getString( R.string.debug_show_scan_error_reload, t );
        showDialog( new AlertDialog.Builder( this )
                .setMessage( message )
                .setNeutralButton( R.string.dialog_button_ok, null )
                .show() );
    }

    @Override
    public void showUnknownVersionError( final String version, final String appVersion, final Throwable t ) {

        final String message = getString( R.string.debug_show_scan_error_unknown_version, version, appVersion, t );
        showDialog( new AlertDialog.Builder( this )
                .setMessage( message )
                .setNeutralButton( R.string.dialog_button_ok, null )
                .show() );
    }

    @Override
    public void showNdefTrace( final NfcErrorInfo errorInfo ) {

        // Builds one line per trace entry as index, colon, command type, a type-specific detail,
        // then the retry count. Example: index 3, a single-variable request for id 42 with 1 retry
        // gives "3: REQUEST_SINGLE_VARIABLE/42 <variable> - retries: 1".
        StringBuilder message = new StringBuilder();

        for ( NdefTraceEntry entry : errorInfo.getTraceEntries() ) {
            NdefCommand command = entry.getCommand();

            message.append( entry.getIndex() );
            message.append( ": " );
            message.append( command.getType() );

            switch ( command.getType() ) {
                case REQUEST_SINGLE_VARIABLE:
                    // The cast relies on every REQUEST_SINGLE_VARIABLE command being an
                    // NdefSopasVariableCommand; the variable id and the variable name are both
                    // appended.
                    NdefVariableCommand variableCommand = ( (NdefSopasVariableCommand) command );
                    message.append( "/" );
                    message.append( variableCommand.getVariableId() );
                    message.append( " " );
                    message.append( command.getSopasVariable() );
                    break;
                case READ_ADDITIONAL_DATASET:
                    // Likewise relies on READ_ADDITIONAL_DATASET commands being
                    // NdefReadDatasetCommand; only the dataset is appended.
                    NdefReadDatasetCommand datasetCommand = ( (NdefReadDatasetCommand) command );
                    message.append( "/" );
                    message.append( datasetCommand.getDataset() );
                    break;
                case NO_OP:
                    break;
                default:
                    // Any other type adds its numeric command id; NO_OP adds nothing.
                    message.append( "/Unhandled Command with ID:" );
                    message.append( command.getType().getCommandId() );
                    break;
            }

            message.append( " - retries: " );
            message.append( entry.getRetries() );
            // Uses the platform line separator between entries.
            message.append( System.getProperty( "line.separator" ) );
        }

        showDialog( new AlertDialog.Builder( this )
                .setMessage( message.toString() )
                .setPositiveButton( R.string.dialog_button_ok,
                        ( dialog, which ) -> dialog.dismiss() )
                .show()
        );
    }

    @Override
    public void showDeleteSuccess() {

        showDialog( new AlertDialog.Builder( this )
                .setMessage( R.string.debug_show_scan_dialog_delete_successful )
                .setPositiveButton( R.string.dialog_button_ok, null )
                .show() );
    }

    @Override
    public void showDeleteError( final Throwable t ) {

        // The delete failure shows the exception's simple class name and its message rather than
        // its full toString.
        String message = getString( R.string.debug_show_scan_dialog_delete_failed, t.getClass().getSimpleName(),
                t.getMessage() );

        showDialog( new AlertDialog.Builder( this )
                .setMessage( message )
                .setPositiveButton( R.string.dialog_button_ok, null )
                .show() );
    }

    @Override
    public void showChangeError( final Exception e ) {

        final String message = getString( R.string.debug_show_scan_error_change_failed, e );
        // No button is set, so this dialog closes only by being cancelled.
        showDialog( new AlertDialog.Builder( this )
                .setMessage( message )
                .show() );
    }

    @Override
    public void requestImportTree() {

        // Lets the user pick a whole folder; the result is delivered to onActivityResult under
        // request code 11.
        Intent i = new Intent( Intent.ACTION_OPEN_DOCUMENT_TREE );
        startActivityForResult( i, 11 );
    }

    @Override
    public void showFilterOptions( final String[] options ) {

        // This local ArrayAdapter for the filter spinner is separate from the adapter field that
        // backs the scan list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>( this,
                R.layout.listitem_generic,
                options );
        this.lstFilter.setAdapter( adapter );
        this.lstFilter.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> adapterView, final View view, final int i, final long l ) {
                // The spinner position goes straight to the presenter; -1 signals that nothing is
                // selected.
                presenter.onFilterSelected( i );
            }

            @Override
            public void onNothingSelected( AdapterView<?> adapterView ) {
                presenter.onFilterSelected( -1 );
            }
        } );
    }

    @Override
    public void onFilterSubmitted( final CharSequence query, final Pair<CascadeType, SenderReceiverType> filter ) {

        String queryString;
        // A null query becomes an empty string, others are trimmed: "  abc " is filtered as "abc".
        // Filtering uses the adapter field, so showScanData must have run.
        if ( query == null ) {
            queryString = "";
        } else {
            queryString = query.toString().trim();
        }
        adapter.filter( queryString, filter );
    }

    public void openPhotos( final String docId ) {

        Intent intent = getComponent().createPhotosIntent( DebugShowScanView.this, docId );
        startActivity( intent );
    }

    @Override
    public DebugShowScanPresenter createPresenter() {

        // Without a DOC_ID extra no presenter is created and null is returned after a warning.
        String docId = this.getIntent().getStringExtra( IntentExtras.DOC_ID );

        if ( docId == null ) {
            LOG.warn( "No doc ID passed as intent extra -> return null presenter and abort" );
            return null;
        }

        return new DebugShowScanPresenterImpl( this, docId );
    }

    /**
     * Static and based on the application context, so it needs no activity instance.
     */
    public static boolean hasWritePermission() {

        return ContextCompat.checkSelfPermission( SafetyAssistantApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED;
    }

    private void showDeleteWarning() {

        // Only OK reaches onDeleteConfirmed and the presenter; Cancel has no listener and just
        // closes the dialog.
        showDialog( new AlertDialog.Builder( this )
                .setMessage( R.string.debug_show_scan_confirm_delete_message )
                .setPositiveButton( R.string.dialog_button_ok, this::onDeleteConfirmed )
                .setNegativeButton( R.string.dialog_button_cancel, null )
                .show() );
    }

    private void onDeleteConfirmed( DialogInterface dialog, int which ) {

        presenter.confirmDelete();
    }

    private boolean onSearchEditorAction( final TextView v, final int actionId, final KeyEvent event ) {

        // Returning true consumes the keyboard's search action; any other action returns false so
        // the default handling still applies.
        if ( actionId == EditorInfo.IME_ACTION_SEARCH ) {
            KeyboardUtils.hideKeyboard( txtSearch );
            presenter.onSearchTextSubmitted( txtSearch.getText() );
            return true;
        }
        return false;
    }

    private void onSearchButtonClick( final View view ) {

        // Hides the keyboard before submitting, the same order as the keyboard search path.
        KeyboardUtils.hideKeyboard( btnSearch );
        presenter.onSearchTextSubmitted( txtSearch.getText() );
    }

    private void onPhotosClick( final String docId, final View view ) {

        openPhotos( docId );
    }
}
