/*
 * A debug screen for one stored scan configuration, selected by the document id in the launching
 * intent. The presenter pushes the header values (protocol version, name, creation time) and the
 * scan content, and the content fills a RecyclerView. The overflow menu offers export, verify and
 * unverify. Export needs the write-storage permission, so when it is missing the permission is
 * requested and the export resumes in onRequestPermissionsResult. Failures reported by the
 * presenter appear as dialogs, and a successful export appears as a toast.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.debugcloningshowconfiguration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.debugshowscan.ScanViewActions;
import com.galrivio.safetyassistant.presentation.debugshowscan.list.DebugShowScanAdapter;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView;
import com.galrivio.safetyassistant.util.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

/**
 * The Registered suppression silences lint's check for activities not declared in the manifest.
 */
@SuppressLint("Registered") public class DebugCloningShowConfigurationView
	extends BaseCloningView<DebugCloningShowConfigurationPresenter>
	implements DebugCloningShowConfigurationContract, ScanViewActions {

	private static final Logger logger = LoggerFactory.getLogger(DebugCloningShowConfigurationView.class.getSimpleName());

	@BindView(R.id.debug_cloning_show_configuration_rclrSopasContent)
	RecyclerView rclrSopasContent;

	@BindView(R.id.debug_cloning_show_configuration_txtProtocolVersion)
	TextView txtProtocolVersion;

	@BindView(R.id.debug_cloning_show_configuration_txtName)
	TextView txtName;

	@BindView(R.id.debug_cloning_show_configuration_txtCreatedAt)
	TextView txtCreatedAt;

	/**
	 * The adapter is created once and then only handed new data, while the layout manager is
	 * replaced on each content update and kept so its scroll position can be read next time.
	 */
	private DebugShowScanAdapter adapter;
	private LinearLayoutManager layoutManager;

	@Override public int getLayoutId() {
		return R.layout.activity_debug_cloning_configuration_scan;
	}

	@SuppressLint("RestrictedApi") @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.debug_cloning_show_configuration_menu, menu);

		// setOptionalIconsVisible is a restricted MenuBuilder API, which is why RestrictedApi is
		// suppressed, and it makes icons show in the overflow menu.
		if (menu instanceof MenuBuilder) {
			logger.info("Setting overflow menu icons to visible");
			((MenuBuilder) menu).setOptionalIconsVisible(true);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			case R.id.debug_cloning_show_configuration_menu_export_scan: {
				logger.info("Menu item click: Export scan");
				// Without the permission, the export is not run here but after a grant, in
				// onRequestPermissionsResult.
				if (hasWriteStoragePermission()) {
					presenter.exportScan();
				}
				else {
					logger.warn("Missing write external permission");
					// 110: request code of the write permission request
					ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
				}
				// Both branches consume the click.
				return true;
			}
			case R.id.debug_cloning_show_configuration_menu_verify_configuration: {
				logger.info("Menu item click: verify configuration");
				presenter.verifyConfiguration();
				return true;
			}
			case R.id.debug_cloning_show_configuration_menu_unverify_configuration: {
				logger.info("Menu item click: Unverify configuration");
				presenter.unverifyConfiguration();
				return true;
			}
			default:
				// Items not handled here, such as toolbar navigation, fall through to the
				// superclass.
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public DebugCloningShowConfigurationPresenter createPresenter() {
		Intent intent = getIntent();
		// A missing extra yields null, which is passed to the presenter unchanged.
		String key = intent.getStringExtra(IntentExtras.DOC_ID);
		return new DebugCloningShowConfigurationPresenterImpl(this, key);
	}

	@Override
	public void showLoadError(Throwable throwable) {
		// The throwable is not shown in this message, unlike the other error dialogs.
		showDialog(new AlertDialog.Builder(this).setMessage(R.string.base_scan_error_loading_document)
			.setNeutralButton(R.string.dialog_button_ok, null)
			.show());
	}

	@Override
	public void showVerifyError(String fileName, Throwable throwable) {
		showDialog(new AlertDialog.Builder(this).setMessage(
			getString(R.string.debug_cloning_show_configuration_error_verifying_document, fileName, throwable))
			.setNeutralButton(R.string.dialog_button_ok, null)
			.show());
	}

	@Override public void showUnverifyError(String fileName, Throwable throwable) {
		showDialog(new AlertDialog.Builder(this).setMessage(
			getString(R.string.debug_cloning_show_configuration_error_unverification, fileName, throwable))
			.setNeutralButton(R.string.dialog_button_ok, null)
			.show());
	}

	public boolean hasWriteStoragePermission() {
		// The check uses the application context, and permission grants apply to the whole app.
		return ContextCompat
			.checkSelfPermission(SafetyAssistantApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
			PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void setupViews() {
		applyToolbarConfig(new ToolbarTitle(R.string.debug_cloning_show_configuration_title));
	}

	@Override public void showConfiguration(ScanDocument document) {
		txtProtocolVersion.setText(document.getVersion().toString());
		txtCreatedAt.setText(DateTimeFormatter.formatTimestamp(document.getCreatedAt()));

		// A null or empty name falls back to a placeholder string.
		txtName.setText(
			document.getName() != null && !document.getName().isEmpty() ? document.getName() : getString(R.string.debug_show_scan_no_name));
	}

	@Override public void showEmptyState() {
		// No empty view is shown; instead the presenter is asked to load again.
		presenter.reload();
	}

	@Override
	public void showScanContent(ScanData scanData) {
		rclrSopasContent.setVisibility(View.VISIBLE);
		// The default of 0 covers the first call, when there is no layout manager yet.
		int oldScrollPosition = 0;

		if (layoutManager != null) {
			oldScrollPosition = layoutManager.findFirstVisibleItemPosition();
		}

		if (adapter == null) {
			adapter = new DebugShowScanAdapter(scanData, this);
		}
		else {
			adapter.setScanData(scanData);
		}
		// Each call installs a fresh layout manager, which starts at the top. So if item 12 was
		// first visible before, scrollToPosition(12) restores it. A position of 0 needs no scroll.
		layoutManager = new LinearLayoutManager(SafetyAssistantApplication.getAppContext());
		rclrSopasContent.setLayoutManager(layoutManager);
		rclrSopasContent.setAdapter(adapter);

		if (oldScrollPosition != 0) {
			layoutManager.scrollToPosition(oldScrollPosition);
		}
	}

	@Override
	public void showWritingError(String fileName, Throwable cause) {
		showDialog(new AlertDialog.Builder(this).setMessage(
			getString(R.string.debug_show_scan_error_writing_document, fileName, cause))
			.setNeutralButton(R.string.dialog_button_ok, null)
			.show());
	}

	@Override
	public void showExportSuccess(File exportFile) {
		// The toast shows the absolute path of the written file.
		Toast
			.makeText(this, getString(R.string.debug_show_scan_export_successful, exportFile.getAbsolutePath()),
				Toast.LENGTH_SHORT)
			.show();
	}

	@Override
	public void showExportError(Throwable exportError) {
		showDialog(new AlertDialog.Builder(this).setMessage(getString(R.string.debug_show_scan_error_export, exportError))
			.setNeutralButton(R.string.dialog_button_ok, null)
			.show());
	}

	@Override
	public void showChangeFailed(Exception error) {
		// Unlike the other error dialogs, this one has no OK button.
		showDialog(new AlertDialog.Builder(this).setMessage(getString(R.string.debug_show_scan_error_change_failed, error))
			.show());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
		@NonNull int[] grantResults) {
		// Super is called first so that the base class can handle other request codes.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 110) {
			// An empty results array, as with an interrupted request, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				presenter.exportScan();
			}
			else {
				//Permission not granted
				logger.warn("WRITE_EXTERNAL_STORAGE has not been granted -> no export possible");
				Toast.makeText(this, R.string.debug_show_scan_feedback_missing_permissions, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
