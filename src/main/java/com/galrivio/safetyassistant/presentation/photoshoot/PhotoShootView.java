/*
 * Screen that takes a photo for a document. It checks the camera and external-storage read
 * permissions, asks for the missing ones with request code 1, and hands control to a
 * PhotoShootPresenterImpl built from the intent's document id. startPhotoShoot runs from onResume
 * when nothing is missing, or from onRequestPermissionsResult once every requested permission is
 * granted. A denial, or OK on an error dialog, finishes the screen with RESULT_CANCELED.
 * getPhotoFile, launchCamera and the two error methods carry out the view contract for the
 * presenter.
 */
package com.galrivio.safetyassistant.presentation.photoshoot;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.util.PhotoFileFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoShootView extends BaseView<PhotoShootPresenter> implements PhotoShootViewContract {

    private static final Logger LOG = LoggerFactory.getLogger(PhotoShootView.class);

    /**
     * Collects only the denied permissions, camera first and then storage read. An empty array
     * means all are held, the test used by setupToolbar, createPresenter and onResume.
     */
    private String[] getRequiredPermissions() {
        List<String> requiredPermissions = new ArrayList<>();

        if (this.isPermissionDenied(Manifest.permission.CAMERA)) {
            requiredPermissions.add(Manifest.permission.CAMERA);
        }

        if (this.isPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        return requiredPermissions.toArray(new String[]{});
    }

    protected boolean isPermissionDenied(String permission) {
        // Any result other than PERMISSION_GRANTED counts as denied.
        return ContextCompat.checkSelfPermission(this.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void setupToolbar() {
        this.applyToolbarConfig(
                new ToolbarTitle(R.string.photo_shoot_toolbar_label)
        );

        // The permission request starts here, during toolbar setup; its answer comes back in
        // onRequestPermissionsResult.
        final String[] requiredPermissions = getRequiredPermissions();
        if (requiredPermissions.length > 0) {
            // Necessary Permissions not yet granted - Start requesting this permissions
            for (String permission : requiredPermissions) {
                LOG.info("Permission {} or not granted - Start requesting permission", permission);
            }
            // Request code 1 must match the check in onRequestPermissionsResult, or the answer is
            // ignored.
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        }
    }

    @Override
    public PhotoShootPresenter createPresenter() {
        final Intent intent = this.getIntent();
        // Records the permission state at the moment the presenter is created; a later grant does
        // not change this flag.
        final boolean permissionsAlreadyGranted = this.getRequiredPermissions().length == 0;

        // Passed on as is, null included when the extra is absent.
        final String docId = intent.getStringExtra(IntentExtras.DOC_ID);

        return new PhotoShootPresenterImpl(this, docId, permissionsAlreadyGranted);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_shoot;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so the shoot starts whenever all permissions are held at
        // that moment.
        if (getRequiredPermissions().length == 0) {
            this.presenter.startPhotoShoot();
        }
    }


    @Override
    public File getPhotoFile() {
        // Where the file goes and how it is named is decided by PhotoFileFactory for the image
        // media type.
        return PhotoFileFactory.createFile(this, PhotoFileFactory.MEDIA_TYPE_IMAGE);
    }

    @Override
    public void showDocIdEmptyError() {
        showErrorDialog(this.getString(R.string.photo_shoot_error_doc_id_empty));
    }

    @Override
    public void showAddPhotoError(Throwable error) {
        showErrorDialog(this.getString(R.string.photo_shoot_error_could_not_add_photo));
    }

    /**
     * Used by both error methods. The OK button closes the screen with RESULT_CANCELED.
     */
    private void showErrorDialog(String message) {
        showDialog(new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_ok, this::onErrorDialogOk)
                .show());
    }

    private void onErrorDialogOk(DialogInterface dialog, int which) {
        this.finishWithResult(RESULT_CANCELED);
    }

    @Override
    public void launchCamera(File photoFile) {
        // PhotoShootPresenterImpl.REQUEST_CAMERA tags the camera's result; the intent comes from
        // the component's createPhotoIntent for the given target file.
        startActivityForResult(this.getComponent().createPhotoIntent(this, photoFile), PhotoShootPresenterImpl.REQUEST_CAMERA);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the code used in setupToolbar is handled; super runs first for every code.
        if(requestCode == 1) {
            final boolean grantedPermissions;
            final String deniedMessage;

            if(grantResults.length > 0) {
                boolean receivedGrant = true;
                // Stops at the first result that is not granted. For example, [GRANTED, DENIED]
                // gives false.
                for (int grantResult : grantResults) {
                    if(grantResult != PackageManager.PERMISSION_GRANTED) {
                        receivedGrant = false;
                        break;
                    }
                }
                grantedPermissions = receivedGrant;
                deniedMessage = "At least 1 permission was not granted - Finish photo shoot with CANCELED result";
            } else {
                // No grants received
                grantedPermissions = false;
                deniedMessage = "GrantResults incomplete. We have requested grants of at least 1 permission - Finish photo shoot with CANCELED result";
            }

            if(grantedPermissions) {
                LOG.info("All necessary permissions granted granted - Proceed to photo shoot");
                this.presenter.startPhotoShoot();
            } else {
                LOG.info(deniedMessage);
                this.finishWithResult(RESULT_CANCELED);
            }
        }
    }
}
