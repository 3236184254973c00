/*
 * Pays an order through the QQ wallet open API. startAction builds the IOpenApi once and reports
 * init code 1 to the InitCallback; later calls do nothing. createMatrixOrder needs that API, so it
 * must come after startAction. It checks that QQ supports paying, has the base class create the
 * order, and for the QQAPPPAY channel turns the returned orderInfo into a PayApi request that the
 * QQ app executes. Failures are reported through notifyPayResult with code 0.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class QqPayChannel extends MatrixPayBase {
    private IOpenApi openApi;
    private ResultCallback payCallback;
    /**
     * Guards startAction so that the API is created and init is reported once per instance.
     */
    private boolean initialized = false;
    private String appId = "";

    @Override
    public void startAction(Context context, InitCallback callback) {
        if (!this.initialized) {
            this.openApi = OpenApiFactory.getInstance(context, this.appId);
            SdkLog.info("weixin pay init callback, code:1");
            notifyInitResult(context, 1, "", null, callback);
            this.initialized = true;
        }
    }

    @Override
    public void createMatrixOrder(final Context context, final PayChannel channel, String appOrder, double payMoney, String currencyCode, String productId, String productName, PayExtra extra, final ResultCallback callback, Validator validator) {
        // openApi is only set by startAction, and before that this line throws
        // NullPointerException.
        if (this.openApi.isMobileQQSupportApi("pay")) {
            SdkLog.info("support pay");
            // Delegates to the overload that takes an OrderCreatedListener. Its callback stores
            // the ResultCallback and picks the payment path by channel, ignoring any other
            // channel.
            createMatrixOrder(context, channel, appOrder, payMoney, currencyCode, productId, productName, extra, callback, new OrderCreatedListener() {
                @Override
                public void onResult(MatrixOrderResult result) {
                    QqPayChannel.this.payCallback = callback;
                    switch (channel) {
                        case QQAPPPAY:
                            QqPayChannel.this.payWithOrder(context, result, callback);
                            return;
                        case QQQRPAY:
                            QqPayChannel.this.payQrOrder(context, result, callback);
                            return;
                        default:
                            return;
                    }
                }
            });
            return;
        }
        // QQ lacks pay support, so the same message goes to the log and to the caller with code 0.
        SdkLog.info("不支持QQ钱包，请更新QQ");
        notifyPayResult(context, 0, "不支持QQ钱包，请更新QQ", callback);
    }

    private void payWithOrder(Context context, MatrixOrderResult orderResEntity, ResultCallback callback) {
        if (TextUtils.isEmpty(orderResEntity.orderInfo)) {
            notifyPayResult(context, 0, "支付参数错误", "", callback);
            return;
        }
        PayApi api = new PayApi();
        SdkLog.info("orderResEntity.orderInfo:" + orderResEntity.orderInfo);
        // orderInfo is a query string of key=value pairs joined by '&'
        for (String param : orderResEntity.orderInfo.split("&")) {
            if (param.contains("=")) {
                // Only the first '=' splits a pair, so "sig=ab==" gives key sig and value ab==.
                // Pairs without '=' and unknown keys are skipped, and a repeated key keeps its
                // last value.
                String key = param.substring(0, param.indexOf("="));
                String value = param.substring(param.indexOf("=") + 1);
                if ("appId".equals(key)) {
                    api.appId = value;
                } else if ("serialNumber".equals(key)) {
                    api.serialNumber = value;
                } else if ("callbackScheme".equals(key)) {
                    api.callbackScheme = value;
                } else if ("tokenId".equals(key)) {
                    api.tokenId = value;
                } else if ("pubAcc".equals(key)) {
                    api.pubAcc = value;
                } else if ("pubAccHint".equals(key)) {
                    api.pubAccHint = value;
                } else if ("nonce".equals(key)) {
                    api.nonce = value;
                } else if ("timeStamp".equals(key)) {
                    // Long.parseLong throws NumberFormatException if timeStamp is not a plain
                    // decimal number.
                    api.timeStamp = Long.parseLong(value);
                } else if ("bargainorId".equals(key)) {
                    api.bargainorId = value;
                } else if ("sig".equals(key)) {
                    api.sig = value;
                } else if ("sigType".equals(key)) {
                    api.sigType = value;
                }
            }
        }
        // Only a request that passes checkParams is sent to QQ; otherwise the caller gets code 0.
        if (api.checkParams()) {
            this.openApi.execApi(api);
            return;
        }
        SdkLog.info("api.checkParams() false");
        notifyPayResult(context, 0, "支付参数检查没通过", "", callback);
    }

    private void payQrOrder(Context context, MatrixOrderResult orderResEntity, ResultCallback callback) {
    }
}
