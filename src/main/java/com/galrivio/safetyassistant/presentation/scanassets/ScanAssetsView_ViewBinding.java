/*
 * Connects ScanAssetsView's RecyclerView field to the view with the matching id. Unbind clears it,
 * with the parent binding set up first and released last.
 */
package com.galrivio.safetyassistant.presentation.scanassets;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class ScanAssetsView_ViewBinding extends BaseView_ViewBinding {
    private ScanAssetsView target;

    @UiThread
    public ScanAssetsView_ViewBinding(ScanAssetsView target, View source) {
        super(target, source);

        this.target = target;

        // Binding fails when no view with this id exists or its type is not RecyclerView.
        target.rclrPhotos = Utils.findRequiredViewAsType(source, R.id.scan_assets_rclrPhotos, "field 'rclrPhotos'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ScanAssetsView target = this.target;
        // Unbinding a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rclrPhotos = null;

        super.unbind();
    }
}
