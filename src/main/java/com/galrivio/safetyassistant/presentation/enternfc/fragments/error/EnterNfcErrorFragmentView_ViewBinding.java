/*
 * Connects the error fragment's layout, list and click interceptor fields to views found by id in
 * the inflated source, and nulls them again on unbind.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.error;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class EnterNfcErrorFragmentView_ViewBinding implements Unbinder {
  private EnterNfcErrorFragmentView target;

  public EnterNfcErrorFragmentView_ViewBinding(EnterNfcErrorFragmentView target, View source) {
    this.target = target;

    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.enter_nfc_error, "field 'errorLayout'", ConstraintLayout.class);
    target.rclrTodoList = Utils.findRequiredViewAsType(source, R.id.enter_nfc_rclrTodoList, "field 'rclrTodoList'", RecyclerView.class);
    // The interceptor is found with plain findRequiredView, because the field is typed only as
    // View and needs no type check.
    target.viewClickInterceptor = Utils.findRequiredView(source, R.id.enter_nfc_viewClickInterceptor, "field 'viewClickInterceptor'");
  }

  @Override
  public void unbind() {
    EnterNfcErrorFragmentView target = this.target;
    // As in the dashboard binding, only the first unbind call succeeds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorLayout = null;
    target.rclrTodoList = null;
    target.viewClickInterceptor = null;
  }
}
