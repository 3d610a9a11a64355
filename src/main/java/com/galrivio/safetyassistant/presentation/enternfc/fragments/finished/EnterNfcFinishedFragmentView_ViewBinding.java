package com.galrivio.safetyassistant.presentation.enternfc.fragments.finished;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.c.a_2;

import com.galrivio.dataexmachina.R;

/**
 * Fills the fragment's bound view fields from the root view and nulls them again in a().
 */
public class EnterNfcFinishedFragmentView_ViewBinding implements Unbinder {
  private EnterNfcFinishedFragmentView target;

  public EnterNfcFinishedFragmentView_ViewBinding(EnterNfcFinishedFragmentView target,
      View source) {
    this.target = target;

    target.rclrTodoList = a_2.d(source, R.id.enter_nfc_rclrTodoList, "field 'rclrTodoList'", RecyclerView.class);
    target.viewClickInterceptor = a_2.c(source, R.id.enter_nfc_viewClickInterceptor, "field 'viewClickInterceptor'");
  }

  @Override
  public void a() {
    EnterNfcFinishedFragmentView target = this.target;
    // A second call throws instead of passing silently, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rclrTodoList = null;
    target.viewClickInterceptor = null;
  }
}
