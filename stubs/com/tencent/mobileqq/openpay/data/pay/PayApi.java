// Stand-in for the QQ wallet pay app SDK (com.tencent.mobileqq.openpay): a pay request. Only the
// members QqPayChannel uses, plus the query text the stand-in API sends to the QQ app.
package com.tencent.mobileqq.openpay.data.pay;

import android.net.Uri;
import android.text.TextUtils;

public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    /** All required values present: everything except pubAcc and pubAccHint, timeStamp > 0. */
    public boolean checkParams() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(serialNumber) && !TextUtils.isEmpty(callbackScheme)
                && !TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(nonce) && !TextUtils.isEmpty(bargainorId)
                && !TextUtils.isEmpty(sig) && !TextUtils.isEmpty(sigType) && timeStamp > 0;
    }

    public String toQuery() {
        Uri.Builder b = new Uri.Builder();
        b.appendQueryParameter("appId", appId);
        b.appendQueryParameter("serialNumber", serialNumber);
        b.appendQueryParameter("callbackScheme", callbackScheme);
        b.appendQueryParameter("tokenId", tokenId);
        b.appendQueryParameter("pubAcc", pubAcc == null ? "" : pubAcc);
        b.appendQueryParameter("pubAccHint", pubAccHint == null ? "" : pubAccHint);
        b.appendQueryParameter("nonce", nonce);
        b.appendQueryParameter("timeStamp", String.valueOf(timeStamp));
        b.appendQueryParameter("bargainorId", bargainorId);
        b.appendQueryParameter("sig", sig);
        b.appendQueryParameter("sigType", sigType);
        return b.build().getEncodedQuery();
    }
}
