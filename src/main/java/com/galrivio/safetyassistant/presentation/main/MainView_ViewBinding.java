/*
 * Binds MainView's six layout views to its fields by id, and each lookup fails if a view is
 * missing or has the wrong type. The base binding runs first, and unbind clears the fields before
 * the base binding unbinds. Because target is cleared at the start of unbind, a second call
 * throws.
 */
package com.galrivio.safetyassistant.presentation.main;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class MainView_ViewBinding extends BaseView_ViewBinding
{
	private MainView target;

	public MainView_ViewBinding(MainView target, View source)
	{
		super(target, source);

		this.target = target;

		target.btnStartScan = Utils.findRequiredViewAsType(source, R.id.main_btnStartScan, "field 'btnStartScan'", FloatingActionButton.class);

		target.txtReportsHeader = Utils.findRequiredViewAsType(source, R.id.main_txtReportsHeader, "field 'txtReportsHeader'", TextView.class);

		target.rclrLatestScans = Utils.findRequiredViewAsType(source, R.id.main_rclrLatestScans, "field 'rclrLatestScans'", RecyclerView.class);

		target.txtLoadingScans = Utils.findRequiredViewAsType(source, R.id.main_txtLoadingScans, "field 'txtLoadingScans'", TextView.class);

		target.txtNoScansAvailable = Utils.findRequiredViewAsType(source, R.id.main_txtNoScansAvailable, "field 'txtNoScansAvailable'", TextView.class);

		target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'toolbar'", Toolbar.class);

	}

	@Override
	public void unbind()
	{
		MainView target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.btnStartScan = null;

		target.txtReportsHeader = null;

		target.rclrLatestScans = null;

		target.txtLoadingScans = null;

		target.txtNoScansAvailable = null;

		target.toolbar = null;

		super.unbind();

	}
}
