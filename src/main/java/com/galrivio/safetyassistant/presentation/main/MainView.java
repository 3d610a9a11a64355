/*
 * Runs the main screen: it shows the latest scan documents in a paged list, lets the user select
 * documents to delete or export, and shows the device NFC state on the start-scan button. User
 * actions go to the presenter built in createPresenter, and the presenter answers through the
 * view-contract methods such as showLatestScans, appendScans and the delete and export callbacks.
 * selectionMode and selectedCount decide what onCreateOptionsMenu builds, so each method that
 * changes them also calls invalidateOptionsMenu. The NFC receiver is registered in onResume and
 * unregistered in onPause. The selected document ids are carried through activity recreation in
 * the instance-state bundle.
 */
package com.galrivio.safetyassistant.presentation.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.common.ui.model.NfcState;
import com.galrivio.safetyassistant.common.ui.model.SortOrder;
import com.galrivio.safetyassistant.common.ui.model.SortType;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.domain.presentation.navigationdrawer.NavigationActiveState;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcMode;
import com.galrivio.safetyassistant.presentation.main.list.LatestScansAdapter;
import com.galrivio.safetyassistant.presentation.main.list.LatestScansPaginator;
import com.galrivio.safetyassistant.presentation.main.sort.DialogFragmentSort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainView extends BaseView<MainPresenter> implements MainViewContract, View.OnClickListener, DocumentSelectionListener, LatestScansPaginator.PaginationCallback, DialogFragmentSort.OnSortChangedListener, LatestScansListener {

	private static final Logger log = LoggerFactory.getLogger(MainView.class
			.getSimpleName());

	/**
	 * Bundle key for the selected document id set, prefixed with the fully qualified class name to
	 * keep it distinct from other keys in the same bundle.
	 */
	private static final String STATE_SELECTED_DOC_IDS = MainView.class
			.getName() + ".state_selected_doc_ids";

	@BindView(R.id.main_btnStartScan)
	FloatingActionButton btnStartScan;

	@BindView(R.id.main_rclrLatestScans)
	RecyclerView rclrLatestScans;

	@BindView(R.id.main_txtLoadingScans)
	TextView txtLoadingScans;

	@BindView(R.id.main_txtNoScansAvailable)
	TextView txtNoScansAvailable;

	@BindView(R.id.app_toolbar)
	Toolbar toolbar;

	@BindView(R.id.main_txtReportsHeader)
	TextView txtReportsHeader;

	/**
	 * Keeps nfcState in step with the system NFC adapter while the screen is resumed. A missing
	 * state extra counts as STATE_OFF, and the turning-on and turning-off states are ignored, so
	 * the button keeps its last look until STATE_ON or STATE_OFF arrives.
	 */
	private final BroadcastReceiver nfcStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action == null) {
				return;
			}

			if (action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {

				int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE,
						NfcAdapter.STATE_OFF);

				switch (state) {
					case NfcAdapter.STATE_OFF:
						applyNfcState(NfcState.disabled);
						break;
					case NfcAdapter.STATE_ON:
						applyNfcState(NfcState.enabled);
						break;
					case NfcAdapter.STATE_TURNING_ON:
					case NfcAdapter.STATE_TURNING_OFF:
						break;
				}
			}
		}
	};

	/**
	 * State last applied to the start-scan button. It is null until the first onResume, and while
	 * it is null a tap on the button does nothing.
	 */
	private NfcState nfcState;

	private LatestScansPaginator paginator;

	private ProgressDialog progressDialog;

	private LatestScansAdapter scansAdapter;

	private LinearLayoutManager layoutManager;

	/**
	 * True while the selection toolbar is shown. It chooses the menu that onCreateOptionsMenu
	 * inflates and decides whether back clears the selection or leaves the screen.
	 */
	private boolean selectionMode = false;

	/**
	 * Count shown in the selection toolbar title. Only setSelectedCount writes it.
	 */
	private int selectedCount = 0;

	@Override
	public void setupViews() {

		applyToolbarConfig(new ToolbarTitle(R.string.main_toolbar_label)
				.setHomeEnabled(false)
				.setNavigationMode(ToolbarTitle.NavigationMode.manifestParent)
				.setActiveState(
						NavigationActiveState.dashboard.setLinkedState(false)));

		btnStartScan.setOnClickListener(this);

		showLoadingState();
		layoutManager = new LinearLayoutManager(this);

		rclrLatestScans.setLayoutManager(layoutManager);
		// The paginator listens to list scrolling and asks for further pages through
		// onPageRequested, which forwards them to presenter.loadPage.
		paginator = new LatestScansPaginator(layoutManager, this, MainPresenterImpl.PAGE_SIZE);
		rclrLatestScans.addOnScrollListener(paginator);

		scansAdapter = new LatestScansAdapter(new ArrayList<>());
		scansAdapter.setSelectionListener(this);
		scansAdapter.setScanListener(this);

		rclrLatestScans.setAdapter(scansAdapter);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	public MainPresenter createPresenter() {

		return new MainPresenterImpl(this);
	}

	@Override
	public void showLoadingState() {
		txtReportsHeader.setVisibility(View.GONE);
		rclrLatestScans.setVisibility(View.GONE);
		txtNoScansAvailable.setVisibility(View.GONE);
		txtLoadingScans.setVisibility(View.VISIBLE);
	}

	private void showListState() {
		txtReportsHeader.setVisibility(View.VISIBLE);
		rclrLatestScans.setVisibility(View.VISIBLE);
		txtNoScansAvailable.setVisibility(View.GONE);
		txtLoadingScans.setVisibility(View.GONE);
	}

	private void showEmptyState() {
		txtReportsHeader.setVisibility(View.GONE);
		rclrLatestScans.setVisibility(View.GONE);
		txtNoScansAvailable.setVisibility(View.VISIBLE);
		txtLoadingScans.setVisibility(View.GONE);
	}

	@Override
	public void showLatestScans(List<ScanDocument> scans) {

		scansAdapter.setScans(scans);

		if ((scans.size() > 0)) {

			log.info("Show latest scans list - amount: {}", scans.size());

			showListState();

		} else {

			log.debug("Latest scans list is empty");

			showEmptyState();
		}
	}

	@Override
	public void appendScans(List<ScanDocument> scans) {

		scansAdapter.appendScans(scans);

		if (paginator != null) {
			paginator.onLoadingFinished();
		}
	}

	@Override
	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;

		invalidateOptionsMenu();
	}

	@Override
	public void openScanDetail(String scanId) {

		// Opens the detail screen with request code 1. onActivityResult does not check that code;
		// it checks only the result code.
		startActivityForResult(getComponent().createDocumentIntent(this, scanId), 1);
	}

	@Override
	public void onDeleteSuccess(int successfulDeletions) {
		// Each delete and export outcome shows a toast and then leaves selection mode through
		// refreshAfterAction. The list contents are not reloaded here.
		Toast.makeText(
				this,
				getString(R.string.main_delete_documents_successful,
						successfulDeletions), Toast.LENGTH_SHORT).show();
		refreshAfterAction();
	}

	@Override
	public void onDeleteFailed() {
		Toast.makeText(this, R.string.main_delete_documents_failed,
				Toast.LENGTH_SHORT).show();
		refreshAfterAction();
	}

	@Override
	public void onPartialDeleteSuccess(int successfulDeletions,
									   int unsuccessfulDeletions) {

		Toast.makeText(
				this,
				getString(R.string.main_delete_documents_partially_successful,
						successfulDeletions, unsuccessfulDeletions),
				Toast.LENGTH_SHORT).show();
		refreshAfterAction();
	}

	@Override
	public void showExportProgress() {
		// Indeterminate and not cancelable, by back or by touch, so it stays until hideProgress
		// runs, which also happens in onPause.
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.main_export_progress_title), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onExportSuccess(int successfulExports) {
		Toast.makeText(
				this,
				getString(R.string.main_export_documents_successful,
						successfulExports), Toast.LENGTH_SHORT).show();
		refreshAfterAction();
	}

	@Override
	public void onExportFailed() {
		Toast.makeText(this, R.string.main_export_documents_failed,
				Toast.LENGTH_SHORT).show();
		refreshAfterAction();
	}

	@Override
	public void onScanClicked(String docId) {
		// Passes the current scroll position to the presenter before the presenter handles the
		// click.
		saveFirstVisiblePosition();
		presenter.onScanClicked(docId);
	}

	@Override
	public void showLoadFailedDialog() {

		// Shows the load error. If the loading text is still visible, it also switches to the
		// empty state so the screen does not stay in loading.
		showDialog(new AlertDialog.Builder(this)
				.setMessage(
						R.string.main_error_loading_failed)
				.setPositiveButton(
						R.string.dialog_button_ok,
						null)
				.show());

		// Leaves the loading text for the empty text, only while the loading text is showing.
		if (txtLoadingScans.getVisibility() == View.VISIBLE) {
			showEmptyState();
		}

	}

	@Override
	public void onLoadFailed() {
		// Page-load failure: after the error dialog, the paginator's loading flag is released so
		// scrolling can request a page again.
		showDialog(new AlertDialog.Builder(this)
				.setMessage(
						R.string.main_error_loading_failed)
				.setPositiveButton(
						R.string.dialog_button_ok,
						null)
				.show());

		paginator.onLoadingFinished();

	}

	@Override
	public void hideProgress() {

		// The null check lets this run when no dialog is open, as in onPause, and clearing the
		// field stops a dismissed dialog from being dismissed twice.
		if (progressDialog != null) {

			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void startScan() {
		startActivity(getComponent().createEnterNfcIntent(this, EnterNfcMode.READ_SCAN));
	}

	@Override
	public void showDefaultToolbar() {
		// Unlocks the drawer and brings back the drawer indicator. If either the drawer or the
		// toggle is missing, that part is skipped, but the menu is still rebuilt.
		selectionMode = false;

		DrawerLayout drawer = getDrawerLayout();
		ActionBarDrawerToggle toggle = getDrawerToggle();

		if (drawer != null && toggle != null) {
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			toggle.setToolbarNavigationClickListener(null);
			toggle.setDrawerIndicatorEnabled(true);
			toggle.syncState();
		}
		invalidateOptionsMenu();
	}

	@Override
	public void showSelectionToolbar() {
		// Locks the drawer closed and swaps the indicator for a white arrow; a progress of 1.0
		// draws the full arrow shape. The toolbar navigation click goes through onBackPressed, so
		// the arrow and the back key leave selection the same way.
		selectionMode = true;

		DrawerLayout drawer = getDrawerLayout();
		ActionBarDrawerToggle toggle = getDrawerToggle();

		if (drawer != null && toggle != null) {

			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			toggle.setDrawerIndicatorEnabled(false);
			DrawerArrowDrawable arrowDrawable = new DrawerArrowDrawable(this);
			arrowDrawable.setColor(Color.WHITE);
			arrowDrawable.setProgress(1.0f);
			toggle.setHomeAsUpIndicator(arrowDrawable);
			toggle.setToolbarNavigationClickListener(this::onBackButtonClicked);
		}
		invalidateOptionsMenu();

	}

	private void onBackButtonClicked(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {

		// In selection mode, back clears the selection and restores the default toolbar instead of
		// closing the screen.
		if (selectionMode) {
			refreshAfterAction();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {
			case R.id.main_btnStartScan:
				// With NFC disabled or missing, a tap shows a long toast and no scan starts. Only
				// the enabled state reaches the presenter.
				if (nfcState != null) {

					switch (nfcState) {
						case disabled:
							Toast.makeText(this,
									R.string.main_enable_nfc_toast_message,
									Toast.LENGTH_LONG).show();
							break;
						case missing:
							Toast.makeText(this,
									R.string.main_missing_nfc_toast_message,
									Toast.LENGTH_LONG).show();
							break;
						default:
							presenter.onStartScanClicked();
					}
				}
				break;

			default:
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();

		// Default mode gets the sort menu, the primary color and the plain title. Selection mode
		// gets the selection menu, an inactive color and a title with the selected count, for
		// example three documents put 3 into the formatted label.
		if (!selectionMode) {
			menuInflater.inflate(R.menu.menu_main, menu);
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
			toolbar.setTitle(R.string.main_toolbar_label);

		} else {
			// The debug selection items are added only under the debug override.
			if (SafetyAssistantApplication.isDebugOverride()) {
				menuInflater.inflate(R.menu.menu_main_document_selection_debug, menu);
			}
			menuInflater.inflate(R.menu.menu_main_document_selection, menu);
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTextMenuInactive));
			toolbar.setTitle(getString(R.string.main_toolbar_label_selected_documents, selectedCount));
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.main_menu_document_selection_delete:
				// Deleting needs confirmation first. The id set is read when the menu item is
				// tapped and then handed to the dialog.
				confirmDeleteDocuments(scansAdapter.getSelectedDocumentIds());
				return true;

			case R.id.main_menu_document_selection_export:
				// Export runs only under the debug override. Otherwise the tap is consumed and
				// nothing happens.
				if (SafetyAssistantApplication.isDebugOverride()) {
					presenter.exportDocuments(scansAdapter.getSelectedDocumentIds());
				}
				return true;

			case R.id.main_menu_sort:
				presenter.onSortMenuClicked();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void confirmDeleteDocuments(final Set<String> docIds) {

		showDialog(new AlertDialog.Builder(this)
				.setMessage(R.string.main_confirm_delete_documents)
				.setPositiveButton(R.string.dialog_button_ok, (di, i) -> deleteSelectedDocuments(docIds, di, i))
				.setNegativeButton(R.string.dialog_button_cancel, null).show());
	}

	/**
	 * The dialog and which arguments are unused; they are there so the method fits the
	 * positive-button listener lambda.
	 */
	private void deleteSelectedDocuments(Set docIds, DialogInterface dialog, int which) {
		presenter.deleteDocuments(docIds);
	}

	@Override
	public void scrollToPositionDelayed(int position) {
		// Posts the scroll on the list's own queue to run 200 ms later, not right away.
		rclrLatestScans.postDelayed(() -> scrollToPosition(position), 200);
	}

	@Override
	public void onPageRequested(int page) {
		presenter.loadPage(page);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// register NFC state change receiver
		IntentFilter nfcStateFilter = new IntentFilter(
				NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);

		// Each registration here must be matched by the unregisterReceiver call in onPause.
		registerReceiver(nfcStateReceiver, nfcStateFilter);

		// apply initial state
		NfcState initialState = NfcState.missing;

		// The state starts as missing and becomes enabled or disabled only when an NFC manager and
		// a default adapter exist. A device without NFC therefore stays missing and shows the grey
		// no-NFC button.
		NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
		if (manager != null) {
			NfcAdapter adapter = manager.getDefaultAdapter();
			if (adapter != null) {
				initialState = adapter.isEnabled() ? NfcState.enabled
						: NfcState.disabled;
			}
		}

		applyNfcState(initialState);
	}

	@Override
	public void showSortDialog(SortType sortType, SortOrder sortOrder) {
		// Any earlier dialog with the same tag is removed synchronously with commitNow before the
		// new one is shown, so at most one sort dialog is attached.
		final FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag("sortDialog");
		if (f != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(f);
			ft.commitNow();
		}
		DialogFragmentSort dialog = DialogFragmentSort.newInstance(sortType, sortOrder);
		dialog.show(fm, "sortDialog");

	}

	@Override
	public void onSortChanged(SortType sortType, SortOrder sortOrder) {
		presenter.changeSort(sortType, sortOrder);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves the scroll position to the presenter each time the screen is paused. The progress
		// dialog is dismissed here too, because hideProgress also runs in onPause.
		saveFirstVisiblePosition();

		// unregister NFC state change receiver
		unregisterReceiver(nfcStateReceiver);

		hideProgress();

	}

	// hands the currently visible list position to the presenter
	private void saveFirstVisiblePosition() {

		// With a reversed layout, the last visible index is the item at the visual top, so it is
		// the one reported.
		int firstPosition = layoutManager.getReverseLayout() ? layoutManager
				.findLastVisibleItemPosition() : layoutManager.findFirstVisibleItemPosition();

		presenter.saveFirstVisiblePosition(firstPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (scansAdapter != null) {
			// Serialized as a HashSet, so getSelectedDocumentIds must return a HashSet; any other
			// Set type would throw ClassCastException here.
			outState.putSerializable(STATE_SELECTED_DOC_IDS,
					(HashSet) scansAdapter.getSelectedDocumentIds());
		}

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState.containsKey(STATE_SELECTED_DOC_IDS)) {
			HashSet selectedDocumentIds = (HashSet) savedInstanceState
					.getSerializable(STATE_SELECTED_DOC_IDS);

			// After the saved selection is restored, the whole adapter is redrawn so the checked
			// rows show.
			if (scansAdapter != null && selectedDocumentIds != null) {
				scansAdapter.setSelectedDocumentIds(selectedDocumentIds);
				scansAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// the document with the returned id is removed from the list
		if (resultCode == 100) {
			String docId = data.getStringExtra(IntentExtras.DOC_ID);
			if (docId != null) {
				if (scansAdapter != null)
					scansAdapter.removeDocument(docId);
			}
		}
	}

	private void scrollToPosition(int targetPosition) {

		layoutManager.scrollToPositionWithOffset(targetPosition, 0);
	}

	private void applyNfcState(NfcState newState) {

		// An unchanged state returns early, so repeated broadcasts or resumes do not restyle the
		// button.
		if (newState == nfcState) {
			return;
		}

		nfcState = newState;

		// Disabled and missing share the grey no-NFC look. Enabled gets the start icon on the
		// accent background.
		switch (nfcState) {
			case disabled:
			case missing:
				btnStartScan.setImageResource(R.drawable.ic_no_nfc);
				btnStartScan.setColorFilter(getColor(R.color.colorGreyBtnTextDisabled));
				btnStartScan.setBackgroundTintList(ColorStateList.valueOf(
						getColor(R.color.colorGreyBtnBackgroundDisabled)));
				break;
			default:
				btnStartScan.setImageResource(R.drawable.ic_start_white);
				btnStartScan.setColorFilter(getColor(R.color.colorOnSecondary));
				btnStartScan.setBackgroundTintList(
						ColorStateList.valueOf(getColor(R.color.colorAccent)));
		}
	}

	private void refreshAfterAction() {

		// Clears the adapter selection, then showDefaultToolbar resets selectionMode and rebuilds
		// the menu.
		scansAdapter.clearSelection();
		showDefaultToolbar();
	}
}
