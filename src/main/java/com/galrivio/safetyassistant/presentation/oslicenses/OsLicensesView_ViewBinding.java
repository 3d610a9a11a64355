/*
 * Binds the license WebView into OsLicensesView on top of the bindings the base class makes, and
 * releases it on unbind.
 */
package com.galrivio.safetyassistant.presentation.oslicenses;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class OsLicensesView_ViewBinding extends BaseView_ViewBinding {
    private OsLicensesView target;

    public OsLicensesView_ViewBinding(OsLicensesView target, View source) {
        super(target, source);

        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.os_licenses_webview, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind() {
        OsLicensesView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;

        // The base bindings are released after this class's own field, which reverses the
        // constructor, where the base binds first.
        super.unbind();
    }
}
