/*
 * Shows a retention screen that tries to keep the user from abandoning a payment, offering an old
 * coupon, a new coupon or a time-limited deal described by a PayRetentionInfo. newInstance packs
 * the envelope, login session, pay type, price and source fragment name into arguments.
 * onCreateView reads them back, binds the views and fills the title. Confirming applies the
 * retention to the shared pay data and replaces this fragment with the one named by the source.
 * Closing, pressing back or hitting any failure instead reports the payment as canceled and
 * finishes.
 */
package com.obbedex.services.external.hex;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityApi;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.pay.PayRetentionNewCouponLayout;
import com.obbedex.services.view.pay.PayRetentionOldCouponLayout;
import com.obbedex.services.view.pay.PayRetentionTimeLayout;

import java.io.Serializable;

public class PayRetentionFragment extends BaseFragment implements FragmentBackHandler {
    private TextView titleView;
    private PayRetentionOldCouponLayout oldCouponLayout;
    private PayRetentionNewCouponLayout newCouponLayout;
    private PayRetentionTimeLayout timeLayout;

    /**
     * Retention offer read from the arguments. It stays null when none was passed, and
     * bindEnvelope then cancels straight away.
     */
    private PayRetentionInfo envelope;
    private LoginSession loginInfo;
    private int payType;
    private int priceInt;
    /**
     * Class name of the fragment that opened this screen. confirmPay uses it to choose where to
     * return.
     */
    private String from;

    /**
     * Arguments and the show-page report are only set when envelope is non-null. Otherwise the
     * fragment has no arguments, and readArguments leaves every field at its default.
     */
    public static PayRetentionFragment newInstance(PayRetentionInfo envelope, LoginSession loginInfo, int payType, int priceInt, String from) {
        PayRetentionFragment fragment = new PayRetentionFragment();
        if (envelope != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("pay_retention_envelope", envelope);
            bundle.putSerializable("extra_login_info", loginInfo);
            bundle.putInt("PAY_TYPE", payType);
            bundle.putInt("pay_price_int", priceInt);
            bundle.putString(BaseFragment.EXTRA_FROM, from);
            fragment.setArguments(bundle);
            AnalyticsReporter.reportShowPayRetentionPage(envelope);
        }
        return fragment;
    }

    /**
     * Returning true consumes the back press, so leaving this screen always goes through
     * cancelPay.
     */
    @Override
    public boolean onBackPressed() {
        cancelPay();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_fragment_pay_retention"), container, false);

        if (mAc != null) {
            final Resources res = this.getResources();
            final int width = res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_px_pay_retention_width"));
            final int height = res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_px_pay_retention_height"));
            resizeFragmentContainer(width, height);
        }

        // Arguments must be read before bindEnvelope, because bindEnvelope uses the envelope field
        // that readArguments fills.
        readArguments();

        if (root != null) {
            initViews(root);
        }
        bindEnvelope(envelope);

        return root;
    }

    private void initViews(View root) {
        if (root == null) {
            return;
        }

        titleView = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_retention_title"));

        oldCouponLayout = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_retention_old_coupon_layout"));
        newCouponLayout = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_retention_new_coupon_layout"));
        timeLayout = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_retention_time_layout"));

        View closeBtn = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_retention_close_btn"));
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelPay();
                }
            });
        }

        View continueBtn = root.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_pay_retention_confirm_btn"));
        if (continueBtn != null) {
            continueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmPay();
                }
            });
        }
    }

    /**
     * A missing envelope, or one that no longer needs retention, triggers cancelPay. Binding still
     * continues afterward, and each layout receives the envelope even when it is null.
     */
    private void bindEnvelope(PayRetentionInfo envelope) {
        if (envelope == null || !envelope.needPayRetention()) {
            cancelPay();
        }

        if (oldCouponLayout != null) {
            oldCouponLayout.setEnvelope(envelope);
        }

        if (newCouponLayout != null) {
            newCouponLayout.setEnvelope(envelope);
        }

        if (timeLayout != null) {
            timeLayout.setEnvelope(envelope);
        }

        if (envelope != null) {
            String title = buildTitle(envelope);
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    /**
     * A non-empty custom retentionTitle always wins. Otherwise a fixed title is chosen by
     * retentionType, and for a new coupon it includes getDiscountFloat when coupon info exists.
     * Any other type returns null.
     */
    private static String buildTitle(PayRetentionInfo envelope) {
        if (envelope == null) {
            return "";
        }

        final String customsTitle = envelope.retentionTitle;
        if (customsTitle != null && !customsTitle.isEmpty()) {
            return customsTitle;
        }

        String title = null;
        if (envelope.retentionType == PayRetentionInfo.RETENTION_TYPE_OLD_COUPON) {
            title = "账号内原有限时代金券优惠";
        } else if (envelope.retentionType == PayRetentionInfo.RETENTION_TYPE_NEW_COUPON) {
            final PayRetentionInfo.CouponInfo info = envelope.couponInfo;
            if (info != null) {
                title = "恭喜您获得" + info.getDiscountFloat() + "折优惠券";
            } else {
                title = "恭喜您获得折扣优惠券";
            }
        } else if (envelope.retentionType == PayRetentionInfo.RETENTION_TYPE_TIME) {
            title = "确定要放弃限时优惠吗？";
        }
        return title;
    }

    /**
     * getBaseActivityApi is fetched before the mAc check, but it is used only after that check
     * passes. Exceptions are printed and swallowed, so a failure partway through can skip the
     * cancel report.
     */
    private void cancelPay() {
        try {
            BaseActivityApi baseActivityApi = getBaseActivityApi();

            if (mAc == null) {
                return;
            }

            PayFlow payData = getPayData();
            if (payData != null) {
                // When pay parameters exist, the pending pay data goes to
                // GiftCardPayUtil.submitPayment with the current payType. The pending state is
                // then reset in either case.
                if (getPayParam() != null) {
                    GiftCardPayUtil.submitPayment(mAc, payType, payData);
                }

                payData.resetPending();
            }

            baseActivityApi.reportPayAndFinish(PayResultState.CANCELED, mAc);
            GameEventReporter.trackEvent("payment_cancel");
            AnalyticsReporter.reportCancelPayRetention(envelope);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The confirm report is sent on every path that ends without an exception, including the
     * fallbacks that end in cancelPay.
     */
    private void confirmPay() {
        BaseActivityApi baseActivityApi = getBaseActivityApi();
        try {
            // Without an activity, cancelPay also returns early, so only the confirm report is
            // sent here.
            if (mAc == null) {
                cancelPay();
                AnalyticsReporter.reportConfirmPayRetention(envelope);
                return;
            }

            PayFlow payData = getPayData();
            // The retention is applied only to valid pay data, before the next fragment is built,
            // so that fragment sees the discounted state.
            if (payData != null && payData.isParamsValid()) {
                payData.applyRetention(envelope);

                if (from != null && from.equals(PayGoodsInfoFragment.class.getName())) {
                    baseActivityApi.replaceFragment(PayGoodsInfoFragment.newInstance(loginInfo, payType), mAc);
                } else if (from != null && from.equals(PayQrCodeFragment.class.getName())) {
                    PayChannel payWay = payData.payInfo;
                    if (payWay != null) {
                        Const.PayChannel channel = Const.toLocalChannel(payWay);
                        baseActivityApi.replaceFragment(PayQrCodeFragment.newInstance(loginInfo, channel, payType, priceInt), mAc);
                    } else {
                        baseActivityApi.replaceFragment(PayGoodsInfoFragment.newInstance(loginInfo, payType), mAc);
                    }
                }  else if (from != null && from.equals(SdkCoinPayFragment.class.getName())) {
                    baseActivityApi.replaceFragment(SdkCoinPayFragment.newInstance(loginInfo, payType), mAc);
                } else {
                    cancelPay();
                }
            } else {
                cancelPay();
            }

            AnalyticsReporter.reportConfirmPayRetention(envelope);
        } catch (Exception e) {
            e.printStackTrace();
            cancelPay();
        }
    }

    /**
     * Keys must match those written in newInstance. A missing or wrongly typed login session falls
     * back to the account from UserManager, a missing PAY_TYPE defaults to 1, and a missing price
     * defaults to 0.
     */
    private void readArguments() {
        final Bundle bundle = getArguments();

        if (bundle == null) {
            return;
        }

        final Serializable envelopeInst = bundle.getSerializable("pay_retention_envelope");
        if (envelopeInst instanceof PayRetentionInfo) {
            this.envelope = (PayRetentionInfo) envelopeInst;
        }

        final Serializable loginInfoInst = bundle.getSerializable("extra_login_info");
        if (!(loginInfoInst instanceof LoginSession)) {
            loginInfo = UserManager.getInstance().getLoginAccount();
        } else {
            loginInfo = (LoginSession) loginInfoInst;
        }

        this.payType = bundle.getInt("PAY_TYPE", 1);

        this.priceInt = bundle.getInt("pay_price_int");

        this.from = bundle.getString(EXTRA_FROM);
    }
}
