/*
 * Response model for card-usage data: a total rebate read from "total_rebate" and a list of
 * CardInfo entries; the accessors read and write the fields directly.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class GiftCardUsageResponse extends BaseResponse {
   /**
    * Stored under the wire key "total_rebate", which differs from the field name.
    */
   @Exported
   @JsonField("total_rebate")
   private int totalRebateInt;
   /**
    * Maps to the "gift_card_usages" key. The getter returns this same list object.
    */
   @Exported
    @JsonField("gift_card_usages")
    private ArrayList<CardInfo> giftCardDataList;

   /*总折扣*/
    public int getTotalRebateInt() {
        return this.totalRebateInt;
    }

    public void setTotalRebateInt(int rebateInt) {
        this.totalRebateInt = rebateInt;
    }

    /*卡券信息*/
    public ArrayList<CardInfo> getGiftCardDataList() {
        return this.giftCardDataList;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through the getter.
     */
    public void setGiftCardDataList(ArrayList<CardInfo> cardInfoDataList) {
        this.giftCardDataList = cardInfoDataList;
    }

}
