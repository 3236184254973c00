package com.obbedex.services.external.hex;

/**
 * Paging contract for a two-tab bill list, where the tab is 0 or 1.
 */
interface BillPresenter {
    void loadFirstPage();

    void loadNextPage(int tab);

    void selectTab(int tab);
}
