/*
 * Holds one gift card's data as a response object: identifier, name, balance, face value, and a
 * validity window given as two text forms plus an end timestamp. Each field is tagged with a JSON
 * key that mostly differs from its field name, for example cardId with card_no. The getters and
 * setters only read and write the fields, with no checks.
 */
package com.obbedex.services.external.hex;

public class GiftCard extends BaseResponse {
   @Exported
   @JsonField("card_no")
   private String cardId;
   /**
    * Read from the key balance_minor. It is an int, like faceValueMinor, so no fractional amount
    * is stored.
    */
   @Exported
   @JsonField("balance_minor")
   private int cardBalanceValue;
   @Exported
   @JsonField("gift_card_name")
   private String cardName;
   @Exported
   @JsonField("face_value_minor")
   private int faceValueMinor;
   @Exported
   @JsonField("valid_start_time")
   private String validStartTimeFormat;
   @Exported
   @JsonField("valid_end_time")
   private String validEndTimeFormat;
   /**
    * The only validity value kept as a number; the start and end text forms are stored as whatever
    * strings are set.
    */
   @Exported
   @JsonField("valid_end_time_ts")
   private long validEndTimeTs;

   public int getCardBalanceValue() {
      return this.cardBalanceValue;
   }

   public String getCardId() {
      return this.cardId;
   }

   public String getCardName() {
      return this.cardName;
   }

   public int getFaceValueMinor() {
      return this.faceValueMinor;
   }

   public String getValidEndTimeFormat() {
      return this.validEndTimeFormat;
   }

   public long getValidEndTimeTs() {
      return this.validEndTimeTs;
   }

   public String getValidStartTimeFormat() {
      return this.validStartTimeFormat;
   }

   public void setCardBalanceValue(int cardBalanceValue) {
      this.cardBalanceValue = cardBalanceValue;
   }

   public void setCardId(String cardId) {
      this.cardId = cardId;
   }

   public void setCardName(String cardName) {
      this.cardName = cardName;
   }

   public void setFaceValueMinor(int faceValueMinor) {
      this.faceValueMinor = faceValueMinor;
   }

   public void setValidEndTimeFormat(String validEndTimeFormat) {
      this.validEndTimeFormat = validEndTimeFormat;
   }

   /**
    * Takes an int that widens into the long field, so only values within int range can be set
    * through here.
    */
   public void setValidEndTimeTs(int validEndTimeTs) {
      this.validEndTimeTs = validEndTimeTs;
   }

   public void setValidStartTimeFormat(String validStartTimeFormat) {
      this.validStartTimeFormat = validStartTimeFormat;
   }
}
