package com.ralvarix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for the next page once its last row comes into view. After
 * one request it waits for onLoadMoreComplete(); onNoMoreRecord() ends loading for good.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Called when the last row is visible and another page may be loaded.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoading;
    private boolean hasMoreRecord = true;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The requested page has arrived, so the next one may be asked for.
     */
    public void onLoadMoreComplete() {
        isLoading = false;
    }

    /**
     * The last page has been loaded: onLoadMore is not called again.
     */
    public void onNoMoreRecord() {
        hasMoreRecord = false;
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list (no adapter yet, or no rows) never asks: its first page is requested by the caller.
        if (onLoadMoreListener != null && totalItemCount > 0 && !isLoading && hasMoreRecord
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLoading = true;
            onLoadMoreListener.onLoadMore();
        }
    }
}
