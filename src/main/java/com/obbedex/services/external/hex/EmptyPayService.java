/*
 * Implements the payment base with two methods that do nothing: starting never calls the init
 * callback, and creating an order never reports a result.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

public class EmptyPayService extends MatrixPayBase {
   @Override
   public void startAction(Context context, InitCallback initCallback) {
   }

   @Override
   public void createMatrixOrder(
      Context context, PayChannel payChannel, String appOrder, double payMoney, String currencyCode, String productId, String productName, PayExtra payExtra, ResultCallback callback, Validator validator
   ) {
   }
}
