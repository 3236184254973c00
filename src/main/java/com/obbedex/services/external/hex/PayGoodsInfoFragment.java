/*
 * Builds and drives the goods-info payment page: it shows the product, lets the user pick a
 * discount mode (coupon, gift card, platform coin or none) and a payment channel, then hands the
 * order to a payment activity or a follow-up fragment. onCreateView reads the arguments, binds the
 * views and requests the pay methods. The success callback draws the channel rows, stores the coin
 * state and then fetches coupons and gift cards, whose callbacks pick a default mode through
 * choosePayMode. Mode, coupon, gift card, coin and channel state all live on the shared PayFlow
 * object from getPayData, and refreshCurrentPageUI redraws the page from it after each change.
 * Results come back through onActivityResult and onPayResult, and leaving goes through
 * onCancelClick, which may show a retention page before cancelling.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.usercenter.coupon.CouponSelectFragment;
import com.obbedex.services.usercenter.sdkcoinview.PayMethodView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.dialog.ConfirmDialogBuilder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements FragmentBackHandler so onBackPressed can consume the back key and ask for
 * confirmation before leaving.
 */
public class PayGoodsInfoFragment extends BaseFragment implements FragmentBackHandler {
  private static final String TAG = "GoodsInfoFragment";

  /**
   * Argument keys written by newInstance and read back in parseArguments; both sides must use the
   * same key.
   */
  private static final String EXTRA_LOGIN_INFO = "extra_login_info";
  private static final String PAY_TYPE = "PAY_TYPE";

  /**
   * True when PayFlow carries order params, as set in parseArguments; it is passed to analytics
   * and makes onCancelClick cancel at once without the retention request.
   */
  private boolean isMixPay;
  /**
   * Inflated layout, kept so bindPayButton can find the pay button once the pay methods have
   * loaded.
   */
  private View rootView;
  /**
   * Channel of the last clicked pay-method row; null until a row is clicked, and the pay button
   * ignores taps while it is null.
   */
  private PayChannel selectedPayChannel;

  /** 礼券支付操作组件 */
  private final PayCouponActions couponActions = new PayCouponActions();

  /** 礼金抵扣操作组件 */
  private final PayGiftCardActions giftCardActions = new PayGiftCardActions();

  /**
   * 展现商品信息
   */
  private View goodsInfoContainer;

  /** 代金券布局容器 */
  private View couponContainer;
  /** 代金券选择框 */
  private ImageView couponRadio;
  /** 代金券抵扣的说明信息 */
  private TextView couponNotifyView;

  /** 礼金抵扣布局容器 */
  private View giftCardContainer;
  /** 礼金抵扣选择框 */
  private ImageView giftCardRadio;
  /** 礼金抵扣的说明信息 */
  private TextView giftCardNotifyView;

  /** 支付方式加载中 */
  private LoadingView loadingView;

  /** 重试页面 */
  private View retryView;

  /**
   * Shown by showPayMethods when the response has no usable method or no row could be filled.
   */
  private View emptyPayMethodsView;

  /** 本平台币布局容器 */
  private ViewGroup coinContainer;
  /** 本平台币选择框 */
  private ImageView coinRadio;
  /** 本平台币余额显示 */
  private TextView coinDescView;
  /** 本平台币抵扣信息显示 */
  private TextView coinDeductView;
  /** 不使用任何代金券、抵扣券与本平台币时布局容器 */
  private ViewGroup nothingContainer;
  /** 不使用任何代金券、抵扣券与本平台币时选择框 */
  private ImageView nothingRadio;

  /** 展示支付方式的容器 */
  private LinearLayout payMethodsContainer;

  /** 总价格 */
  private TextView totalPriceView;

  /**
   * Login session used for the user ID label and passed on to the retention and QR code fragments.
   */
  private LoginSession loginInfo;

  /** 支付类型 */
  private int payType;

  /**
   * Product name and preformatted price string copied from PayParams in parseArguments; both stay
   * null if PayFlow had no params, and priceText is shown as is in several total-price branches.
   */
  private String itemName;
  private String priceText;

  /** 总支付金额 */
  private int totalPrice;

  /**
   * Packs the session and pay type into the arguments bundle so they survive fragment recreation;
   * putSerializable requires LoginSession to be Serializable.
   */
  public static PayGoodsInfoFragment newInstance(LoginSession loginInfo, int payType) {
    PayGoodsInfoFragment fragment = new PayGoodsInfoFragment();
    Bundle args = new Bundle();
    args.putInt(PAY_TYPE, payType);
    args.putSerializable(EXTRA_LOGIN_INFO, loginInfo);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Looks up the page views and wires their click handlers, returning early on a null root. It
   * reads loginInfo, itemName and priceText, so parseArguments must run first. The four mode rows
   * share one listener that maps the clicked row to a pay-mode code: coupon 0, coin 1, none 2,
   * gift card 3.
   */
  private void initViews(View containerView) {
    if (containerView == null) {
      return;
    }

    // IDs are resolved by name at runtime through ResourceHelper, so renaming a layout ID breaks
    // these lookups without a compile error.
    goodsInfoContainer = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_goods_info_container"));
    couponContainer = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_coupon_container"));
    couponRadio = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_mode_coupon_radio"));
    View couponExtraLayout = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_coupon_extra_Layout"));
    couponNotifyView = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_coupon_notify"));

    giftCardContainer = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_card_container"));
    giftCardRadio = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_mode_gift_card_radio"));
    View giftCardExtraLayout = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_gift_card_extra_layout"));
    giftCardNotifyView = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_gift_card_notify"));

    coinContainer = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_coin_container"));
    coinRadio = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_mode_sdk_coin_radio"));
    coinDescView = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_total_sdk_coin_des"));
    coinDeductView = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_total_sdk_coin_deduct"));

    nothingContainer = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_nothing_container"));
    nothingRadio = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_mode_nothing_radio"));

    payMethodsContainer = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_methods_container"));
    totalPriceView = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_total_price"));

    // 取消按钮
    NewTitleBarView titleBar = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
    // The title bar back button takes the same cancel path as confirming the back-key dialog.
    titleBar.setBackButton(true, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onCancelClick();
      }
    });

    // 设置用户 ID
    TextView userIdView = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_user_id"));
    // The user ID row is optional in the layout and is left empty when there is no session.
    if (userIdView != null && loginInfo != null) {
      int uid = loginInfo.getUid();
      userIdView.setText(getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_id_goods_info_page"), uid));
    }

    // 设置商品名称
    TextView itemNameView = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_item_name"));
    // itemName is null when PayFlow had no params, in which case the name view shows nothing.
    itemNameView.setText(itemName);

    // 设置商品价格
    TextView priceView = containerView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_price"));
    priceView.setText(getString(ResourceHelper.getResourceId("string", "mumu_sdk_pay_price_formal"), priceText));

    // 选择支付模式的点击监听
    View.OnClickListener selectPayModeClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Compares against resource IDs looked up on each click; a view with any other ID is
        // ignored and the mode is left unchanged.
        int viewId = view.getId();
        if (viewId == ResourceHelper.getResourceId("id", "mumu_sdk_coupon_container")) {
          selectPayMode(0);
        } else if (viewId == ResourceHelper.getResourceId("id", "mumu_sdk_gift_card_container")) {
          selectPayMode(3);
        } else if (viewId == ResourceHelper.getResourceId("id", "mumu_sdk_coin_container")) {
          selectPayMode(1);
        } else if (viewId == ResourceHelper.getResourceId("id", "mumu_sdk_nothing_container")) {
          selectPayMode(2);
        }
      }
    };
    couponContainer.setOnClickListener(selectPayModeClickListener);
    giftCardContainer.setOnClickListener(selectPayModeClickListener);
    coinContainer.setOnClickListener(selectPayModeClickListener);
    nothingContainer.setOnClickListener(selectPayModeClickListener);

    // 打开我的礼券界面
    couponExtraLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 购买 Coin 时屏蔽掉点击事件
        if(payType == 2) {
          return;
        }

        // Logs the coupon event, then opens the coupon picker with this fragment as its target.
        GameEventReporter.trackEvent("payment_coupon");
        couponActions.openCouponPage();
      }
    });

    // 打开我的礼金界面
    giftCardExtraLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 购买 Coin 时屏蔽掉点击事件
        if(payType == 2) {
          return;
        }

        // Opens the gift card picker; as with coupons, coin purchases never reach this line.
        giftCardActions.openGiftCardPage();
      }
    });

  }

  /**
   * 刷新抵扣金额文字
   *
   * @param view 展示抵扣文字的 View
   * @param price 抵扣的金额
   * @param originalPrice 若 price<=0, 应该查看的原价
   * @param selected 是否被选中
   */
  private void refreshDeductText(TextView view, int price, int originalPrice, boolean selected) {
    // 本平台币抵扣信息的显示与否取决于传入的选中状态
    boolean showDeduct = selected;

    // 若被选中，但 price <= 0，且原始价格大于 0，则显示原始价格
    if(selected && price <= 0 && originalPrice > 0) {
      // Falls back to the original amount shown in unselected style. Example: coupon mode is
      // chosen but no coupon is applied, so price 0 and original 500 give the unselected text with
      // 500.
      price = originalPrice;
      selected = false;
    }

    Resources rsrc = getContext().getResources();

    // Padding, selection flag, text, size, color and typeface are all reset on each call, so a
    // view redrawn from selected to unselected does not keep its earlier style.
    int paddingHorizontal = rsrc.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_pay_notify_view_padding"));
    view.setPaddingRelative(paddingHorizontal, 0, paddingHorizontal, 0);

    // 设置被选中的显示特性
    view.setSelected(selected);
    int textResId = selected
        ? ResourceHelper.getResourceId("string", "mumu_sdk_pay_deduct_price_selected")
        : ResourceHelper.getResourceId("string", "mumu_sdk_pay_deduct_price_unselected");
    // Selected text shows price and unselected text shows originalPrice; both are formatted
    // through formatRebateAmount.
    view.setText(String.format(getString(textResId), GiftCardPayUtil.formatRebateAmount(selected ? price : originalPrice)));
    int textSize = selected
        ? ResourceHelper.getResourceId("dimen", "mumu_sdk_pay_mode_selected_text_size")
        : ResourceHelper.getResourceId("dimen", "mumu_sdk_pay_mode_unselected_text_size");
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, rsrc.getDimensionPixelSize(textSize));
    int textColor = selected
        ? ResourceHelper.getResourceId("color", "mumu_sdk_global_tips")
        : ResourceHelper.getResourceId("color", "mumu_sdk_pay_notify_unselected_text_color");
    view.setTextColor(rsrc.getColor(textColor));
    view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);

    // 设置本平台币的展示或隐藏
    if (view == coinDeductView) {
      // Only the coin deduct line is hidden when unselected; coupon and gift card notes stay
      // visible in either style. Visibility uses the selection passed in, captured before the
      // fallback above could clear it.
      view.setVisibility(showDeduct ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Derives the coin state from the balance and stores it on PayFlow together with a flag for
   * whether the channel list has an enabled coin entry. With totalPrice 600: balance 0 gives state
   * 3, 250 gives 2, and 600 or more gives 1. A null response leaves PayFlow untouched.
   */
  private void updateCoinState(PayChannelList response) {
    if (response == null) {
      return;
    }

    PayFlow orderInfo = getPayData();
    int balance = response.coinBalance;
    int state = balance == 0 ? 3
        : balance < totalPrice ? 2
        : 1;

    boolean hasCoinPayChannel = false;
    List<PayChannelList.PayChannelItem> payMethodList = response.items;
    if (payMethodList != null && !payMethodList.isEmpty()) {
      // Stops at the first enabled item with the coin key; disabled coin items do not count.
      for (PayChannelList.PayChannelItem item : payMethodList) {
        if (item.enabled
            && "payment_sdk_coin".equals(item.key)) {
          hasCoinPayChannel = true;
          break;
        }
      }
    }

    // Without a PayFlow the computed state is dropped.
    if (orderInfo != null) {
      orderInfo.setCoinInfo(new CoinInfo(balance, state, hasCoinPayChannel));
    }
  }

  /**
   * Handles the order-submit response when the user leaves: if it asks for retention, the
   * retention page replaces this one and receives this class name so it can come back; otherwise,
   * including a null response, the payment is cancelled.
   */
  private void handleRetention(PayRetentionInfo retentionInfo) {
    if (retentionInfo != null && retentionInfo.needPayRetention()) {
      PayRetentionFragment fragment = PayRetentionFragment.newInstance(
          retentionInfo,
          loginInfo,
          payType,
          totalPrice,
          PayGoodsInfoFragment.class.getName()
      );
      getBaseActivityApi().replaceFragment(fragment, mAc);
    } else {
      cancelPay();
    }
  }

  /**
   * Starts payment directly for mix pay, skipping the mode checks of doPay. App and H5 channels
   * open PayDummyActivity with request code 1 and the three result extra keys that
   * onActivityResult reads; QR channels push the QR code fragment with totalPrice. Any other
   * channel does nothing beyond the analytics report.
   */
  private void startPay(PayChannel paymentChannel) {
    AnalyticsReporter.reportInGameMixPaymentOrder(getPayData(), paymentChannel, payType);

    switch (paymentChannel) {
      case ALIAPPPAY:
      case WEIXINH5PAY:
        startDummyPay(
            this,
            1,
            paymentChannel,
            "pay_result_code",
            "pay_result_msg",
            "pay_result_channel"
        );
        break;
      case ALISUPERQRPAY:
      case WEIXINQRPAY:
        getBaseActivityApi().pushFragment(PayQrCodeFragment.newInstance(
            loginInfo,
            Const.toLocalChannel(paymentChannel),
            payType,
            totalPrice), mAc);
        break;
      default:
        break;
    }
  }

  /**
   * Selects a row by its method key by simulating a click, so PayMethodClickListener records the
   * choice exactly as a tap would. An empty key, an empty container or no matching row leaves the
   * selection unchanged.
   */
  private void selectPayMethod(String paymentMethod) {
    if (TextUtils.isEmpty(paymentMethod)) {
      return;
    }

    if (payMethodsContainer == null || payMethodsContainer.getChildCount() <= 0) {
      return;
    }

    for (int i = 0; i < payMethodsContainer.getChildCount(); ++i) {
      PayMethodView item = (PayMethodView) payMethodsContainer.getChildAt(i);
      if (TextUtils.equals(paymentMethod, item.getPayMethodKey())) {
        item.performClick();
        break;
      }
    }
  }

  /**
   * Stores the mode code and redraws; the redraw still runs without a PayFlow, and
   * refreshCurrentPageUI treats that case as an error and cancels.
   */
  private void selectPayMode(int payMode) {
    PayFlow orderInfo = getPayData();
    if (orderInfo != null) {
      orderInfo.setPayMode(payMode);
    }
    refreshCurrentPageUI();
  }

  /**
   * Fills the fixed set of pay-method rows already present in the layout. A null response, an
   * empty list or no enabled supported item shows the empty view; otherwise the coin state is
   * stored and the pay button bound before any row is filled.
   */
  private void showPayMethods(PayChannelList response) {
    if (response == null) {
      hideAllStateViews();
      emptyPayMethodsView.setVisibility(View.VISIBLE);
      return;
    }

    ArrayList<PayChannelList.PayChannelItem> allPayMethods = response.items;
    if (allPayMethods == null || allPayMethods.isEmpty()) {
      showEmptyPayMethods();
      return;
    }

    // Coin state must be stored before the coupon and gift card requests finish.
    // choosePayMode reads hasCoin from it.
    updateCoinState(response);
    bindPayButton();

    // 找出支持的支付方式
    ArrayList<PayChannelList.PayChannelItem> payMethods = new ArrayList<>();
    for (PayChannelList.PayChannelItem item : allPayMethods) {
      if (PayChannelList.PayChannelItem.SUPPORTED_PAY_METHOD.contains(item.key)
          && item.enabled) {
        payMethods.add(item);
      }
    }
    // Items must be both supported and enabled; if none pass, the empty view is shown, though coin
    // state and the pay button have already been set.
    if (payMethods.size() == 0) {
      hideAllStateViews();
      emptyPayMethodsView.setVisibility(View.VISIBLE);
      return;
    }

    // 处理每个支付方式的展示
    int itemCount = payMethodsContainer.getChildCount();
    // 先将每个子 View 设为 hidden
    for (int i = 0; i < itemCount; i++) {
      View child = payMethodsContainer.getChildAt(i);
      child.setVisibility(View.INVISIBLE);
    }

    // displayPaymentCount counts rows given a click listener, and fillPaymentCount is the index of
    // the next row to fill. Both advance together, so they end equal.
    int displayPaymentCount = 0;
    String defaultChoice = response.defaultChoice;
    int fillPaymentCount = 0;
    for (PayChannelList.PayChannelItem payMethod : payMethods) {
      // Rows are never inflated here, so the layout's child count caps how many methods appear.
      // Example: with three rows and five methods passing the filter, only the first three with a
      // known key get rows.
      if (fillPaymentCount >= itemCount) {
        // 只显示与容器中子 View 数量相同的支付方式
        break;
      }

      // Rows are filled in order from index 0 and cast to PayMethodView, so each child of the
      // container must be of that type.
      PayMethodView rootView = (PayMethodView)payMethodsContainer.getChildAt(fillPaymentCount);
      rootView.setVisibility(View.VISIBLE);
      ImageView logoView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_methods_icon"));
      TextView nameView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_methods_name"));

      // 展示优惠信息
      rootView.setPromotionLabel(payMethod.label);

      // Each of the four known keys maps to a channel and an icon; a supported key outside these
      // four is skipped by continue without using up a row.
      View.OnClickListener clickListener = null;
      if ("payment_alipay_app".equals(payMethod.key)) {
        rootView.setPayMethodKey(payMethod.key);
        logoView.setImageResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_alipay"));
        nameView.setText(payMethod.name);
        clickListener = new PayMethodClickListener(
            PayChannel.ALIAPPPAY,
            payMethod.key);
      } else if ("payment_alipay_qrcode".equals(payMethod.key)) {
        rootView.setPayMethodKey(payMethod.key);
        logoView.setImageResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_alipay"));
        nameView.setText(payMethod.name);
        clickListener = new PayMethodClickListener(
            PayChannel.ALISUPERQRPAY,
            payMethod.key);
      } else if ("payment_weixin_qrcode".equals(payMethod.key)) {
        rootView.setPayMethodKey(payMethod.key);
        logoView.setImageResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_wechat"));
        nameView.setText(payMethod.name);
        clickListener = new PayMethodClickListener(
            PayChannel.WEIXINQRPAY,
            payMethod.key);
      } else if ("payment_weixin_h5".equals(payMethod.key)) {
        rootView.setPayMethodKey(payMethod.key);
        logoView.setImageResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_wechat"));
        nameView.setText(payMethod.name);
        clickListener = new PayMethodClickListener(
            PayChannel.WEIXINH5PAY,
            payMethod.key);
      } else {
        // 以上支付渠道，都不匹配的情况，不展示
        continue;
      }

      rootView.setOnClickListener(clickListener);
      displayPaymentCount++;
      rootView.setVisibility(View.VISIBLE);

      fillPaymentCount ++;
    }

    // 隐藏多余的的 item
    if (fillPaymentCount < itemCount && fillPaymentCount > 0) {
      // Unused rows go from INVISIBLE to GONE so they stop taking space, but only when at least
      // one row was filled; with none filled they stay INVISIBLE and the empty view covers the
      // page.
      for (int i = fillPaymentCount; i < itemCount; ++i) {
        PayMethodView rootView = (PayMethodView)payMethodsContainer.getChildAt(i);
        rootView.setVisibility(View.GONE);
      }
    }

    // 获取默认主动选择的支付方式
    PayFlow orderInfo = getPayData();
    // A method the user already picked, saved on PayFlow by PayMethodClickListener, wins over
    // the server's defaultChoice. This keeps the choice when the list is shown again after a
    // retry.
    String defaultPayMethod = orderInfo != null && !TextUtils.isEmpty(orderInfo.getPayMethodKey()) ?
        orderInfo.getPayMethodKey() : defaultChoice;
    // Runs after the rows have their listeners, because selection works by firing the matching
    // row's click.
    selectPayMethod(defaultPayMethod);

    // Clears loading, retry and empty views; the goods container becomes visible only if at least
    // one row was shown.
    hideAllStateViews();
    if (displayPaymentCount == 0) {
      emptyPayMethodsView.setVisibility(View.VISIBLE);
    } else {
      goodsInfoContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Runs after the consume-limit check passes. Coin mode (1) goes to the coin-pay fragment when
   * the coin state is 1 (enough) or 2 (not enough), and any other coin state cancels the payment.
   * Other modes dispatch on the channel.
   */
  private void doPay(PayChannel channel) {
    PayFlow orderInfo = getPayData();
    // Coin purchases (payType 2) get an extra recharge report before the order report.
    if (payType == 2) {
      AnalyticsReporter.reportMuCoinRecharge(mAc, orderInfo);
    }
    AnalyticsReporter.reportInGamePaymentOrder(
        orderInfo,
        channel,
        payType,
        orderInfo.getPayModeName(),
        getCoinStateText()
    );

    int payMode = orderInfo.getPayMode();
    if (payMode == 1) {
      int coinState = orderInfo.getCoinType();
      if (coinState == 1 || coinState == 2) {
        entry(SdkCoinPayFragment.newInstance(loginInfo, payType), true);
        return;
      } else {
        ErrorLogger.warn(TAG, "doPay: sdk coin mode state error");
        closePay(PayResultState.CANCELED);
        return;
      }
    }
    switch(channel) {
      case ALIAPPPAY:
      case WEIXINH5PAY:
        if (payMode != 3
            || !orderInfo.canPayWithRebate()) {
          // App and H5 channels open PayDummyActivity unless gift card mode (3) is on and the
          // order can pay with rebate; in that case the case falls through, with no break, into
          // the QR code branch below.
          startDummyPay(
              this,
              1,
              channel,
              "pay_result_code",
              "pay_result_msg",
              "pay_result_channel"
          );
          break;
        }
      case ALISUPERQRPAY:
      case WEIXINQRPAY:
        // QR channels, and rebate-paid app or H5 orders, open the QR code fragment with the local
        // channel and totalPrice.
        entry(PayQrCodeFragment.newInstance(
            loginInfo,
            Const.toLocalChannel(channel),
            payType,
            totalPrice));
        break;
      default:
        break;
    }
  }

  /**
   * Only coin mode can need a pay password: true when the current pay user's profile exists and
   * has none set. A missing profile returns false, so payment proceeds.
   */
  private boolean needSetPayPsw(int orderPayMode) {
    if (orderPayMode == 1) {
      UserManager userManager = UserManager.getInstance();
      int uid = userManager.getUid();
      UserProfile userInfo = userManager.getPayUserByUid(uid);
      if (userInfo != null && !userInfo.isSetPayPsw()) {
        // 使用 SDK Coin 支付并且未设置支付密码
        return true;
      }
    }

    return false;
  }

  /**
   * Gift card helpers; as an inner class they share the fragment's PayFlow access, payType and
   * redraw methods.
   */
  private class PayGiftCardActions {

    /**
     * Loads gift card choices once per PayFlow: if any are already stored it only redraws,
     * otherwise it fetches them with the order ID and amount. Success and error both store the
     * result (null on error), then either only redraw, when no gift card exists but coupons do, or
     * run choosePayMode to pick a default mode.
     */
    private void refreshGiftCards() {
      final PayFlow orderInfo = getPayData();
      if (orderInfo == null) {
        return;
      }

      PayFlow.PayParams goodsInfo = getPayParam();
      if (goodsInfo == null) {
        return;
      }

      // 如果已包含礼金信息，则不需要再次请求
      if (orderInfo.hasAnyGiftCard()) {
        refreshCurrentPageUI();
      } else {
        // 请求礼金信息
        MumuApiClient.getInstance().fetchGiftCardChoices(
            goodsInfo.orderId,
            goodsInfo.amountFen,
            payType,
            new ApiCallback<GiftCardResponse>(mAc) {
              @Override
              public void handleResult(GiftCardResponse response) {
                // Callbacks can arrive after the fragment is detached; they then change nothing.
                if (!isAdded()) {
                  return;
                }
                super.handleResult(response);
                // Coupons load in parallel, so whichever of the two callbacks finishes last
                // decides the default mode that choosePayMode sets.
                orderInfo.setGiftCards(response);
                // 若没有礼金信息，但是有代金券信息，则直接刷新支付页面的展示内容
                if (!orderInfo.hasAnyGiftCard() && orderInfo.hasAnyCoupon()) {
                  refreshCurrentPageUI();
                } else {
                  choosePayMode();
                }
              }

              @Override
              public void showError(String errorMsg) {
                if (!isAdded()) {
                  return;
                }
                super.showError(errorMsg);
                orderInfo.setGiftCards(null);
                if (!orderInfo.hasAnyGiftCard() && orderInfo.hasAnyCoupon()) {
                  refreshCurrentPageUI();
                } else {
                  choosePayMode();
                }
              }
            });
      }
    }

    /**
     * Reacts to a finished gift card selection by reading PayFlow alone. With a rebate it switches
     * to mode 3; without one it restores the stored rebate gift card data if its total is above 0,
     * and drops mode 3 to none (2) so no empty gift card selection is shown.
     */
    private void onGiftCardSelected() {
      PayFlow orderInfo = getPayData();
      if (orderInfo == null) {
        return;
      }

      if (orderInfo.hasGiftCardRebate()) {
        orderInfo.setPayMode(3);
      } else {
        GiftCardUsageResponse giftCard = orderInfo.getRebateGiftCardData();
        boolean hasGiftCard = giftCard != null
            && giftCard.getTotalRebateInt() > 0;
        if (hasGiftCard) {
          orderInfo.setGiftCardData(giftCard);
        }
        if (orderInfo.getPayMode() == 3) {
          orderInfo.setPayMode(2);
        }
      }
      refreshCurrentPageUI();
    }

    /**
     * Shows the gift card picker with this fragment as target and slide animations; nothing
     * happens without a PayFlow or an activity delegate.
     */
    private void openGiftCardPage() {
      PayFlow orderInfo = getPayData();
      if (orderInfo == null) {
        return;
      }
      Fragment f = GiftCardSelectFragment.newInstance();
      f.setTargetFragment(PayGoodsInfoFragment.this, 0);
      BaseActivityDelegate api = getBaseActivityApi();
      if (api != null) {
        int slideInAnimRes = ResourceHelper.getResourceId("anim", "mumu_sdk_slide_in_right");
        int slideOutAnimRes = ResourceHelper.getResourceId("anim", "mumu_sdk_slide_out_left");
        api.showFragment(
            f,
            slideInAnimRes,
            slideOutAnimRes,
            true,
            mAc);
      }
    }
  }

  /**
   * Coupon helpers, laid out like the gift card ones and sharing the same PayFlow.
   */
  private class PayCouponActions {
    /** 刷新代金券信息 */
    private void refreshCoupons() {
      final PayFlow orderInfo = getPayData();
      if (orderInfo == null) {
        return;
      }
      // Fetches once: stored coupons only trigger a redraw. The request uses totalPrice and
      // payType; on success the order coupon is stored and also selected only when the response
      // reports at least one usable coupon.
      if (orderInfo.hasAnyCoupon()) {
        refreshCurrentPageUI();
      } else {
        MumuApiClient.getInstance().fetchOrderCouponChoice(
            totalPrice,
            payType,
            new ApiCallback<CouponOrderResponse>(getActivity()) {
              @Override
              public void handleResult(CouponOrderResponse response) {
                if (!isAdded()) {
                  return;
                }
                CouponOrderResponse.CouponOrderInfo couponInfo = response.getOrderInfo();
                orderInfo.setCoupon(couponInfo);
                // With no usable coupon the selection is cleared while the order coupon info is
                // still kept.
                if (response.getUsableCount() > 0) {
                  orderInfo.setSelectedCoupon(couponInfo);
                } else {
                  orderInfo.setSelectedCoupon(null);
                }
                // 若没有 Coupon 信息，但是有 GiftCard 信息，则需要刷新 ui
                if (!orderInfo.hasAnyCoupon() && orderInfo.hasAnyGiftCard()) {
                  refreshCurrentPageUI();
                } else {
                  choosePayMode();
                }
              }

              @Override
              public void showError(String errorMsg) {
                if (!isAdded()) {
                  return;
                }
                super.showError(errorMsg);
                // An error clears both coupon fields, then follows the same redraw-or-choose rule
                // as success.
                orderInfo.setCoupon(null);
                orderInfo.setSelectedCoupon(null);
                if (!orderInfo.hasAnyCoupon() && orderInfo.hasAnyGiftCard()) {
                  refreshCurrentPageUI();
                } else {
                  choosePayMode();
                }
              }
            }
        );
      }
    }

    /**
     * 处理礼券选择的结果
     *
     * @param data 选中的礼券的数据
     */
    private void onCouponSelected(Intent data) {
      CouponOrderResponse.CouponOrderInfo couponInfo;
      PayFlow orderInfo = getPayData();
      if (orderInfo == null) {
        return;
      }
      // 使用选择的礼券信息或者不使用礼券都会有以下信息
      Serializable extra = data.getSerializableExtra("select_coupon");
      // An extra that is not of the coupon type is ignored and the page is not redrawn.
      if (extra instanceof CouponOrderResponse.CouponOrderInfo) {
        couponInfo = (CouponOrderResponse.CouponOrderInfo) extra;
        // 判断是使用礼券还是不使用礼券
        boolean useCoupon = couponInfo.getCouponId() != null
            && !couponInfo.getCouponId().isEmpty();
        // A non-empty coupon ID means a real coupon: it is stored and coupon mode (0) is chosen.
        if (useCoupon) {
          orderInfo.setCoupon(couponInfo);
          orderInfo.setPayMode(0);
        } else {
          // 不使用礼券的情况下，如果已经选择过某个礼券，则会使用之前选择的礼券
          CouponOrderResponse.CouponOrderInfo prevCoupon = orderInfo.getSelectedCoupon();
          // Example: the user had coupon A selected and now picks none, so A is kept as the order
          // coupon; if nothing had been selected, the no-coupon info is stored. Either way coupon
          // mode falls back to none (2) and other modes stay.
          boolean hadUseCoupon = prevCoupon != null
              && prevCoupon.getCouponId() != null
              && !prevCoupon.getCouponId().isEmpty();
          if (hadUseCoupon) {
            orderInfo.setCoupon(prevCoupon);
          } else {
            orderInfo.setCoupon(couponInfo);
          }
          if (orderInfo.getPayMode() == 0) {
            orderInfo.setPayMode(2);
          }
        }

        refreshCurrentPageUI();
      }
    }

    /** 打开选择礼券页面 */
    private void openCouponPage() {
      PayFlow orderInfo = getPayData();
      if (orderInfo == null) {
        return;
      }
      // Passes the full price and the current coupon so the picker can mark the active choice.
      Fragment f = CouponSelectFragment.newInstance(totalPrice, orderInfo.getCoupon());
      f.setTargetFragment(PayGoodsInfoFragment.this, 0);
      BaseActivityDelegate api = getBaseActivityApi();
      if (api != null) {
        int slideInAnimRes = ResourceHelper.getResourceId("anim", "mumu_sdk_slide_in_right");
        int slideOutAnimRes = ResourceHelper.getResourceId("anim", "mumu_sdk_slide_out_left");
        api.showFragment(
            f,
            slideInAnimRes,
            slideOutAnimRes,
            true,
            mAc);
      }
    }
  }

  /**
   * Row click handler holding the channel and key of one row; selectPayMethod also fires it
   * through performClick.
   */
  private class PayMethodClickListener implements View.OnClickListener {
    private PayChannel payChannel;
    private String payMethodKey;

    PayMethodClickListener(PayChannel payChannel, String payMethodKey) {
      this.payChannel = payChannel;
      this.payMethodKey = payMethodKey;
    }

    @Override
    public void onClick(View view) {
      // Clears every row first, so at most one row is marked selected.
      resetPayMethodViews();
      PayMethodView item = (PayMethodView) view;
      item.markSelected();
      // PayFlow is updated only while an activity is held, but selectedPayChannel is set
      // regardless, so the pay button can use a channel that PayFlow did not record.
      if (mAc != null) {
        PayFlow orderInfo = getPayData();
        if (orderInfo != null) {
          orderInfo.setPayMethodKey(payMethodKey);
          orderInfo.setPayInfo(payChannel);
        }
      }
      selectedPayChannel = payChannel;
    }
  }

  /**
   * Handles a payment outcome delivered from PayDummyActivity through onActivityResult. Code 0
   * shows the failed result page, 1 the success page, 2 and 3 report paying or canceled and
   * finish; any other code is only logged.
   */
  public void onPayResult(PayChannel paymentMethod, int code, String msg) {
    ErrorLogger.log(String.format(Locale.getDefault(),
      "matrixSDK callback pay : [code : %d], [msg: %s]",
      code, msg));

    Const.PayChannel chan = Const.toLocalChannel(paymentMethod);

    AnalyticsReporter.reportPayApiCall(mAc, code, msg, isMixPay);

    PayFlow orderInfo = getPayData();
    PayFlow.PayParams payParam = getPayParam();

    // 支付未成功且存在订单号时提交订单数据
    if (code != 1 && mAc != null && orderInfo != null
        && payParam != null && !TextUtils.isEmpty(payParam.orderId)) {
      // Each non-success code, including paying and canceled, submits the order data here when an
      // order ID exists, before the delegate check below.
      GiftCardPayUtil.submitPayment(mAc, payType, orderInfo);
    }

    // Without the delegate nothing is shown or finished, though the submit above has already run.
    BaseActivityDelegate api = getBaseActivityApi();
    if (api == null) {
      return;
    }

    switch (code) {
      case 0:
        // close pay
        api.pushFragment(GamePayResultFragment.createPayResultFragment(chan, PayResultState.FAILED, msg), mAc);
        api.setPayState(LoginState.FAILED);
        break;
      case 1:
        api.setPayState(LoginState.SUCCESS);
        // Coin purchases (payType 2) go to PayResultFragment, told whether a pay password is set.
        // Other purchases go to GamePayResultFragment.
        if (payType == 2) {
          UserManager userManager = UserManager.getInstance();
          int uid = userManager.getUid();
          UserProfile userInfo = userManager.getPayUserByUid(uid);
          entry(PayResultFragment.newInstance(userInfo != null && userInfo.isSetPayPsw()), true);
        } else {
          api.pushFragment(GamePayResultFragment.createPayResultFragment(chan, PayResultState.SUCCESS, msg), mAc);
        }

        // Success events carry the order ID when present; WEIXINAPPPAY and WEIXINH5PAY log the
        // same event name.
        HashMap<String, Object> param = new HashMap<>();
        // 支付结果：成功
        if (payParam != null && !TextUtils.isEmpty(payParam.orderId)) {
            param.put("payment_order_id", payParam.orderId);
        }
        if (PayChannel.ALIAPPPAY.equals(paymentMethod)) {
          GameEventReporter.trackEventWithParams("payment_alipay_app", param);
        } else if (PayChannel.WEIXINAPPPAY.equals(paymentMethod)
            || PayChannel.WEIXINH5PAY.equals(paymentMethod)) {
          GameEventReporter.trackEventWithParams("payment_weixin_h5", param);
        }

        // Coin purchases log an extra event with the same params.
        if (payType == 2) {
          GameEventReporter.trackEventWithParams("buy_coin_success", param);
        }
        break;
      case 2:
        // paying
        api.reportPayAndFinish(PayResultState.PAYING, mAc);
        break;
      case 3:
        // canceled payment
        api.reportPayAndFinish(PayResultState.CANCELED, mAc);
        break;
      default:
        ErrorLogger.error("pay code not supported");
        break;
    }
  }

  /**
   * Maps the stored coin state to a label for analytics: 1 enough, 2 not enough, 3 no coin.
   * Unknown states give an empty string and a missing PayFlow gives null.
   */
  private String getCoinStateText() {
    PayFlow orderInfo = getPayData();
    if (orderInfo == null) {
      return null;
    }
    int coinState = orderInfo.getCoinType();
    String resIdStr;
    if (coinState == 1) {
      resIdStr = "mumu_sdk_coin_enough";
    } else if (coinState == 2) {
      resIdStr = "mumu_sdk_coin_no_enough";
    } else if (coinState == 3) {
      resIdStr = "mumu_sdk_coin_no_coin";
    } else {
      return "";
    }
    return getString(ResourceHelper.getResourceId("string", resIdStr));
  }

  /**
   * Collapses payType to the two codes the consume-limit check takes: 2 stays 2 and every other
   * value becomes 1.
   */
  private int getPayTypeCode() {
    int type;
    if (payType == 2) {
      type = 2;
    } else {
      type = 1;
    }
    return type;
  }

  /**
   * Resets the page to a blank state; callers then make one of goods info, retry, empty or loading
   * visible. It needs the views found in onCreateView.
   */
  private void hideAllStateViews() {
    goodsInfoContainer.setVisibility(View.INVISIBLE);
    retryView.setVisibility(View.GONE);
    emptyPayMethodsView.setVisibility(View.GONE);
    loadingView.setVisibility(View.GONE);
  }

  /**
   * Binds the pay button; showPayMethods calls it on each successful load, and each call replaces
   * the previous listener. A tap with no selected channel or no activity is ignored.
   */
  private void bindPayButton() {
    if (rootView == null) {
      return;
    }
    MuMuLoadingButton payButton = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
    payButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (selectedPayChannel == null || mAc == null) {
          return;
        }

        PayFlow orderInfo = getPayData();

        AnalyticsReporter.reportConfirmPayGoodsInfo(
            orderInfo,
            PayGoodsInfoFragment.this.isMixPay);

        BaseActivityDelegate api = getBaseActivityApi();
        // Coin mode without a pay password goes to the password guide instead of paying.
        if (api != null && orderInfo != null && needSetPayPsw(orderInfo.getPayMode())) {
          // 进入支付密码设置引导页
          api.pushFragment(PayPswGuideFragment.newInstance(),
              true, "PayPswSetGuideFragment", mAc);
        } else {
          // 正常进行支付
          loadingView.show();
          // Loading stays up until the consume-limit callback, which hides it before paying or
          // showing the notice.
          loadingView.setVisibility(View.VISIBLE);

          PayFlow.PayParams goodsInfo = getPayParam();
          if (goodsInfo != null) {
            // The limit check takes the price string and the collapsed pay type; only a verified
            // result reaches doPay, with the channel read at callback time.
            ScreenTimeManager.instance.checkConsumeLimit(
                goodsInfo.price,
                getPayTypeCode(),
                new ScreenTimeManager.ConsumeLimitCallback() {
                  @Override
                  public void onResult(boolean isVerified, String errorMsg) {
                    loadingView.setVisibility(View.INVISIBLE);
                    loadingView.hide();

                    if (isVerified) {
                      doPay(selectedPayChannel);
                    } else {
                      ScreenTimeManager.instance.showScreenTimeNotice(mAc, errorMsg, false);
                    }
                  }
                }
            );
          }
        }
      }
    });
  }

  /**
   * Picks the default mode after coupons or gift cards load. For payType 1: if neither coupon nor
   * gift card deducts anything, coin (1) when there is a balance, else none (2); otherwise the
   * bigger deduction wins and ties go to coupon. Example: coupon 300 and gift card 500 give 3,
   * while 300 and 300 give 0. Other pay types always get none (2).
   */
  private void choosePayMode() {
    PayFlow orderInfo = getPayData();
    if (orderInfo == null) {
      return;
    }
    if (payType == 1) {
      int couponDeductPrice = orderInfo.getDeductPrice();
      int giftCardDeductPrice = orderInfo.getGiftCardRebate();
      if (couponDeductPrice <= 0 && giftCardDeductPrice <= 0) {
        boolean hasCoin = orderInfo.hasCoinBalance();
        if (hasCoin) {
          orderInfo.setPayMode(1);
        } else {
          orderInfo.setPayMode(2);
        }
      } else {
        int payMode = couponDeductPrice >= giftCardDeductPrice ?
            0 :
            3;
        orderInfo.setPayMode(payMode);
      }
    } else {
      orderInfo.setPayMode(2);
    }

    refreshCurrentPageUI();
  }

  /**
   * Same result as the null-response branch of showPayMethods.
   */
  private void showEmptyPayMethods() {
    hideAllStateViews();
    emptyPayMethodsView.setVisibility(View.VISIBLE);
  }

  /**
   * Reads the session and pay type (default 1) from the arguments, then copies name, price string
   * and amount from PayFlow and marks the delegate as paying. Any exception is printed and leaves
   * the remaining fields at their previous values.
   */
  private void parseArguments() {
    try {
      Bundle args = getArguments();
      if (args != null) {
        Serializable serializable = args.getSerializable(EXTRA_LOGIN_INFO);
        if (serializable instanceof LoginSession) {
          loginInfo = (LoginSession) serializable;
        } else {
          // A missing or wrongly typed session falls back to the current login account.
          loginInfo = UserManager.getInstance().getLoginAccount();
        }
        payType = args.getInt(PAY_TYPE, 1);
      }
      BaseActivityDelegate api = getBaseActivityApi();
      if (api != null) {
        PayFlow orderInfo = getPayData();
        if (orderInfo != null) {
          // Order params on PayFlow mark a mix-pay order.
          isMixPay = orderInfo.getOrderParams() != null;
          PayFlow.PayParams goodsInfo = orderInfo.getParams();
          if (goodsInfo != null) {
            itemName = goodsInfo.productName;
            priceText = goodsInfo.price;
            // totalPrice comes from amountFen and is the integer amount used in all deduction
            // math; the page-view report is sent only for a non-empty screen name.
            totalPrice = goodsInfo.amountFen;
            String screenName = goodsInfo.screenName;
            if (screenName != null && !screenName.isEmpty()) {
              AnalyticsReporter.reportPayPageView(mAc, screenName, itemName);
            }
          }
        }

        // The delegate learns that payment is in progress and of which pay type before any view
        // exists.
        api.setPayState(LoginState.PAYING);
        api.setPayType(payType);
      }
      loginInfo = UserManager.getInstance().getLoginAccount();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** 处理支付界面的取消按钮点击事件 */
  private void onCancelClick() {
    // Falls back to getActivity when mAc is null; with no activity at all, or for mix pay, it
    // cancels at once. Otherwise it reports the close, submits the order and lets the response
    // choose between the retention page and cancelling, and a failed submit cancels.
    Activity activity = this.mAc;
    if (activity == null) {
      activity = getActivity();
    }
    if (activity == null || isMixPay) {
      cancelPay();
    } else {
      PayFlow orderInfo = getPayData();
      AnalyticsReporter.reportCloseGoodsInfoPage(
          orderInfo
      );

      PayDataSubmitter.submitPayOrder(
          orderInfo,
          payType,
          new ResponseCallback<PayRetentionInfo>(activity) {
            @Override
            public void onSuccess(PayRetentionInfo response) {
              handleRetention(response);
            }

            @Override
            public void onError(int code, String msg) {
              cancelPay();
            }
          }
      );
    }
  }

  /** 取消支付 */
  private void cancelPay() {
    // Logs the cancel event and finishes with CANCELED; any exception is caught and printed, so a
    // failure here does not propagate to the click handler.
    try {
      GameEventReporter.trackEvent("payment_cancel");
      getBaseActivityApi().reportPayAndFinish(PayResultState.CANCELED, mAc);
    } catch (Exception e) {
      // Possibility to get NULL object
      e.printStackTrace();
    }
  }

  /**
   * Redraws the whole pay-mode section from the PayFlow pay mode. Mode 0 is coupon, 1 is coin, 2
   * is none and 3 is gift card, the same codes selectPayMode receives from the row clicks. A
   * missing order or mode -1 cancels the payment. Any other unknown mode reaches the final else
   * and fails it.
   */
  private void refreshCurrentPageUI() {
    PayFlow orderInfo = getPayData();
    if (orderInfo == null || orderInfo.getPayMode() == -1) {
      ErrorLogger.warn(TAG, "refreshCurrentPageUI: state is error");
      closePay(PayResultState.CANCELED);
    } else {
      int usePayMode = orderInfo.getPayMode();

      // 设置 ImageView 初始选中状态
      couponRadio.setImageResource(usePayMode == 0
          ? ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_selected")
          : ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_no_selected")
      );
      giftCardRadio.setImageResource(usePayMode == 3
          ? ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_selected")
          : ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_no_selected")
      );
      coinRadio.setImageResource(usePayMode == 1
          ? ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_selected")
          : ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_no_selected")
      );
      nothingRadio.setImageResource(usePayMode == 2
          ? ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_selected")
          : ResourceHelper.getResourceId("drawable", "mumu_sdk_icon_pay_no_selected")
      );

      // The show flags decide which rows are visible, while hasCoupon and hasGiftCard decide which
      // amount each row displays.
      boolean hasCoupon = orderInfo.hasCoupon();
      boolean showCoupon = orderInfo.hasAnyCoupon();
      boolean hasGiftCard = orderInfo.hasGiftCardRebate();
      boolean showGiftCard = orderInfo.hasAnyGiftCard();
      boolean hasCoin = orderInfo.hasCoinBalance();

      // Mode rows appear only for payType 1. The none row shows only when no other row does, so
      // once a coupon, gift card or balance exists the none mode has no visible row.
      if (payType == 1) {
        couponContainer.setVisibility(showCoupon ? View.VISIBLE : View.GONE);
        giftCardContainer.setVisibility(showGiftCard ? View.VISIBLE : View.GONE);
        coinContainer.setVisibility(hasCoin ? View.VISIBLE : View.GONE);
        nothingContainer.setVisibility(!showCoupon && !showGiftCard && !hasCoin ? View.VISIBLE : View.GONE);
      } else {
        couponContainer.setVisibility(View.GONE);
        giftCardContainer.setVisibility(View.GONE);
        coinContainer.setVisibility(View.GONE);
        nothingContainer.setVisibility(View.GONE);
      }

      // 设置礼券模式的展示信息
      if (showCoupon) {
        // Coupon amounts: selected with an applied coupon shows its deduction; selected without
        // one passes 0, so refreshDeductText falls back to the order deduction in unselected
        // style; unselected shows the applied coupon's deduction or else the order deduction.
        int originalPrice = orderInfo.getDeductPrice();
        int couponPrice;
        boolean selected;

        CouponOrderResponse.CouponOrderInfo couponOrderInfo = orderInfo.getCoupon();

        boolean couponModeSelected = orderInfo.getPayMode() == 0;
        if (couponModeSelected) {
          selected = true;
          if (hasCoupon && couponOrderInfo != null) {
            couponPrice = couponOrderInfo.getDeductPrice();
          } else {
            couponPrice = 0;
          }
        } else {
          selected = false;
          if (hasCoupon && couponOrderInfo != null) {
            couponPrice = couponOrderInfo.getDeductPrice();
          } else {
            couponPrice = orderInfo.getDeductPrice();
          }
        }

        refreshDeductText(couponNotifyView, couponPrice, originalPrice, selected);

      }

      // 设置礼金模式的展示信息
      if (showGiftCard) {
        // Gift card amounts: selected shows the gift card total; unselected shows that total when
        // a rebate is applied, else the available rebate.
        int originalPrice = orderInfo.getGiftCardRebate();
        int giftCardPrice;
        boolean selected;

        boolean giftCardModeSelected = orderInfo.getPayMode() == 3;
        if (giftCardModeSelected) {
          selected = true;
          giftCardPrice = orderInfo.getGiftCardTotal();
        } else {
          selected = false;
          giftCardPrice = hasGiftCard ? orderInfo.getGiftCardTotal() : originalPrice;
        }
        refreshDeductText(giftCardNotifyView, giftCardPrice, originalPrice, selected);
      }

      // 设置是否展示本平台币信息
      if (hasCoin) {
        // The balance line is always written. The deduct line shows the full price for state 1,
        // the whole balance for state 2 and 0 otherwise, and is visible only while coin mode is
        // selected. Example: price 600 and balance 250 deduct 250.
        int coinBalance = orderInfo.getCoinBalance();
        coinDescView.setText(
            String.format(
                getString(
                    ResourceHelper.getResourceId(
                        "string",
                        "mumu_sdk_pay_coin_balance_format")
                ),
                coinBalance));

        boolean selected = false;
        int deductCoin = 0;

        boolean coinModeSelected = orderInfo.getPayMode() == 1;
        if (coinModeSelected) {
          selected = true;

          // 设置本平台币抵扣文案
          int coinState = orderInfo.getCoinType();
          if (coinState == 1) {
            deductCoin = totalPrice;
          } else if (coinState == 2) {
            deductCoin = coinBalance;
          }
        }

        refreshDeductText(coinDeductView, deductCoin, 0, selected);
      }

      // 刷新总价格
      if(orderInfo.getPayMode() == 0) {
        // Coupon mode total: the coupon's should-pay amount divided by 100 to two decimals, or the
        // original price string when no coupon is applied.
        if (orderInfo.hasCoupon()) {
          CouponOrderResponse.CouponOrderInfo couponOrderInfo = orderInfo.getCoupon();
          if (couponOrderInfo == null) {
            // Returns without touching the total when the applied coupon info is missing.
            return;
          }
          // A non-positive should-pay is raised to 1, so the total never reads zero: 1999 shows
          // 19.99 and 0 shows 0.01.
          int shouldPay = couponOrderInfo.getShouldPay() <= 0 ? 1 : couponOrderInfo.getShouldPay();

          float shouldPayFloat = new BigDecimal(shouldPay)
              .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).floatValue();

          totalPriceView.setText(getString(
                  ResourceHelper.getResourceId("string",
                      "mumu_sdk_pay_price_format_int"),
              shouldPayFloat));
        } else {
          totalPriceView.setText(String.format(getString(
              ResourceHelper.getResourceId("string",
                  "mumu_sdk_pay_price_formal")),
              priceText));
        }
      } else if (orderInfo.getPayMode() == 1) {
        // Coin mode total: 0 when the balance covers the price, price minus balance when it does
        // not (600 - 250 gives 350 through formatRebateAmount), else the original price string.
        int coinState = orderInfo.getCoinType();
        switch (coinState) {
          case 1:
            totalPriceView.setText(String.format(getString(
                ResourceHelper.getResourceId("string",
                    "mumu_sdk_pay_price_formal")),
                "0"));
            break;
          case 2:
            int coinBalance = orderInfo.getCoinBalance();
            totalPriceView.setText(String.format(getString(
                ResourceHelper.getResourceId("string",
                    "mumu_sdk_pay_price_formal")),
                GiftCardPayUtil.formatRebateAmount(totalPrice - coinBalance)));
            break;
          default:
            totalPriceView.setText(String.format(getString(
                ResourceHelper.getResourceId("string",
                    "mumu_sdk_pay_price_formal")), priceText));
            break;
        }
      } else if (orderInfo.getPayMode() == 3) {
        // Gift card mode total is totalPrice minus the gift card total, formatted the same way as
        // the coin remainder.
        int giftCardPrice = orderInfo.getGiftCardTotal();
        String totalPriceStr = GiftCardPayUtil.formatRebateAmount(totalPrice - giftCardPrice);
        totalPriceView.setText(String.format(getString(
            ResourceHelper.getResourceId("string",
                "mumu_sdk_pay_price_formal")),
            totalPriceStr));
      } else if (orderInfo.getPayMode() == 2) {
        totalPriceView.setText(String.format(getString(
            ResourceHelper.getResourceId("string",
                "mumu_sdk_pay_price_formal")),
            priceText));
      } else {
        // Reached only for a mode code outside 0 to 3 other than -1, which was handled at the top.
        closePay(PayResultState.FAILED);
      }
    }
  }

  /**
   * Loads the pay methods unless this is a mix-pay order, which applyMixPay handles instead. It
   * shows loading, then on success draws the rows first and only afterwards starts the coupon and
   * gift card fetches; on error it shows the retry view, whose click calls this again.
   */
  private void requestPayMethods() {
    PayFlow.PayParams goodsInfo = getMixPayParam();
    if (goodsInfo != null) {
      ErrorLogger.debug(TAG, "requestPayMethods: do nothing for mix pay");
      return;
    }
    hideAllStateViews();

    loadingView.setVisibility(View.VISIBLE);

    MumuApiClient.getInstance().fetchPayMethods(this.payType, new ResponseCallback<PayChannelList>(mAc) {
      @Override
      public void onSuccess(PayChannelList response) {
        if (!isAdded()) {
          return;
        }
        showPayMethods(response);
        couponActions.refreshCoupons();
        giftCardActions.refreshGiftCards();
      }

      @Override
      public void onError(int code, String msg) {
        if (!isAdded()) {
          return;
        }
        hideAllStateViews();
        retryView.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Opens PayDummyActivity for app and H5 channels; callers pass request code 1 and the same extra
   * keys that onActivityResult reads. Nothing starts when PayFlow is missing, its params are
   * invalid or PayParams is null. The launch data is built from payType, channel and PayFlow by
   * GiftCardPayUtil.buildPayParams.
   */
  public void startDummyPay(
      Fragment fragment,
      int requestCode,
      PayChannel channel,
      String extraKeyPayCode,
      String extraKeyPayMsg,
      String extraKeyPayChannel) {
    PayFlow orderInfo = getPayData();
    if (orderInfo == null || !orderInfo.isParamsValid()) {
      return;
    }

    PayFlow.PayParams goodsInfo = orderInfo.getParams();
    if (goodsInfo == null) {
      return;
    }

    CouponOrderResponse.CouponOrderInfo couponOrder = orderInfo.getCoupon();
    // Coin purchases never carry a coupon.
    if (payType == 2) {
      couponOrder = null;
    }

    PayDummyActivity.PayParams params = new PayDummyActivity.PayParams();

    params.channel = channel;
    params.productId = goodsInfo.productId;
    params.productCount = goodsInfo.productCount;

    params.productDesc = goodsInfo.productDesc;
    params.callbackInfo = goodsInfo.customData;
    params.orderId = goodsInfo.orderId;
    params.priceText = goodsInfo.price;


    params.screenName = goodsInfo.screenName;
    params.itemName = goodsInfo.productName;
    params.resultCodeKey = extraKeyPayCode;
    params.resultMsgKey = extraKeyPayMsg;
    params.resultChannelKey = extraKeyPayChannel;

    params.couponId = couponOrder != null ? couponOrder.getCouponId() : null;
    params.couponDeductPrice = couponOrder != null ? couponOrder.getDeductPrice() : 0;
    params.payType = payType;
    params.payMode = orderInfo.getPayMode();

    PayDummyActivity.start(fragment, requestCode,
        GiftCardPayUtil.buildPayParams(payType, channel, orderInfo));
  }

  /**
   * Sizes the host container, inflates the layout, then runs parseArguments before initViews
   * because the views are filled from the parsed fields. The state views are looked up before
   * requestPayMethods, which hides and shows them at once; applyMixPay runs last and starts
   * payment directly for mix-pay orders.
   */
  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    int width = getResources().getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_pay_fragment_width"));
    int height = getResources().getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_pay_fragment_height"));

    resizeFragmentContainer(width, height);

    rootView = inflater.inflate(
        ResourceHelper.getResourceId("layout", "mumu_sdk_fragment_goods_info"), container, false);

    parseArguments();
    initViews(rootView);

    loadingView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_loading"));
    retryView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_retry_view"));
    emptyPayMethodsView = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_empty_pay_methods_view"));

    retryView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Retry reloads the pay methods from scratch, including the coupon and gift card fetches.
        requestPayMethods();
      }
    });

    requestPayMethods();
    applyMixPay();

    return rootView;
  }

  /**
   * For mix-pay orders only: clears coupon and gift card data so no deduction applies, then starts
   * payment with the stored channel.
   */
  private void applyMixPay() {
    PayFlow orderInfo = getPayData();
    PayFlow.PayParams goodsInfo = getMixPayParam();
    if (orderInfo == null || goodsInfo == null) {
      return;
    }

    orderInfo.setCoupon(null);
    orderInfo.setGiftCards(null);

    // A new fragment has no row clicked yet; the channel picked for this order is kept on PayFlow.
    startPay(selectedPayChannel != null ? selectedPayChannel : orderInfo.payInfo);
  }

  /**
   * Marks each PayMethodView row unselected; children of other types are skipped.
   */
  private void resetPayMethodViews() {
    int elementCount = payMethodsContainer.getChildCount();
    if (elementCount <= 0) {
      return;
    }

    for (int i = 0; i < elementCount; i++) {
      View item = payMethodsContainer.getChildAt(i);
      if (item instanceof PayMethodView) {
        ((PayMethodView)item).markUnselected();
      }
    }
  }

  /**
   * Request code 1 carries the PayDummyActivity result, whose channel extra is cast to PayChannel.
   * Code 2 passes the Intent to coupon handling and code 3 triggers gift card handling; other
   * codes or non-OK results are ignored. A missing code extra reads as -1, which onPayResult only
   * logs.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(requestCode == 0x01 && resultCode == Activity.RESULT_OK) { // handle pay result from PayDummyActivity
      int code = data.getIntExtra("pay_result_code", -1);
      String msg = data.getStringExtra("pay_result_msg");

      Serializable s = data.getSerializableExtra("pay_result_channel");

      onPayResult(
          (PayChannel) s,
          code,
          msg);
    } else if (requestCode == 2
        && resultCode == Activity.RESULT_OK) {
      couponActions.onCouponSelected(data);
    } else if (requestCode == 3
        && resultCode == Activity.RESULT_OK) {
      giftCardActions.onGiftCardSelected();
    }
  }

  /**
   * Always consumes the back key and asks for confirmation; confirming runs the same cancel flow
   * as the title bar, and the negative button only closes the dialog.
   */
  @Override
  public boolean onBackPressed() {
    ConfirmDialogBuilder builder = new ConfirmDialogBuilder(getActivity());
    builder.setMessage(
        getActivity().getString(
            ResourceHelper.getResourceId(
                "string",
                "mumu_sdk_pay_stop_confirm"
            )
        )
    ).setPositiveButton(
        ResourceHelper.getResourceId(
            "string",
            "mumu_sdk_pay_stop_confirm_ok"
        ),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            onCancelClick();
          }
        }
    ).setNegativeButton(
        ResourceHelper.getResourceId(
            "string",
            "mumu_sdk_pay_stop_confirm_cancel"
        ),
        null
    ).show();
    return true;
  }
}
