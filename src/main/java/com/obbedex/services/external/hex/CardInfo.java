/*
 * Holds a card's number and rebate. JsonMapper fills cardId from the JSON key card_no and
 * cardRebateInt from rebate, because both fields carry Exported and JsonField.
 */
package com.obbedex.services.external.hex;

/**
 * 充值卡金额信息
 */
public class CardInfo extends BaseResponse {

	@Exported
	@JsonField("rebate")
	private int cardRebateInt;
	@Exported
	@JsonField("card_no")
	private String cardId;

	public String getCardId() {
		return cardId;
	}

	public int getCardRebateInt() {
		return cardRebateInt;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
	
	public void setCardRebateInt(int cardRebateInt) {
		this.cardRebateInt = cardRebateInt;
	}
}
