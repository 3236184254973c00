/*
 * Shows the gift cards attached to the current payment, lets the user choose which ones to apply,
 * and writes the choice back to the payment on confirm. onCreateView inflates the layout, and
 * initViews wires up the title bar, scroll bar and confirm button. setupAdapter then builds the
 * list from the payment's gift cards and shows the first total. Each change of selection sends the
 * chosen cards to the server through loadGiftCards. The list stays locked until the reply arrives,
 * and the reply's rebate feeds both updateTotal and the adapter. Confirm stores the adapter's data
 * on the shared PayFlow, reports success to the target fragment, then pops the back stack.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuVerticalScrollBar;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.ToastUtil;

import java.util.List;

/**
 * Handles back presses itself, so the system back key closes the screen the same way as the title
 * bar's back button, with no result.
 */
public class GiftCardSelectFragment extends BaseFragment implements FragmentBackHandler {


    /**
     * Summary line with the number of selected cards, the deducted amount and what is left to pay;
     * only updateTotal writes it.
     */
    private TextView totalText;
    private MuMuListView giftCardListView;

    /**
     * A null view returns early. totalText and giftCardListView are looked up before setupAdapter
     * runs, because setupAdapter sets the adapter on the list and calls updateTotal, which writes
     * to totalText.
     */
    private void initViews(View view) {
        if (view == null) {
            return;
        }

        NewTitleBarView titleBarView = (NewTitleBarView) view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_gift_card_title_bar_view"));
        totalText = view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_gift_card_total_view"));
        giftCardListView = view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_gift_card_list_view"));
        MuMuVerticalScrollBar scrollBar = view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_gift_card_list_scroll_bar"));
        View confirmBtn = view.findViewById(ResourceHelper.getResourceId("", "mumu_sdk_gift_card_confirm_btn"));

        // The title bar's back button closes without a result, so the gift card data on the pay
        // flow is left as it was.
        titleBarView.setBackButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithResult(false);
            }
        });
        titleBarView.setRightButton(false, null);
        setupAdapter();
        Resources resources = getResources();
        scrollBar.setStyle(
                resources.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_px_8")),
                resources.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_px_60")),
                ResourceHelper.getResourceId("drawable", "mumu_sdk_normal_scrollbar"),
                ResourceHelper.getResourceId("drawable", "mumu_sdk_normal_scrollbar")
        );
        scrollBar.setScrollRate(0.7f);
        scrollBar.bind(giftCardListView);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
    }

    /**
     * Recomputes the summary from a usage response. The amount to pay is the order amount in fen
     * minus the total rebate. For example, amountFen 10000 with a rebate of 2500 leaves 7500; both
     * amounts go through formatRebateAmount and fill the template after the selected count. A null
     * response counts as no cards and no rebate, so the full amount is shown. Nothing changes when
     * there are no pay params.
     */
    private void updateTotal(GiftCardUsageResponse response) {
        PayFlow.PayParams payParams = getPayParam();
        if (payParams == null) {
            return;
        }
        int amount = payParams.amountFen;
        int availableAmount; //抵扣金额
        int selected;// 选中的数量
        if (response != null) {
            availableAmount = response.getTotalRebateInt();
            List<CardInfo> giftCards = response.getGiftCardDataList();
            selected = giftCards != null ? giftCards.size() : 0;
        } else {
            availableAmount = 0;
            selected = 0;
        }
        int payAmount = amount - availableAmount;
        String totalAvailableStr = GiftCardPayUtil.formatRebateAmount(availableAmount);
        String payAmountStr = GiftCardPayUtil.formatRebateAmount(payAmount);
        String template = getResources().getString(ResourceHelper.getResourceId("string", "mumu_sdk_select_gift_card_total"));
        String text = String.format(template, selected, totalAvailableStr, payAmountStr);
        totalText.setText(text);
        // The adapter gets the same response and the remaining amount computed above.
        if (giftCardAdapter != null) {
            giftCardAdapter.setGiftCardData(response, payAmount);
        }
    }

    /**
     * Asks the server how much the given cards would deduct from this order. Nothing is sent when
     * the activity reference or the pay data is missing. Selection is locked before the request
     * and unlocked in both the success and the error callback, so the cards cannot change while a
     * calculation is still running.
     */
    private void loadGiftCards(List<GiftCard> giftCardList) {
        if(mAc == null){
            return;
        }
        PayFlow orderInfo = getPayData();
        PayFlow.PayParams payParams = getPayParam();
        if (orderInfo == null || payParams == null) {
            return;
        }
        int payType = getPayType();
        if (giftCardAdapter != null) {
            giftCardAdapter.setSelectionLocked(true);
        }

        MumuApiClient.getInstance().calculateGiftCardUsage(
                payParams.orderId,
                0,
                payParams.amountFen,
                payType,
                GiftCardPayUtil.toCardJsonArray(giftCardList),
                new ApiCallback<GiftCardUsageResponse>(mAc) {
                    @Override
                    public void handleResult(GiftCardUsageResponse res) {
                        super.handleResult(res);
                        if (giftCardAdapter != null) {
                            giftCardAdapter.setSelectionLocked(false);
                        }
                        // The unlock happens before this check, so the adapter is not left locked.
                        // The summary is updated only while the fragment is attached, since
                        // updateTotal reads resources.
                        if(!isAdded()){
                            return;
                        }
                        GiftCardSelectFragment.this.updateTotal(res);
                    }

                    @Override
                    public void showError(String errorInfo) {
                        if (giftCardAdapter != null) {
                            giftCardAdapter.setSelectionLocked(false);
                        }
                        super.showError(errorInfo);
                    }
                }
        );
    }

    /**
     * On success, a target fragment, if there is one, gets onActivityResult with request code 3,
     * RESULT_OK and an empty intent. The selection itself travels on the shared PayFlow, not in
     * the intent. In every case this fragment is popped off the back stack.
     */
    private void closeWithResult(boolean success) {
        if (success && getTargetFragment() != null) {
            Intent intent = new Intent();
            getTargetFragment().onActivityResult(3, Activity.RESULT_OK, intent);
        }
        getActivity().getSupportFragmentManager().popBackStack();

    }

    /**
     * Copies the adapter's current gift card data onto the pay flow before closing, so the target
     * fragment can read the confirmed selection from there. Without an adapter nothing happens and
     * the screen stays open.
     */
    private void confirmSelection() {
        PayFlow orderInfo = getPayData();
        if (orderInfo == null) {
            return;
        }
        if (giftCardAdapter != null) {
            orderInfo.setGiftCardData(giftCardAdapter.getGiftCardData());
            closeWithResult(true);
        }
    }

    /**
     * Created in setupAdapter. It stays null when the pay data was unavailable, which is why each
     * use checks it.
     */
    private GiftCardAdapter giftCardAdapter;

    /**
     * Builds the adapter from the pay flow's gift cards, its unusable-cards flag and the order
     * amount. The listener turns an empty selection into the over toast and any other change into
     * a new server calculation. The first summary comes from the gift card data already stored on
     * the pay flow, which confirmSelection writes.
     */
    private void setupAdapter() {
        PayFlow orderInfo = getPayData();
        PayFlow.PayParams payParams = getPayParam();
        if (orderInfo == null || payParams == null) {
            return;
        }
        int payAmount = payParams.amountFen;
        List<GiftCard> giftCardList = orderInfo.getGiftCardEnvelopes();
        boolean hasInvalid = orderInfo.hasUnusableCards();
        giftCardAdapter = new GiftCardAdapter(
                getContext(),
                giftCardList,
                hasInvalid,
                payAmount,
                new GiftCardAdapter.SelectionListener() {
                    @Override
                    public void onEmptySelection() {
                        showOverToast();
                    }

                    @Override
                    public void onSelectionChanged(List<GiftCard> giftCards) {
                        loadGiftCards(giftCards);
                    }
                });
        updateTotal(orderInfo.getGiftCardData());
        giftCardListView.setAdapter(giftCardAdapter);
    }

    public GiftCardSelectFragment() {
    }

    public static GiftCardSelectFragment newInstance() {
        return new GiftCardSelectFragment();
    }


    /**
     * Skipped when the fragment is not attached; otherwise the toast is posted to the UI thread
     * through the activity.
     */
    private void showOverToast() {
        if (!isAdded()) {
            return;
        }
        mAc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(getResources().getString(ResourceHelper.getResourceId("string", "mumu_sdk_select_gift_card_over_toast")));
            }
        });

    }

    /**
     * Always consumes the back press and closes with no result.
     */
    @Override
    public boolean onBackPressed() {
        closeWithResult(false);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        View view = layoutInflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_select_gift_card"), container, false);
        initViews(view);
        return view;
    }
}
