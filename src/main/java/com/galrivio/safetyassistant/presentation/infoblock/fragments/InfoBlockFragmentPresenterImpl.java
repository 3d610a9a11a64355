/*
 * Pushes the description given at construction into the fragment's view when the view is created.
 */
package com.galrivio.safetyassistant.presentation.infoblock.fragments;

import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockDescription;

/**
 * Shows the info block the fragment was made with.
 */
public class InfoBlockFragmentPresenterImpl implements InfoBlockFragmentPresenter {

    private final InfoBlockFragmentContract view;
    private final InfoBlockDescription description;

    public InfoBlockFragmentPresenterImpl(InfoBlockFragmentContract view, InfoBlockDescription description) {
        this.view = view;
        this.description = description;
    }

    @Override
    public void onViewCreated() {
        // A null description leaves the view as inflated. Otherwise the extra stripes are set
        // first, then the description is bound.
        if (description != null) {
            view.setExtraStripes(description.getExtraStripes());
            view.bindDescription(description);
        }
    }
}
