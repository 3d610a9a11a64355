/*
 * Binds the fragment's beam list and track view by id, and clears them on unbind. The class
 * implements Unbinder directly, with no parent binding to call.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.detec4;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class Detec4BeamStatusFragmentView_ViewBinding implements Unbinder {
    private Detec4BeamStatusFragmentView target;

    @UiThread
    public Detec4BeamStatusFragmentView_ViewBinding(Detec4BeamStatusFragmentView target, View source) {
        this.target = target;

        target.rclrBeams = Utils.findRequiredViewAsType(source, R.id.beam_status_rclrBeams, "field 'rclrBeams'", RecyclerView.class);
        // Looked up as a plain View with no cast, since only its background is set.
        target.viewBeamTrack = Utils.findRequiredView(source, R.id.scan_beam_status_viewBeamTrack, "field 'viewBeamTrack'");
    }

    @Override
    @CallSuper
    public void unbind() {
        Detec4BeamStatusFragmentView target = this.target;
        // A second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rclrBeams = null;
        // After this, the fragment's view fields are null until it is bound again.
        target.viewBeamTrack = null;
    }
}
