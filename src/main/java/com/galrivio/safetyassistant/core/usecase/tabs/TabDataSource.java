package com.galrivio.safetyassistant.core.usecase.tabs;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a tabbed scan screen, in order.
 */
public class TabDataSource<T> {

    private final List<T> items;

    public TabDataSource(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }
}
