/*
 * Copies the two views with the fragment's ids from the root view into its fields, then sets them
 * back to null on unbind. A required view that is missing or of the wrong type makes the lookup
 * fail.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.finished;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

/**
 * Fills the fragment's bound view fields from the root view and nulls them again in unbind().
 */
public class EnterNfcFinishedFragmentView_ViewBinding implements Unbinder {
  private EnterNfcFinishedFragmentView target;

  public EnterNfcFinishedFragmentView_ViewBinding(EnterNfcFinishedFragmentView target,
      View source) {
    this.target = target;

    // Once this is set, `showTodoList` applies updates at once instead of deferring them.
    target.rclrTodoList = Utils.findRequiredViewAsType(source, R.id.enter_nfc_rclrTodoList, "field 'rclrTodoList'", RecyclerView.class);
    target.viewClickInterceptor = Utils.findRequiredView(source, R.id.enter_nfc_viewClickInterceptor, "field 'viewClickInterceptor'");
  }

  @Override
  public void unbind() {
    EnterNfcFinishedFragmentView target = this.target;
    // A second call fails here, and nulling `target` first is what makes the clear happen only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rclrTodoList = null;
    target.viewClickInterceptor = null;
  }
}
