/*
 * Response listing pay methods, with the default method key, the coin balance, a recharge-activity
 * flag and the list of methods. Each field is read from its JsonField key.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayChannelList extends BaseResponse {

  @Exported
  @JsonField(value = "default_method_key")
  public String defaultChoice;

  @Exported
  @JsonField(value = "coin_balance")
  public int coinBalance;

  @Exported
  @JsonField(value = "has_recharge_activity")
  public boolean hasRechargeActivity;
  @Exported
  @JsonField(value = "items")
  public ArrayList<PayChannelItem> items;

  /**
   * One entry of items. The KEY_ constants name the method keys this class defines.
   */
  public static class PayChannelItem {
    public static final String KEY_SDK_COIN = "payment_sdk_coin";

    public static final String KEY_ALIPAY_APP = "payment_alipay_app";
    public static final String KEY_ALIPAY_QRCODE = "payment_alipay_qrcode";
    public static final String KEY_WEIXIN_QR_CODE = "payment_weixin_qrcode";
    public static final String KEY_WEIXIN_H5 = "payment_weixin_h5";
    public static final String KEY_QQ_QR_CODE = "payment_qq_qrcoe";
    public static final String KEY_QQ_APP = "payment_qq_app";

    /**
     * Holds five of the seven keys, leaving out both KEY_QQ_ keys. Arrays.asList returns a
     * fixed-size list, so add or remove throws UnsupportedOperationException.
     */
    public static final List<String> SUPPORTED_PAY_METHOD = Arrays.asList(new String[]{
        KEY_ALIPAY_APP,
        KEY_ALIPAY_QRCODE,
        KEY_WEIXIN_QR_CODE,
        KEY_WEIXIN_H5,
        KEY_SDK_COIN
    });

    @Exported
    @JsonField(value = "enabled")
    public boolean enabled;

    @Exported
    @JsonField(value = "key")
    public String key;

    @Exported
    @JsonField(value = "label")
    public String label;

    @Exported
    @JsonField(value = "name")
    public String name;

    @Exported
    @JsonField(value = "reason")
    public String reason;

  }
}
