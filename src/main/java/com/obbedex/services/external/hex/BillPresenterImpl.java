/*
 * Keeps per-tab state in parallel arrays indexed by tab: the last page loaded, whether a request
 * is in flight, whether more pages may follow, and the records gathered so far. load chooses the
 * page and sends the request. Its callback goes to onPage or onFailed, which clear the in-flight
 * flag and then report to the view only while canLoadMore is true.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads BillFragment's pages: tab 0 the SDK coin orders (wallet/coin/order/history), tab 1 the
 * other orders (wallet/order/history). BillPresenter's names stand for: loadFirstPage = first
 * load, selectTab(tab) = tab picked (page 1 again), loadNextPage(tab) = next page.
 */
class BillPresenterImpl implements BillPresenter {

    /**
     * Also serves as the threshold for deciding whether another page follows.
     */
    private static final int PAGE_SIZE = 20;

    private final Activity mActivity;
    private final PageEventListener mView;
    /**
     * Starts at 0 for each tab, so the first next-page request asks for page 1.
     */
    private final int[] mPage = new int[2];
    /**
     * A second request for a tab while one is in flight is dropped, including a first-page reload.
     */
    private final boolean[] mLoading = new boolean[2];
    /**
     * Both start true so that the first next-page call always sends a request.
     */
    private final boolean[] mHasMore = {true, true};
    private final List<List<OrderRecord>> mItems = new ArrayList<List<OrderRecord>>();

    BillPresenterImpl(Activity activity, PageEventListener view) {
        mActivity = activity;
        mView = view;
        mItems.add(new ArrayList<OrderRecord>());
        mItems.add(new ArrayList<OrderRecord>());
    }

    @Override
    public void loadFirstPage() {
        load(0, true);
    }

    @Override
    public void selectTab(int tab) {
        load(tab, true);
    }

    @Override
    public void loadNextPage(int tab) {
        if (tab < 0 || tab > 1) {
            return;
        }
        if (!mHasMore[tab]) {
            // No request is sent, but the view still gets onLoadMore as its answer.
            if (mView.canLoadMore()) {
                mView.onLoadMore();
            }
            return;
        }
        load(tab, false);
    }

    private void load(final int tab, final boolean firstPage) {
        if (tab < 0 || tab > 1 || mLoading[tab]) {
            return;
        }
        mLoading[tab] = true;
        // For example, if mPage[1] is 2, a next-page load asks for page 3, while any first-page
        // load asks for page 1.
        final int page = firstPage ? 1 : mPage[tab] + 1;
        if (tab == 0) {
            MumuApiClient.getInstance().fetchCoinOrderHistory(page, PAGE_SIZE, new ResponseCallback<CoinOrderHistoryResponse>(mActivity) {
                @Override
                public void onSuccess(CoinOrderHistoryResponse data) {
                    // A null answer is passed on as null records, which onPage treats as an empty
                    // last page.
                    onPage(tab, page, data == null ? null : data.getItems());
                }

                @Override
                public void onError(int code, String msg) {
                    onFailed(tab, page);
                }
            });
        } else {
            MumuApiClient.getInstance().fetchOrderHistory(page, PAGE_SIZE, new ResponseCallback<OrderHistoryResponse>(mActivity) {
                @Override
                public void onSuccess(OrderHistoryResponse data) {
                    onPage(tab, page, data == null ? null : data.getItems());
                }

                @Override
                public void onError(int code, String msg) {
                    onFailed(tab, page);
                }
            });
        }
    }

    private void onPage(int tab, int page, List<OrderRecord> records) {
        mLoading[tab] = false;
        List<OrderRecord> all = mItems.get(tab);
        // Page 1 replaces the tab's list, and later pages are appended to it.
        if (page == 1) {
            all.clear();
        }
        if (records != null) {
            all.addAll(records);
        }
        mPage[tab] = page;
        // With PAGE_SIZE 20, 20 records mean more may follow, while 7 or null mean the end. A
        // final page of exactly 20 costs one extra request that comes back empty.
        mHasMore[tab] = records != null && records.size() >= PAGE_SIZE;
        // The state above is kept even when the view is not told.
        if (!mView.canLoadMore()) {
            return;
        }
        // The view receives a copy, so its changes cannot reach mItems.
        mView.onItemsLoaded(new ArrayList<OrderRecord>(all), tab);
    }

    /**
     * mPage is left unchanged, so retrying asks for the same page again.
     */
    private void onFailed(int tab, int page) {
        mLoading[tab] = false;
        if (!mView.canLoadMore()) {
            return;
        }
        if (page == 1) {
            mView.onRefresh();
        } else {
            mView.onLoadMore();
        }
    }
}
