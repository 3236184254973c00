/*
 * Carries one web pay request as plain public string fields, each filled from the JSON key of the
 * same name by its JsonField annotation; every amount, price and coin count included, stays a
 * string here.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;

/**
 * A pay request from a web page (the wallet's hostPay call). H5FullWebFragment hands the values on
 * to LaunchHandler.launchPaymentWithCoins; price carries the pay type there.
 */
public class PayParams {
    @Exported @JsonField("orderId") public String orderId;
    @Exported @JsonField("productId") public String productId;
    @Exported @JsonField("productName") public String productName;
    @Exported @JsonField("productDesc") public String productDesc;
    @Exported @JsonField("notifyUrl") public String notifyUrl;
    @Exported @JsonField("price") public String price;
    @Exported @JsonField("amount") public String amount;
    @Exported @JsonField("coins") public String coins;
    @Exported @JsonField("extraInfo") public String extraInfo;
    @Exported @JsonField("extraData") public String extraData;
    /**
     * Unlike the fields above it has no Exported or JsonField annotation, so it is not among the
     * JSON-mapped values and is set as a Bundle by whoever holds the object.
     */
    public Bundle extraParam;
}
