package com.galrivio.safetyassistant.presentation.main;

import com.galrivio.safetyassistant.common.ui.model.SortOrder;
import com.galrivio.safetyassistant.common.ui.model.SortType;
import com.galrivio.safetyassistant.presentation.BasePresenter;

import java.util.Set;

public interface MainPresenter extends BasePresenter {

    void onStartScanClicked();

    void onScanClicked(String docId);

    void onSortMenuClicked();

    void changeSort(SortType sortType, SortOrder sortOrder);

    /**
     * Loads the page with the given number (from 0) and appends it to the list.
     */
    void loadPage(int page);

    void saveFirstVisiblePosition(int position);

    void deleteDocuments(Set<String> docIds);

    void exportDocuments(Set<String> docIds);
}
