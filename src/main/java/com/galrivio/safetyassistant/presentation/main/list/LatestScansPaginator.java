package com.galrivio.safetyassistant.presentation.main.list;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page of the list when its last row comes into view, one request at a time:
 * the next one only after onLoadingFinished().
 */
public class LatestScansPaginator extends RecyclerView.OnScrollListener {

    public interface PaginationCallback {

        /**
         * The page with the given number (from 0) is wanted.
         */
        void onPageRequested(int page);
    }

    private final LinearLayoutManager layoutManager;
    private final PaginationCallback callback;
    private final int pageSize;
    private boolean loading = false;

    public LatestScansPaginator(LinearLayoutManager layoutManager, PaginationCallback callback, int pageSize) {
        this.layoutManager = layoutManager;
        this.callback = callback;
        this.pageSize = pageSize;
    }

    public void onLoadingFinished() {
        loading = false;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int count = layoutManager.getItemCount();
        if (!loading && count > 0 && layoutManager.findLastVisibleItemPosition() >= count - 1) {
            loading = true;
            // posted, so that the list does not change while it lays out
            recyclerView.post(() -> callback.onPageRequested(count / pageSize));
        }
    }
}
