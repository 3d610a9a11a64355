package com.galrivio.safetyassistant.presentation;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.navigationdrawer.NavigationDrawer;

/**
 * Binds the navigation drawer of a screen, where its layout has one. The screens' own bindings
 * extend this one.
 */
public class BaseView_ViewBinding implements Unbinder {
    private BaseView target;

    public BaseView_ViewBinding(BaseView target, View source) {
        this.target = target;

        target.drawerLayout = Utils.findOptionalViewAsType(source, R.id.app_drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.navigationDrawer = Utils.findOptionalViewAsType(source, R.id.app_navigation_drawer, "field 'navigationDrawer'", NavigationDrawer.class);
    }

    @Override
    public void unbind() {
        BaseView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.drawerLayout = null;
        target.navigationDrawer = null;
    }
}
