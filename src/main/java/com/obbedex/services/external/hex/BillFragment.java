/*
 * Shows a two-tab bill screen whose data comes from a BillPresenterImpl, which reports back to
 * this fragment through PageEventListener. onCreateView builds the views, then reload shows the
 * spinner and asks for the first page. Results arrive in onItemsLoaded, which fills the shared
 * BillAdapter for the matching tab or shows that tab's empty text, while onRefresh shows the
 * failure layout. currentTab records the selected tab and decides which results are accepted. Tab
 * clicks go through selectTab to the presenter, and the list's load-more event asks the presenter
 * for the next page of the current tab.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.usercenter.sdkcoinview.LoadMoreListView;

import java.util.List;

public class BillFragment extends BaseFragment implements PageEventListener, View.OnClickListener {
    /**
     * 0 is the SDK-coin tab, 1 is the other tab, and 2 means no tab is chosen yet. While it is 2,
     * results for either tab are accepted.
     */
    private int currentTab = 2;
    private ViewGroup detailContainer;
    private View loadFailView;
    private View loadingView;
    private TextView emptyContentText;
    private View rootView;
    private TextView sdkCoinTab;
    private TextView otherTab;
    private LoadMoreListView listView;
    private BillPresenter presenter;
    private BillAdapter adapter;

    /**
     * Positions other than 0 and 1 return early, so neither the presenter nor the list footer is
     * touched. The trailing onLoadMore only ends the list's load-more state; it does not fetch
     * anything.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                this.updateTabColors(0);
                this.presenter.selectTab(0);
                break;
            case 1:
                this.updateTabColors(1);
                this.presenter.selectTab(1);
                break;
            default:
                return;
        }

        this.onLoadMore();
    }

    /**
     * Besides recoloring the tabs, this is the only place that writes currentTab. Any position
     * other than 0 or 1 resets it to 2 and leaves the colors as they were.
     */
    private void updateTabColors(int position){
        if (position == 0) {
            this.sdkCoinTab.setTextColor(this.getActivity().getResources().getColor(ResourceHelper.getResourceId("color", "mumu_sdk_global_brand")));
            this.otherTab.setTextColor(this.getActivity().getResources().getColor(ResourceHelper.getResourceId("color", "mumu_sdk_global_white_30")));
            this.currentTab = 0;
        } else if(position == 1) {
            this.sdkCoinTab.setTextColor(this.getActivity().getResources().getColor(ResourceHelper.getResourceId("color", "mumu_sdk_global_white_30")));
            this.otherTab.setTextColor(this.getActivity().getResources().getColor(ResourceHelper.getResourceId("color", "mumu_sdk_global_brand")));
            this.currentTab = 1;
        } else {
            this.currentTab = 2;
        }

    }
    private void initViews() {
        // The presenter receives this fragment as its listener, so it must exist before reload or
        // a tab click reaches it.
        this.presenter = new BillPresenterImpl(this.getActivity(), this);
        this.detailContainer = (ViewGroup)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_detail_container"));
        this.sdkCoinTab = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_sdk_coin_tab"));
        this.otherTab = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_other_tab"));
        this.loadingView = this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_loading"));
        this.loadFailView = this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_load_fail_container"));
        // The reload button is looked up inside the failure layout, so it is only reachable while
        // onRefresh has made that layout visible.
        TextView reloadBtn = (TextView)this.loadFailView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_reload_btn"));
        this.emptyContentText = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_empty_content"));
        TextView reloadButton = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_reload_btn"));
        this.listView = (LoadMoreListView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_list_view"));
        this.adapter = new BillAdapter(this.getActivity());
        this.listView.setAdapter(this.adapter);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillFragment.this.reload();
            }
        });
        // Load-more goes to presenter.loadNextPage with the current tab. Nothing is requested while
        // currentTab is 2.
        this.listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(BillFragment.this.currentTab == 0) {
                    BillFragment.this.presenter.loadNextPage(0);
                } else if(BillFragment.this.currentTab == 1) {
                    BillFragment.this.presenter.loadNextPage(1);
                }

            }
        });
        // Clicks on the root view reach onClick, which only acts on the two tab ids, so they have
        // no effect there.
        this.rootView.setOnClickListener(this);
        ((TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_after_back"))).setText(ResourceHelper.getResourceId("string", "mumu_sdk_wallet_bill"));
        this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_layout_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillFragment.this.mAc.onBackPressed();
            }
        });
        this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished only when closeWithCheckPayStatus returns false.
                if(!BillFragment.this.closeWithCheckPayStatus()) {
                    BillFragment.this.mAc.finish();
                }

            }
        });
        this.otherTab.setOnClickListener(this);
        this.sdkCoinTab.setOnClickListener(this);
    }

    private void reload() {
        this.showLoading();
        this.presenter.loadFirstPage();
    }

    /**
     * Takes no arguments; all state is built in onCreateView.
     */
    public static BillFragment newInstance() {
        return new BillFragment();
    }

    @Override
    public void onIndexChanged(int selectedIndex) {
        // Applies only to the current tab, or to any tab while none is chosen. For example, with
        // currentTab 0, an empty result for tab 1 changes nothing here.
        if(this.currentTab == selectedIndex || this.currentTab == 2) {
            this.updateTabColors(selectedIndex);
            this.emptyContentText.setVisibility(View.VISIBLE);
            this.loadingView.setVisibility(View.GONE);
            this.detailContainer.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's space inside the visible container while
            // the empty text is shown.
            this.listView.setVisibility(View.INVISIBLE);
            this.loadFailView.setVisibility(View.GONE);
           if(selectedIndex == 0) {
                this.emptyContentText.setText(ResourceHelper.getResourceId("string",  "mumu_sdk_sdk_bill_page_no_bill_sdk_coin"));
            } else if(selectedIndex == 1) {
                this.emptyContentText.setText(ResourceHelper.getResourceId("string",  "mumu_sdk_sdk_bill_page_no_bill_normal_coin"));
            }
        }

    }

    @Override
    public void onItemsLoaded(List<OrderRecord> items, int tab) {
        // A null or empty result shows that tab's empty-state text in place of the list.
        if(items == null || items.size() == 0) {
            this.onIndexChanged(tab);
        } else {
            // showContent runs for any non-empty result, even when the tab check below then drops
            // the data.
            this.showContent();
        }
        // A result for tab 0 arriving while no tab is chosen both fills the adapter and makes tab
        // 0 current. For example, from currentTab 2 a three-item page for tab 0 sets currentTab to
        // 0, and a later page for tab 1 then falls to the else branch.
        if(tab == 0 && (this.currentTab == 0 || this.currentTab == 2)) {
            this.adapter.setData(items, 0);
            this.adapter.notifyDataSetChanged();
            this.onLoadMore();
            this.updateTabColors(0);

        } else if(tab == 1 && (this.currentTab == 1 || this.currentTab == 2)) {
            this.adapter.setData(items, 1);
            this.adapter.notifyDataSetChanged();
            this.onLoadMore();
            this.updateTabColors(1);
        } else {
            // Results for a tab that is not shown are discarded, but the list's load-more state is
            // still ended so the footer does not stay busy.
            this.onLoadMore();
        }
    }

    /**
     * Failure layout: only loadFailView is left visible.
     */
    @Override
    public void onRefresh() {
        this.loadingView.setVisibility(View.GONE);
        this.detailContainer.setVisibility(View.GONE);
        this.loadFailView.setVisibility(View.VISIBLE);
        this.emptyContentText.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMore() {
        this.listView.onLoadMoreComplete();
    }

    @Override
    public boolean canLoadMore() {
        return this.isAdded();
    }

    public void showContent() {
        this.loadingView.setVisibility(View.GONE);
        this.detailContainer.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.VISIBLE);
        // The later GONE call is the one that takes effect, so the empty text ends up taking no
        // space.
        this.emptyContentText.setVisibility(View.INVISIBLE);
        this.loadFailView.setVisibility(View.GONE);
        this.emptyContentText.setVisibility(View.GONE);
    }

    public void showLoading() {
        // The list's own visibility is left as it was; hiding detailContainer is what removes it
        // from view.
        this.loadingView.setVisibility(View.VISIBLE);
        this.detailContainer.setVisibility(View.GONE);
        this.loadFailView.setVisibility(View.GONE);
        this.emptyContentText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Resource ids are looked up on every click and compared with the clicked view's id, so
        // clicks on any view other than the two tabs do nothing.
        int id = v.getId();
        int position;
        if(id == ResourceHelper.getResourceId("id", "mumu_sdk_bill_sdk_coin_tab")) {
            position = 0;
            this.selectTab(position);
        } else if(id == ResourceHelper.getResourceId("id", "mumu_sdk_bill_other_tab")) {
            position = 1;
            this.selectTab(position);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the fragment's own context rather than the supplied inflater. initViews
        // must run before reload, because reload uses loadingView and the presenter that initViews
        // creates.
        this.rootView = LayoutInflater.from(this.getContext()).inflate(ResourceHelper.getResourceId("layout","mumu_sdk_fragment_bill"), container, false);
        this.initViews();
        this.reload();
        return this.rootView;
    }
}
