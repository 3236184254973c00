/*
 * Translates between the pay screens' channel enum and the SDK's PayChannel. For the six channels
 * the two mappings agree, so converting one way and back returns the original; for example
 * WEIXINH5PAY becomes WEIXIN_H5 and then WEIXINH5PAY again. Both enums have the simple name
 * PayChannel, so the SDK one is written fully qualified.
 */
package com.obbedex.services.core;

/**
 * Pay channels as the pay screens know them, and their SDK counterparts (hex.PayChannel).
 */
public class Const {

    public enum PayChannel {
        ALIPAY_QR_CODE("支付宝"),
        WEIXIN_QR_CODE("微信"),
        ALIPAY_APP("支付宝"),
        WEIXIN_APP("微信"),
        WEIXIN_H5("微信"),
        SDK_COIN("平台币");

        /**
         * Names repeat across constants, e.g. ALIPAY_QR_CODE and ALIPAY_APP share one, so compare
         * the constants, not the names.
         */
        private final String name;

        PayChannel(String name) {
            this.name = name;
        }

        /** Name shown to the user, e.g. in "open %s and scan". */
        public String getName() {
            return name;
        }
    }

    /** Receives the pay link of a QR order, or a failure. */
    public interface QrCodeCallBack {
        void onFailed();

        void onSuccess(String url);
    }

    /** Null for channels the pay screens do not use. */
    public static PayChannel toLocalChannel(com.obbedex.services.external.hex.PayChannel channel) {
        if (channel == null) {
            return null;
        }
        switch (channel) {
            case ALISUPERQRPAY:
                return PayChannel.ALIPAY_QR_CODE;
            case WEIXINQRPAY:
                return PayChannel.WEIXIN_QR_CODE;
            case ALIAPPPAY:
                return PayChannel.ALIPAY_APP;
            case WEIXINAPPPAY:
                return PayChannel.WEIXIN_APP;
            case WEIXINH5PAY:
                return PayChannel.WEIXIN_H5;
            case SDKCOINPAY:
                return PayChannel.SDK_COIN;
            default:
                // Every other SDK channel maps to null, so callers must check the result.
                return null;
        }
    }

    public static com.obbedex.services.external.hex.PayChannel toSDKChannel(PayChannel channel) {
        if (channel == null) {
            return null;
        }
        switch (channel) {
            case ALIPAY_QR_CODE:
                return com.obbedex.services.external.hex.PayChannel.ALISUPERQRPAY;
            case WEIXIN_QR_CODE:
                return com.obbedex.services.external.hex.PayChannel.WEIXINQRPAY;
            case ALIPAY_APP:
                return com.obbedex.services.external.hex.PayChannel.ALIAPPPAY;
            case WEIXIN_APP:
                return com.obbedex.services.external.hex.PayChannel.WEIXINAPPPAY;
            case WEIXIN_H5:
                return com.obbedex.services.external.hex.PayChannel.WEIXINH5PAY;
            // The default covers SDK_COIN, the only constant left, so a new constant without its
            // own case would also map to SDKCOINPAY.
            default:
                return com.obbedex.services.external.hex.PayChannel.SDKCOINPAY;
        }
    }
}
