/*
 * Finds the configuration screen's list and three text views in the given root view and stores
 * them in its fields, after the parent cloning binding has run. unbind clears those fields before
 * the parent's bindings, and it throws if the bindings were already cleared. The ids used here
 * must exist in the layout that the screen inflates.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.debugcloningshowconfiguration;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseCloningView_ViewBinding;

public class DebugCloningShowConfigurationView_ViewBinding extends BaseCloningView_ViewBinding {

	private DebugCloningShowConfigurationView target;

	public DebugCloningShowConfigurationView_ViewBinding(DebugCloningShowConfigurationView target,
		View source) {
		super(target, source);

		this.target = target;

		// findRequiredViewAsType fails with the quoted field name when the id is missing or the
		// view has a different type.
		target.rclrSopasContent =
			Utils.findRequiredViewAsType(source, R.id.debug_cloning_show_configuration_rclrSopasContent,
				"field 'rclrSopasContent'", RecyclerView.class);
		target.txtProtocolVersion =
			Utils.findRequiredViewAsType(source, R.id.debug_cloning_show_configuration_txtProtocolVersion,
				"field 'txtProtocolVersion'", TextView.class);
		target.txtName = Utils
			.findRequiredViewAsType(source, R.id.debug_cloning_show_configuration_txtName, "field 'txtName'", TextView.class);
		target.txtCreatedAt =
			Utils.findRequiredViewAsType(source, R.id.debug_cloning_show_configuration_txtCreatedAt,
				"field 'txtCreatedAt'", TextView.class);
	}

	@Override
	public void unbind() {
		DebugCloningShowConfigurationView target = this.target;

		if (target != null) {
			// The stored target is nulled first, so a repeated unbind reaches the exception.
			this.target = null;

			target.rclrSopasContent = null;
			target.txtProtocolVersion = null;
			target.txtName = null;
			target.txtCreatedAt = null;

			// The parent is unbound last, after this class's own fields are cleared.
			super.unbind();
		}
		else {
			throw new IllegalStateException("Bindings already cleared.");
		}
	}
}
