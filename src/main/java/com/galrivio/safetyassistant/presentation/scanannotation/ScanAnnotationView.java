/*
 * Runs the screen where a comment and photos are attached to a document, whose id comes from the
 * DOC_ID intent extra. User actions (take photo, delete an image, confirm a comment) are passed to
 * the presenter. The presenter pushes state back through setComment, showPreviews and the error
 * dialog. The comment label is not edited in place: tapping it opens a dialog limited to 512
 * characters, and confirming copies the text back to the label. The text is saved only when it
 * differs from lastComment, the text last set or saved.
 */
package com.galrivio.safetyassistant.presentation.scanannotation;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.navigation.IntentExtras;

import java.io.File;
import java.util.List;

public class ScanAnnotationView extends BaseView<ScanAnnotationPresenter>
        implements ScanAnnotationContract, PreviewAdapter.PreviewDeleteListener {

    @BindView(R.id.annotate_take_photo)
    FloatingActionButton btnTakePhoto;
    @BindView(R.id.annotate_comment)
    TextView txtComment;
    @BindView(R.id.annotate_comment_charcount)
    TextView txtCharCount;
    @BindView(R.id.annotate_images)
    ViewPager previews;

    /**
     * Null until setComment runs or a first save happens; while null, the first confirmed comment
     * is always sent to the presenter, even an empty one.
     */
    private String lastComment = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_annotation;
    }

    @Override
    public ScanAnnotationPresenter createPresenter() {
        // The id is passed on exactly as read; no check is made that the extra is present.
        String docId = getIntent().getStringExtra(IntentExtras.DOC_ID);
        return new ScanAnnotationPresenterImpl(this, docId);
    }

    @Override
    public void setupViews() {
        applyToolbarConfig(new ToolbarTitle(R.string.scan_annotation_toolbar_label));

        btnTakePhoto.setOnClickListener(this::onTakePhotoClicked);

        PreviewAdapter adapter = new PreviewAdapter(this);
        // This first adapter holds no files; every showPreviews call replaces it with a new
        // adapter built from the presenter's list.
        previews.setAdapter(adapter);

        txtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change to the label, including setText from setComment and
                // applyComment, so the count always follows the shown text.
                updateCharCount();
            }
        });

        txtComment.setOnClickListener(this::onCommentClicked);

        // Fills the count label once before any text change has happened.
        updateCharCount();
    }

    @Override
    public void openDocument(String url) {
        startActivity(getComponent().createOpenDocumentIntent(this, url));
    }

    @Override
    public void setComment(CharSequence text) {
        txtComment.setText(text);
        // Records the presenter's text as the baseline, so confirming the dialog with that same
        // text does not save it again.
        lastComment = text.toString();
    }

    @Override
    public void confirmDeleteImage(int position, File file) {
        // The delete reaches the presenter only through the positive button; the negative button
        // has no listener and just closes the dialog.
        showDialog(new AlertDialog.Builder(this)
                .setTitle(R.string.scan_annotation_image_delete_title)
                .setMessage(R.string.scan_annotation_image_delete_question)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes,
                        (dialog, which) -> deleteImage(position, file, dialog, which))
                .setNegativeButton(android.R.string.no, null)
                .show());
    }

    @Override
    public void showSaveError(Throwable t) {
        // The Throwable is not shown to the user; confirming the message ends the screen through
        // onErrorDismissed.
        showDialog(new AlertDialog.Builder(this)
                .setMessage(R.string.scan_annotation_error_saving)
                .setPositiveButton(R.string.dialog_button_ok, this::onErrorDismissed)
                .show());
    }

    @Override
    public void showPreviews(List<File> files) {
        previews.setAdapter(new PreviewAdapter(this, files, this));
        // no more photos can be taken once 10 are attached
        if (files.size() >= 10) {
            btnTakePhoto.hide();
        } else {
            btnTakePhoto.show();
        }
    }

    /**
     * The dialog and button arguments are unused; they exist only to match the dialog click
     * listener signature.
     */
    private void deleteImage(int position, File file, DialogInterface dialog, int which) {
        presenter.deleteImage(position, file);
    }

    private void applyComment(TextInputEditText edtComment, DialogInterface dialog, int which) {
        // Setting the label text triggers its TextWatcher, so the count label updates before the
        // save check runs.
        txtComment.setText(edtComment.getText());
        saveCommentIfChanged();
    }

    private void onTakePhotoClicked(View view) {
        presenter.takePhoto();
    }

    private void onCommentClicked(View view) {
        showCommentDialog(txtComment.getText().toString());
    }

    private void onErrorDismissed(DialogInterface dialog, int which) {
        // Ends the screen through finishWithResult with code 0.
        finishWithResult(0);
    }

    private void showCommentDialog(String currentComment) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_annotation_comment, null);
        builder.setView(layout);
        TextInputEditText edtComment = layout.findViewById(R.id.edt_comment);
        // The text is seeded before the watcher below is attached, so the seeded text does not
        // change the OK button's state; OK starts enabled.
        edtComment.setText(currentComment);
        edtComment.requestFocus();
        builder.setPositiveButton(R.string.dialog_button_ok,
                (dialog, which) -> applyComment(edtComment, dialog, which));
        builder.setNegativeButton(R.string.dialog_button_cancel,
                (dialog, which) -> dialog.cancel());
        // The dialog is created before the watcher is added because the watcher needs this dialog
        // to reach its positive button.
        AlertDialog dialog = builder.create();
        TextInputLayout edtCommentLayout = layout.findViewById(R.id.edt_comment_layout);
        // This sets the limit the layout's counter measures against; it does not stop typing past
        // 512.
        edtCommentLayout.setCounterMaxLength(512);
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // OK is only allowed while the comment fits into 512 characters
                if (edtComment.getText() != null &&
                        edtComment.getText().length() > 512) {
                    // For example, 513 characters disables OK, and deleting one character (512)
                    // enables it again.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.show();
    }

    private void updateCharCount() {
        // The format receives the current length and the fixed maximum; for a 40-character comment
        // the arguments are 40 and 512.
        txtCharCount.setText(
                getString(R.string.scan_annotation_text_charcount, txtComment.getText().length(),
                        512));
    }

    private void saveCommentIfChanged() {
        String comment = txtComment.getText().toString();
        // For example, if lastComment is "abc", confirming "abc" sends nothing, while "abcd" is
        // saved and becomes the new baseline.
        if (lastComment == null || !lastComment.equals(comment)) {
            presenter.saveComment(comment);
            lastComment = comment;
        }
    }

}
