/*
 * Start screen: a tap anywhere on its content area opens the dashboard and finishes this activity.
 * Back then does not return to the splash screen.
 */
package com.galrivio.safetyassistant.presentation.splashscreen;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.toolbar.ToolbarTitle;
import com.galrivio.safetyassistant.presentation.BaseView;

/**
 * Splash screen; a tap on the content opens the next screen.
 */
public class SplashscreenView extends BaseView<SplashscreenPresenter> implements SplashscreenContract, View.OnClickListener {

    @BindView(R.id.splashscreen_content)
    RelativeLayout layoutContent;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splashscreen;
    }

    @Override
    public SplashscreenPresenter createPresenter() {
        return new SplashscreenPresenterImpl(this);
    }

    @Override
    public void navigateToNext() {
        // The dashboard intent comes from the component, so this screen does not build it itself.
        startActivity(getComponent().createDashboardIntent(this));
        finish();
    }

    @Override
    public void setupViews() {
        // The navigation button is hidden, which leaves the content tap as the way forward from
        // this screen.
        applyToolbarConfig(new ToolbarTitle().setNavigationMode(ToolbarTitle.NavigationMode.manifestParent).setNavigationVisible(false));
        layoutContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click on the content goes the same way as an explicit navigateToNext call.
        navigateToNext();
    }

    @Override
    protected void overrideExitTransition() {
        // Sets a pair of left-moving slide animations as this screen's exit transition.
        overridePendingTransition(R.transition.slide_from_right, R.transition.slide_to_left);
    }
}
