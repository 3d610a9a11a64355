/*
 * Assigns the progress fragment's status text and to-do list from the root view by id. `unbind`
 * sets both fields back to null and marks the binding as cleared.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.progress;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

/**
 * Binds the status text and to-do list from the root view. unbind() nulls both and may be called only
 * once.
 */
public class EnterNfcProgressFragmentView_ViewBinding implements Unbinder {
  private EnterNfcProgressFragmentView target;

  public EnterNfcProgressFragmentView_ViewBinding(EnterNfcProgressFragmentView target,
      View source) {
    this.target = target;

    // Binding fails at once if either view is missing or has the wrong type, instead of leaving
    // `setStatusMessage` or `setupViews` with a null field.
    target.txtStatusMessage = Utils.findRequiredViewAsType(source, R.id.enter_nfc_txtStatusMessage, "field 'txtStatusMessage'", TextView.class);
    target.rclrTodoList = Utils.findRequiredViewAsType(source, R.id.enter_nfc_rclrTodoList, "field 'rclrTodoList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EnterNfcProgressFragmentView target = this.target;
    // Setting `target` to null on the first call is what makes this check reject a second
    // `unbind`.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtStatusMessage = null;
    target.rclrTodoList = null;
  }
}
