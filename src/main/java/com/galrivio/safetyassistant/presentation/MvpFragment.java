package com.galrivio.safetyassistant.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: onCreateView inflates the layout, binds the views, creates the
 * presenter and runs setupViews(); the lifecycle is then handed on to the presenter.
 *
 * @param <P> the presenter; a {@link BasePresenter} gets the lifecycle calls
 */
public abstract class MvpFragment<P> extends Fragment {

    protected P presenter;
    protected View rootView;
    private Unbinder unbinder;

    public abstract P createPresenter();

    public abstract int getLayoutId();

    /**
     * Hook: set up the bound views and their listeners.
     */
    public void setupViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        presenter = createPresenter();
        setupViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter instanceof BasePresenter) {
            ((BasePresenter) presenter).onViewCreated();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter instanceof BasePresenter) {
            ((BasePresenter) presenter).onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter instanceof BasePresenter) {
            ((BasePresenter) presenter).onPause();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter instanceof BasePresenter) {
            ((BasePresenter) presenter).onDestroy();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        rootView = null;
        super.onDestroyView();
    }

    /**
     * True while the fragment is attached and its views and presenter exist.
     */
    public boolean isViewReady() {
        return rootView != null && presenter != null && isAdded();
    }

    public void navigateTo(Intent intent) {
        startActivity(intent);
    }
}
