/*
 * A debug screen with three buttons that start cloning actions. Delete-all and load-from-database
 * go straight to the presenter, while import first opens the system directory picker. The chosen
 * directory tree reaches the presenter in onActivityResult, together with the content resolver.
 * The import button is disabled while an import runs. The presenter re-enables it through either
 * the success callback or the error callback. The button fields are filled by the binding class
 * before setupViews attaches the click listeners.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.debugcloningentrance;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.presentation.BaseView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugCloningEntranceView extends BaseView<DebugCloningEntrancePresenter> implements DebugCloningEntranceContract {

	/**
	 * The logger tag is the simple class name, not the fully qualified one.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DebugCloningEntranceView.class.getSimpleName());

	@BindView(R.id.debug_cloning_btnImportConfiguration)
	Button btnImportConfiguration;

	@BindView(R.id.debug_cloning_btnDeleteAll)
	Button btnDeleteAll;

	@BindView(R.id.debug_cloning_btnLoadFromDb)
	Button btnLoadFromDb;

	/**
	 * These click handlers take a View so they fit View.OnClickListener as method references in
	 * setupViews; the view argument is unused.
	 */
	private void onDeleteAllClick(View view) {
		presenter.deleteAll();
	}

	private void onLoadFromDbClick(View view) {
		presenter.loadFromDb();
	}

	private void onImportClick(View view) {
		launchDirectoryPicker();
	}

	@Override
	public void onCloningImportSucceeded() {
		// This undoes the disabling done after the import started, so the user can import again.
		btnImportConfiguration.setEnabled(true);
		Toast.makeText(this, R.string.cloning_import_succeeded, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showImportError(Throwable throwable) {
		btnImportConfiguration.setEnabled(true);
		// The throwable's string form is inserted into the localized message.
		Toast.makeText(this, getString(R.string.debug_show_scan_error_import, throwable),
			Toast.LENGTH_LONG).show();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_debug_cloning_entrance;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		// 1337: request code of the directory picker
		if (requestCode == 1337 && resultCode == RESULT_OK) {
			Uri treeUri = result.getData();

			// On a null URI nothing is imported and the button stays enabled.
			if (treeUri == null) {
				logger.warn("Chosen uri is empty. result.getData:" + result.getData());
				return;
			}

			// If fromTreeUri gives null, the flow stops the same way, without disabling the
			// button.
			DocumentFile pickedDir = DocumentFile.fromTreeUri(this, treeUri);

			if (pickedDir == null) {
				logger.warn("PickedDir does not exist. treeUri: " + treeUri);
				return;
			}
			presenter.importConfiguration(getContentResolver(), pickedDir);
			// The button is disabled only after the import is handed off, which blocks a second
			// import until the presenter reports back.
			btnImportConfiguration.setEnabled(false);
		}
		else {
			super.onActivityResult(requestCode, resultCode, result);
		}
	}

	public void launchDirectoryPicker() {
		// ACTION_OPEN_DOCUMENT_TREE lets the user pick a directory, and its URI comes back to
		// onActivityResult under the same request code.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		startActivityForResult(intent, 1337);
	}

	@Override
	public DebugCloningEntrancePresenter createPresenter() {
		// The presenter receives this view and reports results through the contract callbacks.
		return new DebugCloningEntrancePresenterImpl(this);
	}

	@Override public void setupViews() {
		// This runs after binding, because the listeners need the bound button fields.
		applyToolbarConfig(new ToolbarTitle(R.string.debug_cloning_entrance_toolbar_label));
		btnDeleteAll.setOnClickListener(this::onDeleteAllClick);
		btnLoadFromDb.setOnClickListener(this::onLoadFromDbClick);
		btnImportConfiguration.setOnClickListener(this::onImportClick);
	}
}
