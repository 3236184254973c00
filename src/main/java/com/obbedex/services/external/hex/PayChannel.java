/*
 * Lists the payment channels, each with a lowercase code and an index from 1 to 9, and maps them
 * to a broader payment method name. The code serves as both getName and toString.
 */
package com.obbedex.services.external.hex;

public enum PayChannel {
   ALIAPPPAY("aliapppay", 1),
   ALISUPERQRPAY("alisuperqrpay", 2),
   WEIXINAPPPAY("weixinapppay", 3),
   WEIXINQRPAY("weixinqrpay", 4),
   WEIXINH5PAY("weixinh5pay", 5),
   QQAPPPAY("qqapppay", 6),
   QQQRPAY("qqqrpay", 7),
   EPAY("epay", 8),
   SDKCOINPAY("sdkcoinpay", 9);

   private String code;
   private int index;

   private PayChannel(String code, int index) {
      this.code = code;
      this.index = index;
   }

   /**
    * Groups channels by method: both Ali channels give "alipay", the three Weixin channels give
    * "weixinpay", and EPAY gives "epay". The QQ channels, SDKCOINPAY and null all give null.
    */
   public static String getPayMethod(PayChannel channel) {
      if (channel == null) {
         return null;
      } else {
         String method;
         switch(channel) {
         case ALIAPPPAY:
         case ALISUPERQRPAY:
            method = "alipay";
            break;
         case WEIXINAPPPAY:
         case WEIXINQRPAY:
         case WEIXINH5PAY:
            method = "weixinpay";
            break;
         case EPAY:
            method = "epay";
            break;
         default:
            method = null;
         }

         return method;
      }
   }

   public int getIndex() {
      return this.index;
   }

   public String getName() {
      return this.code;
   }

   @Override
   public String toString() {
      return this.code;
   }
}
