package com.obbedex.services.external.hex;

/**
 * WeChat pay (QR, app and H5) goes through the matrix order service the same way as Alipay.
 */
public class WechatPayChannel extends AliPayChannel {
}
