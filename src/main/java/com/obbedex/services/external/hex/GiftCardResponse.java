/*
 * Holds a parsed gift card reply: a total rebate, the card usages, a usable-card list and a flag
 * for unusable cards, each tied to the JSON key named in its annotation and read or written
 * through plain getters and setters.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * 礼品卡响应
 */
public class GiftCardResponse extends BaseResponse {
    /**
     * Field names differ from their JSON keys; the key in each annotation, such as
     * usable_gift_card_list for giftCardEnvelopeList, is the name in the reply.
     */
    @Exported
    @JsonField("total_rebate")
    private int totalRebateInt;
    @Exported
    @JsonField("gift_card_usages")
    private ArrayList<CardInfo> giftCardDataList;
    @Exported
    @JsonField("has_unusable_gift_cards")
    private boolean hasUnusableGiftCards;
    @Exported
    @JsonField("usable_gift_card_list")
    private ArrayList<GiftCard> giftCardEnvelopeList;

    public void setGiftCardDataList(ArrayList<CardInfo> giftCardDataList) {
        this.giftCardDataList = giftCardDataList;
    }

    public ArrayList<CardInfo> getGiftCardDataList() {
        return giftCardDataList;
    }

    public ArrayList<GiftCard> getGiftCardEnvelopeList() {
        return giftCardEnvelopeList;
    }

    public int getTotalRebateInt() {
        return totalRebateInt;
    }

    public boolean isHasUnusableGiftCards() {
        return hasUnusableGiftCards;
    }

    public void setGiftCardEnvelopeList(ArrayList<GiftCard> giftCardEnvelopeList) {
        this.giftCardEnvelopeList = giftCardEnvelopeList;
    }

    public void setHasUnusableGiftCards(boolean hasUnusableGiftCards) {
        this.hasUnusableGiftCards = hasUnusableGiftCards;
    }

    public void setTotalRebateInt(int totalRebateInt) {
        this.totalRebateInt = totalRebateInt;
    }


}
