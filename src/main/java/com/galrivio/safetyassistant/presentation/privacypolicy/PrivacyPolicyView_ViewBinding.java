/*
 * Binds the WebView field of a PrivacyPolicyView from the given root after the base bindings, and
 * clears it on unbind.
 */
package com.galrivio.safetyassistant.presentation.privacypolicy;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class PrivacyPolicyView_ViewBinding extends BaseView_ViewBinding {
  private PrivacyPolicyView target;

  @UiThread
  public PrivacyPolicyView_ViewBinding(PrivacyPolicyView target, View source) {
    super(target, source);

    this.target = target;

    // A required lookup: a missing id or a view that is not a WebView makes this constructor fail.
    target.webView = Utils.findRequiredViewAsType(source, R.id.privacy_policy_webview, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    PrivacyPolicyView target = this.target;
    // target is cleared on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    super.unbind();
  }
}
