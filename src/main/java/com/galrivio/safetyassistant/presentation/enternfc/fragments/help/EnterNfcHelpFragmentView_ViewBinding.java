/*
 * Looks up the help fragment's video, error panel, headline, description and chevron views by id
 * and assigns them to its fields. `unbind` clears all five, and it can be called only once.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.help;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

/**
 * Looks up the five bound views by id. After unbind() nulls them, the fragment must not use them.
 */
public class EnterNfcHelpFragmentView_ViewBinding implements Unbinder {
  private EnterNfcHelpFragmentView target;

  public EnterNfcHelpFragmentView_ViewBinding(EnterNfcHelpFragmentView target, View source) {
    this.target = target;

    // Each lookup is required and typed. A view that is missing, or whose type differs from the
    // field, makes binding fail straight away rather than giving a null field later on.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.enter_nfc_help_video, "field 'videoView'", VideoView.class);
    target.relativeLayoutErrorContent = Utils.findRequiredViewAsType(source, R.id.enter_nfc_error_content, "field 'relativeLayoutErrorContent'", RelativeLayout.class);
    target.txtErrorHeadline = Utils.findRequiredViewAsType(source, R.id.enter_nfc_error_txtHeadline, "field 'txtErrorHeadline'", TextView.class);
    target.txtErrorDescription = Utils.findRequiredViewAsType(source, R.id.enter_nfc_error_txtDescription, "field 'txtErrorDescription'", TextView.class);
    target.imgDebugChevron = Utils.findRequiredViewAsType(source, R.id.enter_nfc_error_imgDebugChevron, "field 'imgDebugChevron'", ImageView.class);
  }

  @Override
  public void unbind() {
    EnterNfcHelpFragmentView target = this.target;
    // A second `unbind` is rejected, because `target` is set to null before the fields are
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, calls such as `hideError` or `hideVideo` would throw a NullPointerException, so
    // the fragment must not touch the views once unbound.
    target.videoView = null;
    target.relativeLayoutErrorContent = null;
    target.txtErrorHeadline = null;
    target.txtErrorDescription = null;
    target.imgDebugChevron = null;
  }
}
