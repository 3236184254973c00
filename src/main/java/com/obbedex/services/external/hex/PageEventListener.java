/*
 * Callbacks for a paged OrderRecord list: refresh, load more, item delivery and index changes.
 */
package com.obbedex.services.external.hex;

import java.util.List;

interface PageEventListener {
   boolean canLoadMore();

   void onIndexChanged(int index);

   void onItemsLoaded(List<OrderRecord> records, int count);

   void onLoadMore();

   void onRefresh();
}
