/*
 * Wires ScanAnnotationView's four view fields to views found by id in the source hierarchy, and
 * clears them again on unbind. The parent binding runs first on construction and last on unbind,
 * so BaseView's own bindings wrap this class's bindings.
 */
package com.galrivio.safetyassistant.presentation.scanannotation;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class ScanAnnotationView_ViewBinding extends BaseView_ViewBinding {
    /**
     * Holds the bound screen until unbind; null afterwards marks the bindings as cleared.
     */
    private ScanAnnotationView target;

    @UiThread
    public ScanAnnotationView_ViewBinding(ScanAnnotationView target, View source) {
        super(target, source);

        this.target = target;

        // Looks the view up by id and casts it to the given type; a missing view makes binding
        // fail, with the quoted field name in the message.
        target.btnTakePhoto = Utils.findRequiredViewAsType(source, R.id.annotate_take_photo, "field 'btnTakePhoto'", FloatingActionButton.class);
        target.txtComment = Utils.findRequiredViewAsType(source, R.id.annotate_comment, "field 'txtComment'", TextView.class);
        target.txtCharCount = Utils.findRequiredViewAsType(source, R.id.annotate_comment_charcount, "field 'txtCharCount'", TextView.class);
        target.previews = Utils.findRequiredViewAsType(source, R.id.annotate_images, "field 'previews'", ViewPager.class);
    }

    @Override
    public void unbind() {
        ScanAnnotationView target = this.target;
        // A second unbind call throws instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnTakePhoto = null;
        target.txtComment = null;
        target.txtCharCount = null;
        target.previews = null;

        // The parent bindings are released only after this class's own fields are cleared.
        super.unbind();
    }
}
