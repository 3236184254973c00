/*
 * Maps a PayChannel to one shared MatrixPayBase handler held in a static field, so every caller
 * asking for channels of the same family gets the same instance until reset clears the fields and
 * the next lookup rebuilds that handler.
 */
package com.obbedex.services.external.hex;

public class PayHandlerFactory {

    private static MatrixPayBase aliPayHandler = new AliPayChannel();
    private static MatrixPayBase wechatPayHandler = new WechatPayChannel();
    private static MatrixPayBase epayHandler = new EmptyPayService();
    private static MatrixPayBase qqPayHandler = new QqPayChannel();

    /**
     * Several channels share a handler, e.g. ALIAPPPAY and ALISUPERQRPAY both return the Ali
     * instance; channels not listed fall through to null, and a null argument makes the enum
     * switch throw NullPointerException.
     */
    public static MatrixPayBase getHandler(PayChannel payChannel) {
        switch (payChannel) {
            case ALIAPPPAY:
            case ALISUPERQRPAY:
                if (aliPayHandler == null) {
                    aliPayHandler = new AliPayChannel();
                }
                return aliPayHandler;
            case WEIXINAPPPAY:
            case WEIXINQRPAY:
            case WEIXINH5PAY:
                if (wechatPayHandler == null) {
                    wechatPayHandler = new WechatPayChannel();
                }
                return wechatPayHandler;
            case EPAY:
                if (epayHandler == null) {
                    epayHandler = new EmptyPayService();
                }
                return epayHandler;
            case QQAPPPAY:
                if (qqPayHandler == null) {
                    qqPayHandler = new QqPayChannel();
                }
                return qqPayHandler;
        }
        return null;
    }

    public static void reset() {
        aliPayHandler = null;
        wechatPayHandler = null;
        epayHandler = null;
        qqPayHandler = null;
    }

}
