/*
 * A list row showing one gift card's balance, name and expiry, plus the deduction when the card is
 * applied. Clicking does not change the row itself: it reports the requested state to the
 * SelectionListener, and the row only looks different after bind is called again with or without
 * card usage.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;

public class GiftCardItemView extends RelativeLayout {

  private ImageView selectIcon;
  private TextView balanceText;
  private TextView nameText;
  private TextView timeText;
  private TextView rebateText;
  private String cardId;
  private SelectionListener listener;

  public interface SelectionListener {

    void onSelectionChanged(String cardId, boolean selected);
  }

  /**
   * Inflating with this as the root attaches the layout's views directly to this row.
   */
  private void initViews(Context context) {
    View view =
        View.inflate(
            context,
            ResourceHelper.getResourceId("layout", "mumu_sdk_gift_card_item_view"),
            this);
    selectIcon =
        view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_card_item_radio"));
    balanceText =
        view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_card_item_balance"));
    nameText = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_card_item_name"));
    timeText = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_card_item_time"));
    rebateText =
        view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_card_item_rebate"));
    view.setOnClickListener(
        new OnClickListener() {

          @Override
          public void onClick(View v) {
            dispatchToggle();
          }
        });

  }

  /**
   * The requested state is the inverse of the icon's current selection; nothing is sent before
   * bind has set a card id or while no listener is set.
   */
  private void dispatchToggle() {
    if (listener != null && cardId != null) {
      listener.onSelectionChanged(cardId, !selectIcon.isSelected());
    }
  }

  public GiftCardItemView(Context context) {
    super(context);
    initViews(context);
  }

  public void setGiftCardItemCallback(SelectionListener callback) {
    this.listener = callback;
  }

  /**
   * A null card leaves the previous contents. The row is selected exactly when cardUsage is
   * non-null.
   */
  public void bind(GiftCard card, CardInfo cardUsage) {
    if (card == null) {
      return;
    }
    cardId = card.getCardId();
    selectIcon.setSelected(cardUsage != null);
    int balance = card.getCardBalanceValue();
    balanceText.setText(GiftCardPayUtil.formatRebateAmount(balance));
    nameText.setText(card.getCardName());
    // The end time is stored in seconds and converted to milliseconds here.
    timeText.setText(GiftCardPayUtil.formatExpireDate(card.getValidEndTimeTs() * 1000L));
    // Shows the deduction and the balance left afterwards; with balance 1000 and rebate 300 the
    // remaining figure is computed from 700.
    if (cardUsage != null) {
      int rebate = cardUsage.getCardRebateInt();
      rebateText.setText(
          "-￥"
              + GiftCardPayUtil.formatRebateAmount(rebate)
              + "\n使用后剩余 "
              + GiftCardPayUtil.formatRebateAmount(balance - rebate)
              + " 豆");
    } else {
      // Clears any deduction text left over from an earlier bind of this recycled row.
      rebateText.setText(null);
    }
  }
}
