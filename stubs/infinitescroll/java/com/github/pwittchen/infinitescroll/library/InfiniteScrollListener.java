/*
 * Stand-in for com.github.pwittchen infinitescroll's InfiniteScrollListener (not served). Written
 * from its callers: a RecyclerView scroll listener that reports when the last item of a list holding
 * at least one full page comes into view, so the caller can load the next page.
 */
package com.github.pwittchen.infinitescroll.library;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class InfiniteScrollListener extends RecyclerView.OnScrollListener {
    private final int maxItemsPerRequest;
    private final LinearLayoutManager layoutManager;

    public InfiniteScrollListener(int maxItemsPerRequest, LinearLayoutManager layoutManager) {
        this.maxItemsPerRequest = maxItemsPerRequest;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int count = layoutManager.getItemCount();
        if (count >= maxItemsPerRequest && layoutManager.findLastVisibleItemPosition() >= count - 1) {
            onScrolledToEnd(layoutManager.findFirstVisibleItemPosition());
        }
    }

    /** The last item is visible: load the next page. */
    public abstract void onScrolledToEnd(int firstVisibleItemPosition);
}
