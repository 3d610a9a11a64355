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
import androidx.appcompat.app.d_2;
import androidx.appcompat.view.menu.g_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.scan.content.ScanData;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.debugshowscan.ScanViewActions;
import com.galrivio.safetyassistant.presentation.debugshowscan.adapter.DebugShowScanAdapter;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView;
import com.galrivio.safetyassistant.util.DateTimeFormatter;

import java.io.File;

/**
 * Shows one stored configuration, chosen by the EXTRA_KEY intent extra. Its menu exports, verifies
 * or unverifies it.
 */
@SuppressLint("Registered") public class DebugCloningShowConfigurationView
	extends BaseCloningView<DebugCloningShowConfigurationPresenter>
	implements DebugCloningShowConfigurationContract, ScanViewActions {

	private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(DebugCloningShowConfigurationView.class.getSimpleName());

	@BindView(R.id.debug_cloning_show_configuration_rclrSopasContent)
	RecyclerView rclrSopasContent;

	@BindView(R.id.debug_cloning_show_configuration_txtProtocolVersion)
	TextView txtProtocolVersion;

	@BindView(R.id.debug_cloning_show_configuration_txtName)
	TextView txtName;

	@BindView(R.id.debug_cloning_show_configuration_txtCreatedAt)
	TextView txtCreatedAt;

	private DebugShowScanAdapter adapter;
	private LinearLayoutManager layoutManager;

	@Override public int getLayoutId() {
		return R.layout.activity_debug_cloning_configuration_scan;
	}

	@SuppressLint("RestrictedApi") @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.debug_cloning_show_configuration_menu, menu);

		if (menu instanceof g_2) {
			logger.info("Setting overflow menu icons to visible");
			((g_2) menu).a0(true);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			case R.id.debug_cloning_show_configuration_menu_export_scan: {
				logger.info("Menu item click: Export scan");
				// Export needs WRITE_EXTERNAL_STORAGE. Without it, permission is requested with
				// code 110, and export resumes in onRequestPermissionsResult only if the user
				// grants it.
				if (hasWriteStoragePermission()) {
					presenter.exportScan();
				}
				else {
					logger.warn("Missing write external permission");
					// 110: request code of the write permission request
					androidx.core.app.a_2.k(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
				}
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
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public DebugCloningShowConfigurationPresenter createPresenter() {
		Intent intent = getIntent();
		// Null if the extra is absent. It is passed to the presenter unchecked.
		String key = intent.getStringExtra(IntentExtras.DOC_ID);
		return new DebugCloningShowConfigurationPresenterImpl(this, key);
	}

	@Override
	public void showLoadError(Throwable throwable) {
		showDialog(new d_2.a_2(this).h(R.string.base_scan_error_loading_document)
			.k(R.string.dialog_button_ok, null)
			.u());
	}

	@Override
	public void showVerifyError(String fileName, Throwable throwable) {
		showDialog(new d_2.a_2(this).i(
			getString(R.string.debug_cloning_show_configuration_error_verifying_document, fileName, throwable))
			.k(R.string.dialog_button_ok, null)
			.u());
	}

	@Override public void showUnverifyError(String fileName, Throwable throwable) {
		showDialog(new d_2.a_2(this).i(
			getString(R.string.debug_cloning_show_configuration_error_unverification, fileName, throwable))
			.k(R.string.dialog_button_ok, null)
			.u());
	}

	public boolean hasWriteStoragePermission() {
		// Checked against the application context, not this activity.
		return androidx.core.content.a_2
			.a(SafetyAssistantApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
			PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void setupViews() {
		applyToolbarConfig(new ToolbarTitle(R.string.debug_cloning_show_configuration_title));
	}

	@Override public void showConfiguration(ScanDocument document) {
		txtProtocolVersion.setText(document.getProtocolVersion().toString());
		txtCreatedAt.setText(DateTimeFormatter.format(document.getCreatedAt()));

		txtName.setText(
			document.getName() != null && !document.getName().isEmpty() ? document.getName() : getString(R.string.debug_show_scan_no_name));
	}

	/**
	 * Nothing is drawn for the empty state. The presenter is asked to reload instead.
	 */
	@Override public void showEmptyState() {
		presenter.reload();
	}

	@Override
	public void showScanContent(ScanData scanData) {
		rclrSopasContent.setVisibility(View.VISIBLE);
		// 0 means "nothing to restore". It stays 0 on the first call, when no layout manager
		// exists yet.
		int oldScrollPosition = 0;

		if (layoutManager != null) {
			oldScrollPosition = layoutManager.i2();
		}

		// The adapter is created once and reused; later calls only swap its data.
		if (adapter == null) {
			adapter = new DebugShowScanAdapter(scanData, this);
		}
		else {
			adapter.setScanData(scanData);
		}
		// A fresh layout manager replaces the old one on every call. The position is therefore
		// read from the old manager before this line.
		layoutManager = new LinearLayoutManager(SafetyAssistantApplication.getAppContext());
		rclrSopasContent.setLayoutManager(layoutManager);
		rclrSopasContent.setAdapter(adapter);

		// 0 is skipped, so a saved value of 0 leaves the new manager at its start.
		if (oldScrollPosition != 0) {
			layoutManager.F1(oldScrollPosition);
		}
	}

	@Override
	public void showWritingError(String fileName, Throwable cause) {
		showDialog(new d_2.a_2(this).i(
			getString(R.string.debug_show_scan_error_writing_document, fileName, cause))
			.k(R.string.dialog_button_ok, null)
			.u());
	}

	@Override
	public void showExportSuccess(File exportFile) {
		Toast
			.makeText(this, getString(R.string.debug_show_scan_export_successful, exportFile.getAbsolutePath()),
				Toast.LENGTH_SHORT)
			.show();
	}

	@Override
	public void showExportError(Throwable exportError) {
		showDialog(new d_2.a_2(this).i(getString(R.string.debug_show_scan_error_export, exportError))
			.k(R.string.dialog_button_ok, null)
			.u());
	}

	@Override
	public void showChangeFailed(Exception error) {
		showDialog(new d_2.a_2(this).i(getString(R.string.debug_show_scan_error_change_failed, error))
			.u());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
		@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only request 110 is handled here. An empty grantResults, as from a cancelled request,
		// counts as denied.
		if (requestCode == 110) {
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
