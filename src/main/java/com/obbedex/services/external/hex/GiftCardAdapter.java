/*
 * Feeds a list view with gift card rows plus, when enabled, one trailing tip row; each card row is
 * a GiftCardItemView bound to the matching CardInfo from the latest usage response. When a row
 * reports a tick change, the adapter rebuilds the whole selected set from that response's card
 * list and passes the matching GiftCard objects to the listener, so the response, not the rows,
 * holds the selection. setGiftCardData replaces that response and the selection allowance together
 * and redraws. setSelectionLocked makes later tick reports be ignored.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class GiftCardAdapter extends BaseAdapter {

    private final Context context;
    private final List<GiftCard> cards;
    private final SelectionListener listener;
    /**
     * Latest usage response. It is null until setGiftCardData is called; until then card rows bind
     * with no CardInfo and the selected set is just the clicked card.
     */
    private GiftCardUsageResponse giftCardData = null;
    /**
     * Allowance checked in notifySelection: at zero or below, a new tick is refused through
     * onEmptySelection, while unticks still go through.
     */
    private int selectedCount = 0;
    private boolean selectionLocked = false;
    private final boolean showUnusableTip;

    public interface SelectionListener {
        void onSelectionChanged(List<GiftCard> selectedCards);

        void onEmptySelection();
    }

    public GiftCardAdapter(Context context, List<GiftCard> cards, boolean showUnusableTip, int selectedCount, SelectionListener listener) {
        this.context = context;
        this.cards = cards;
        this.showUnusableTip = showUnusableTip;
        this.selectedCount = selectedCount;
        this.listener = listener;
    }

    public GiftCardUsageResponse getGiftCardData() {
        return giftCardData;
    }

    public void setGiftCardData(GiftCardUsageResponse giftCardData, int selectedCount) {
        this.giftCardData = giftCardData;
        this.selectedCount = selectedCount;
        notifyDataSetChanged();
    }

    public void setSelectionLocked(boolean locked) {
        this.selectionLocked = locked;
    }

    /**
     * Finds the first CardInfo whose id equals the card's id; with no response or no match the row
     * is bound with null. A null card returns null, which getView hands back as the row.
     */
    private View createCardView(GiftCard card) {
        if (card == null) {
            return null;
        }

        CardInfo cardInfo = null;
        final List<CardInfo> cardInfoList = giftCardData != null ? giftCardData.getGiftCardDataList() : null;
        if (cardInfoList != null) {
            for (CardInfo info : cardInfoList) {
                final String cardId = info.getCardId();
                if (cardId != null && cardId.equals(card.getCardId())) {
                    cardInfo = info;
                    break;
                }
            }
        }

        final GiftCardItemView view = new GiftCardItemView(context);
        view.setGiftCardItemCallback(new GiftCardItemView.SelectionListener() {
            @Override
            public void onSelectionChanged(String cardId, boolean selected) {
                notifySelection(cardId, selected);
            }
        });
        view.bind(card, cardInfo);
        return view;
    }

    /**
     * Reports the would-be selection and changes no state here, so nothing shows the change until
     * the listener responds, for example by calling setGiftCardData. Cards come back in the order
     * of the cards list, not the order of the ids.
     */
    private void notifySelection(String cardId, boolean selected) {
        if (selectionLocked || cardId == null || listener == null) {
            return;
        }

        if (selectedCount <= 0 && selected) {
            listener.onEmptySelection();
            return;
        }

        final ArrayList<String> selectedIds = buildSelectableCardIds(cardId, selected);
        final ArrayList<GiftCard> selectableCards = new ArrayList<>();
        for (GiftCard card : cards) {
            final String listedCardId = card.getCardId();
            if (listedCardId != null && selectedIds.contains(listedCardId)) {
                selectableCards.add(card);
            }
        }
        listener.onSelectionChanged(selectableCards);
    }

    /**
     * Builds the new id set from the clicked id and the current response list. Example: the list
     * holds A and B; ticking C gives [C, A, B], and unticking A gives [B], since A is skipped and
     * not added back. A duplicate id in the list is added twice, but notifySelection only tests
     * membership.
     */
    private ArrayList<String> buildSelectableCardIds(String selectedCardId, boolean selected) {
        final ArrayList<String> result = new ArrayList<>();
        if (selected) {
            result.add(selectedCardId);
        }

        final List<CardInfo> cardInfoList = giftCardData != null ? giftCardData.getGiftCardDataList() : null;
        if (cardInfoList != null) {
            for (CardInfo info : cardInfoList) {
                final String cardId = info.getCardId();
                if (cardId != null && !cardId.equals(selectedCardId)) {
                    result.add(cardId);
                }
            }
        }
        return result;
    }

    private View createUnusableTipView() {
        final TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        final Resources resources = context.getResources();
        textView.setGravity(Gravity.CENTER);
        textView.setText(ResourceHelper.getResourceId("string", "mumu_sdk_select_gift_card_unusable_tip"));
        textView.setTextSize(0, resources.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_sp_16")));
        textView.setTextColor(resources.getColor(ResourceHelper.getResourceId("color", "mumu_sdk_tip_white")));
        return textView;
    }

    @Override
    public int getCount() {
        int count = 0;
        // The tip takes one extra row, placed after all the cards.
        if (showUnusableTip) {
            count += 1;
        }
        if (cards != null) {
            count += cards.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int start = 0;
        if (cards != null) {
            start += cards.size();
        }
        // Only card positions map to items; the tip position, equal to cards.size(), yields null.
        if (position < 0 || position >= start) {
            return null;
        }
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Example: 3 cards with the tip give a count of 4, so position 3 is the tip and positions
        // 0 to 2 are cards.
        if (showUnusableTip && position == getCount() - 1) {
            return createUnusableTipView();
        }
        final Object item = getItem(position);
        return item instanceof GiftCard ? createCardView((GiftCard) item) : null;
    }
}
