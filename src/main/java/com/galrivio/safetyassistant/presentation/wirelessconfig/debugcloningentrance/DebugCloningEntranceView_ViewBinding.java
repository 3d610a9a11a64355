/*
 * Finds the entrance screen's three buttons in the given root view and stores them in its fields,
 * after the parent binding has bound the inherited views. unbind clears those fields and then the
 * parent's bindings. A second unbind call throws.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.debugcloningentrance;

import android.view.View;
import android.widget.Button;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class DebugCloningEntranceView_ViewBinding extends BaseView_ViewBinding {

	private DebugCloningEntranceView target;

	public DebugCloningEntranceView_ViewBinding(DebugCloningEntranceView target, View source) {
		super(target, source);

		this.target = target;

		// findRequiredViewAsType throws if the id is absent or the view has a different type, and
		// the quoted field name appears in that error.
		target.btnImportConfiguration =
			Utils.findRequiredViewAsType(source, R.id.debug_cloning_btnImportConfiguration, "field 'btnImportConfiguration'",
				Button.class);
		target.btnDeleteAll =
			Utils.findRequiredViewAsType(source, R.id.debug_cloning_btnDeleteAll, "field 'btnDeleteAll'", Button.class);
		target.btnLoadFromDb =
			Utils.findRequiredViewAsType(source, R.id.debug_cloning_btnLoadFromDb, "field 'btnLoadFromDb'", Button.class);
	}

	@Override
	public void unbind() {
		DebugCloningEntranceView target = this.target;

		if (target != null) {
			// The stored target is cleared first, so any later unbind call reaches the exception
			// branch.
			this.target = null;

			target.btnImportConfiguration = null;
			target.btnDeleteAll = null;
			target.btnLoadFromDb = null;

			// The parent's bindings are released only after this class's own fields.
			super.unbind();
		}
		else {
			throw new IllegalStateException("Bindings already cleared.");
		}
	}
}
