/*
 * Maps the JSON keys items and total onto its fields through JsonField; both are exported.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * A page of the other (non-coin) order history; total counts all rows.
 */
public class OrderHistoryResponse extends BaseResponse {
    @Exported
    @JsonField("items")
    private ArrayList<OrderRecord> items;

    @Exported
    @JsonField("total")
    private int total;

    public ArrayList<OrderRecord> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }
}
