/*
 * Lists the photos attached to a document, whose id comes from the DOC_ID intent extra. A single
 * PhotosAdapter is created in setupViews; showPhotos later feeds it the lists the presenter sends.
 * Delete requests from the list come back through PhotoDeleteListener and go to the presenter.
 * Failures are shown as dialogs, and closeScreen leaves the screen.
 */
package com.galrivio.safetyassistant.presentation.scanassets;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.presentation.scanassets.adapter.PhotosAdapter;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.navigation.IntentExtras;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanAssetsView extends BaseView<ScanAssetsPresenter>
        implements ScanAssetsContract, PhotoDeleteListener {

    @BindView(R.id.scan_assets_rclrPhotos)
    RecyclerView rclrPhotos;
    /**
     * Created only in setupViews, so showPhotos depends on setupViews having run first.
     */
    private PhotosAdapter photosAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_assets;
    }

    @Override
    public ScanAssetsPresenter createPresenter() {
        return new ScanAssetsPresenterImpl(this, getIntent().getStringExtra(IntentExtras.DOC_ID));
    }

    @Override
    public void setupViews() {
        applyToolbarConfig(new ToolbarTitle(R.string.scan_assets_toolbar_label));
        LinearLayoutManager layout = new LinearLayoutManager(this);
        rclrPhotos.setLayoutManager(layout);
        // Starts with an empty list until the presenter supplies photos.
        photosAdapter = new PhotosAdapter(new ArrayList<>(), this);
        rclrPhotos.setAdapter(photosAdapter);
    }

    @Override
    public void showPhotos(List<File> photos) {
        photosAdapter.setPhotos(photos);
    }

    @Override
    public void delete(File photo) {
        // No confirmation is asked here; the request goes straight to the presenter.
        presenter.delete(photo);
    }

    @Override
    public void showDeleteError(String message, File file) {
        showDialog(new AlertDialog.Builder(this)
                .setMessage(getString(R.string.scan_assets_error_could_not_delete_photo, file, message))
                .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> {
                    dialog.dismiss();
                })
                .show());
    }

    @Override
    public void showLoadError(String docId) {
        showDialog(new AlertDialog.Builder(this)
                .setMessage(getString(
                        R.string.scan_assets_error_could_not_load_document, docId))
                .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> dialog.dismiss())
                .show());
    }

    @Override
    public void closeScreen() {
        // Leaving the screen goes through the normal back handling, the same path as the user
        // pressing back.
        onBackPressed();
    }
}
