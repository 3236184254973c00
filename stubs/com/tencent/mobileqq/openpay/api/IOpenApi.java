// Stand-in for the QQ wallet pay app SDK (com.tencent.mobileqq.openpay), which is not on Maven
// Central. Only the members QqPayChannel calls. Pay requests go to the QQ app; with no QQ app on
// the device, isMobileQQSupportApi answers false and nothing is sent.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    /** Whether the installed QQ app can serve the named API ("pay"). */
    boolean isMobileQQSupportApi(String apiName);

    /** Hands the request to the QQ app; false when it could not be sent. */
    boolean execApi(PayApi api);
}
